/*
 * Mutable holder of launch options for the game shell: screen layout (notch and bottom menu
 * heights, immersive and full-screen flags, status bar color), splash timing, update and reboot
 * behavior, channel and URL endpoints, and version data. Defaults are set at declaration, and most
 * members are plain getters and setters. The preload path is the exception: its setter adds a
 * trailing slash and its getter appends the version code as a subdirectory unless the update mode
 * is SAME_DIRECTORY. A string-keyed map holds further options of any type through GetValue and
 * SetValue.
 */
package com.lorbetia.egret.base.structs;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class GameSettings {

    /**
     * Two ways of carrying out a reboot; rebootMode below starts as Activity.
     */
    public enum RebootMode{
        Activity,
        View;
    }

    /**
     * 文件更新模式
     */
    public enum FileUpdateMode{
        /**
         * 相同目录模式
         */
        SAME_DIRECTORY,

        /**
         * 版本目录模式：按版本号区分目录
         */
        VERSION_DIRECTORY;
    }

    /**
     * Both heights stay 0 until set; they are stored as given, with no unit conversion here.
     */
    private int notchHeight;
    private int bottomMenuHeight;
    /**
     * Immersive mode starts on and must be turned off explicitly, while the splash animation
     * starts off.
     */
    private boolean immersiveMode = true;
    private boolean animateSplash = false;
    /**
     * Splash timings start at 500 and 1000; nothing here checks them for negative values.
     */
    private int splashShowTime = 500;
    private int splashFadeTime = 1000;
    /**
     * Starts true, unlike most other flags in this class, which start false.
     */
    private boolean sharedUpdateProgress = true;
    /**
     * Stays 0, and the name stays null, until the setters are called.
     */
    private int PLATFORM_ID;
    private String PLATFORM_NAME;
    private boolean enablePreloadUI = false;
    /**
     * packstate is an int that also travels through VersionDelegate.onSuccess; nothing here limits
     * its range.
     */
    private int packstate = 0;
    private int inputMode = 0;
    // 是否开启热更新
    private boolean hotUpdate = false;
    // 资源更新的模式
    private FileUpdateMode fileUpdateMode = FileUpdateMode.VERSION_DIRECTORY ;

    // 是否跳过中心
    private boolean skipCentre = false;

    // 是否展示权限详细信息
    private boolean showPermissionDialog = false;

    public boolean isAnimateSplash() {
        return animateSplash;
    }

    public void setAnimateSplash(boolean animateSplash) {
        this.animateSplash = animateSplash;
    }

    public int getSplashShowTime() {
        return splashShowTime;
    }

    public void setSplashShowTime(int splashShowTime) {
        this.splashShowTime = splashShowTime;
    }

    public int getSplashFadeTime() {
        return splashFadeTime;
    }

    public void setSplashFadeTime(int splashFadeTime) {
        this.splashFadeTime = splashFadeTime;
    }

    public boolean isSharedUpdateProgress() {
        return sharedUpdateProgress;
    }

    public void setSharedUpdateProgress(boolean sharedUpdateProgress) {
        this.sharedUpdateProgress = sharedUpdateProgress;
    }

    public int getBottomMenuHeight() {
        return bottomMenuHeight;
    }

    public void setBottomMenuHeight(int bottomMenuHeight) {
        this.bottomMenuHeight = bottomMenuHeight;
    }

    /**
     * Declared among the accessors rather than with the other fields; it starts true.
     */
    private boolean telnet = true;

    public boolean isTelnet() {
        return telnet;
    }

    public void setTelnet(boolean telnet) {
        this.telnet = telnet;
    }

    public boolean isEnablePreloadUI() {
        return enablePreloadUI;
    }

    public void setEnablePreloadUI(boolean enablePreloadUI) {
        this.enablePreloadUI = enablePreloadUI;
    }

    public int getPackstate() {
        return packstate;
    }

    public void setPackstate(int packstate) {
        this.packstate = packstate;
    }

    public int getInputMode() {
        return inputMode;
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    public boolean isHotUpdate() {
        return hotUpdate;
    }

    public void setHotUpdate(boolean hotUpdate) {
        this.hotUpdate = hotUpdate;
    }

    public GameSettings.FileUpdateMode getFileUpdateMode() {
        return fileUpdateMode;
    }

    public void setFileUpdateMode(GameSettings.FileUpdateMode fileUpdateMode) {
        this.fileUpdateMode = fileUpdateMode;
    }

    public boolean isSkipCentre() {
        return skipCentre;
    }

    public void setSkipCentre(boolean skipCentre) {
        this.skipCentre = skipCentre;
    }

    /**
     * The field read here shares this method's name, which Java allows because fields and methods
     * live in separate namespaces; it is declared just below.
     */
    public boolean isEarlyInit() {
        return isEarlyInit;
    }

    /**
     * The parameter is earlyInit, not isEarlyInit, so the bare name refers to the field and no
     * this. is needed.
     */
    public void setEarlyInit(boolean earlyInit) {
        isEarlyInit = earlyInit;
    }

    private boolean isEarlyInit = false;

    public boolean isEarlyLogin() {
        return earlyLogin;
    }

    public void setEarlyLogin(boolean earlyLogin) {
        this.earlyLogin = earlyLogin;
    }

    private boolean earlyLogin = false;

    /**
     * Starts at 0; the channel, URL and path fields below stay null until set.
     */
    private int INNER = 0; // 内外网标识
    private String MainChannel; // 主渠道
    private String SubChannel; // 子渠道
    private String CDN_URL; // CDN路径
    private String SDK_URL; // SDK路径
    private String API_URL; // 数据平台接口地址
    private String APPSTORE_URL; // 苹果商店地址、谷歌商店地址
    private String CENTRE_URI; // 默认跳转的中心地址
    /**
     * versionCode feeds getPRELOAD_PATH in VERSION_DIRECTORY mode, so set it before reading the
     * path or the directory comes out as 0.
     */
    private String versionName; // 版本名 eg:1.0.0
    private int versionCode; //版本号
    private String GAME_URL; // 游戏地址
    /**
     * Always stored ending in "/" by setPRELOAD_PATH; read it through getPRELOAD_PATH, which may
     * add a version subdirectory.
     */
    private String PRELOAD_PATH; //前置游戏本地绝对路径
    private boolean clearCache;  // 是否清除缓存
    private boolean showFPS; //是否显示FPS
    /**
     * Backs GetValue and SetValue; a HashMap, so both null keys and null values can be stored.
     */
    private final Map<String, Object> Values = new HashMap<>();

    private boolean enableResumeDownload = true; // 是否开启支持断点下载
    /**
     * Held as an ARGB color int; Color.BLACK is 0xFF000000.
     */
    private int statusBarColor = Color.BLACK; // 状态栏颜色
    private boolean enableDecorView = false; // 是否开启嵌套的DecorView
    private boolean isForceFullScreen = true; // 是否强制全屏

    private boolean ignorePause = false; // 是否忽略系统的Pause事件
    private boolean restartResume = false; // 是否在重启游戏的时候重新Resume
    private RebootMode rebootMode = RebootMode.Activity;

    public RebootMode getRebootMode() {
        return rebootMode;
    }

    public void setRebootMode(RebootMode rebootMode) {
        this.rebootMode = rebootMode;
    }

    public boolean isIgnorePause() {
        return ignorePause;
    }

    public void setIgnorePause(boolean ignorePause) {
        this.ignorePause = ignorePause;
    }

    public boolean isRestartResume() {
        return restartResume;
    }

    public void setRestartResume(boolean restartResume) {
        this.restartResume = restartResume;
    }

    public int getNotchHeight() {
        return notchHeight;
    }

    public void setNotchHeight(int notchHeight) {
        this.notchHeight = notchHeight;
    }

    public boolean isEnableDecorView() {
        return enableDecorView;
    }

    public void setEnableDecorView(boolean enableDecorView) {
        this.enableDecorView = enableDecorView;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public boolean isForceFullScreen() {
        return isForceFullScreen;
    }

    public void setForceFullScreen(boolean forceFullScreen) {
        isForceFullScreen = forceFullScreen;
    }

    public boolean isEnableResumeDownload() {
        return enableResumeDownload;
    }

    public void setEnableResumeDownload(boolean enableResumeDownload) {
        this.enableResumeDownload = enableResumeDownload;
    }

    public boolean isShowPermissionDialog() {
        return showPermissionDialog;
    }

    public void setShowPermissionDialog(boolean showPermissionDialog) {
        this.showPermissionDialog = showPermissionDialog;
    }

    public int getPLATFORM_ID() {
        return PLATFORM_ID;
    }

    public void setPLATFORM_ID(int PLATFORM_ID) {
        this.PLATFORM_ID = PLATFORM_ID;
    }

    public String getPLATFORM_NAME() {
        return PLATFORM_NAME;
    }

    public void setPLATFORM_NAME(String PLATFORM_NAME) {
        this.PLATFORM_NAME = PLATFORM_NAME;
    }

    public int getINNER() {
        return INNER;
    }

    public void setINNER(int INNER) {
        this.INNER = INNER;
    }

    public String getMainChannel() {
        return MainChannel;
    }

    public void setMainChannel(String mainChannel) {
        MainChannel = mainChannel;
    }

    public String getSubChannel() {
        return SubChannel;
    }

    public void setSubChannel(String subChannel) {
        SubChannel = subChannel;
    }

    public String getCDN_URL() {
        return CDN_URL;
    }

    public void setCDN_URL(String CDN_URL) {
        this.CDN_URL = CDN_URL;
    }

    public String getSDK_URL() {
        return SDK_URL;
    }

    public void setSDK_URL(String SDK_URL) {
        this.SDK_URL = SDK_URL;
    }

    public String getAPI_URL() {
        return API_URL;
    }

    public void setAPI_URL(String API_URL) {
        this.API_URL = API_URL;
    }

    public String getAPPSTORE_URL() {
        return APPSTORE_URL;
    }

    public void setAPPSTORE_URL(String APPSTORE_URL) {
        this.APPSTORE_URL = APPSTORE_URL;
    }

    public String getCENTRE_URI() {
        return CENTRE_URI;
    }

    public void setCENTRE_URI(String CENTRE_URI) {
        this.CENTRE_URI = CENTRE_URI;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getGAME_URL() {
        return GAME_URL;
    }

    public void setGAME_URL(String GAME_URL) {
        this.GAME_URL = GAME_URL;
    }

    public String getPRELOAD_PATH() {
        // Any other mode, including null, takes the versioned branch: with "/data/game/" and
        // versionCode 12 it returns "/data/game/12/", while SAME_DIRECTORY returns "/data/game/".
        // If the path was never set, concatenation gives text starting with "null".
        if(fileUpdateMode == FileUpdateMode.SAME_DIRECTORY){
            return this.PRELOAD_PATH;
        } else {
            return this.PRELOAD_PATH + this.versionCode + "/";
        }
    }

    public void setPRELOAD_PATH(String PRELOAD_PATH) {
        // Normalizes so the getter can append the version code directly: "/data/game" becomes
        // "/data/game/". A null argument throws NullPointerException at endsWith.
        if(!PRELOAD_PATH.endsWith("/")){
            this.PRELOAD_PATH = PRELOAD_PATH + "/";
        }else{
            this.PRELOAD_PATH = PRELOAD_PATH;
        }
    }

    public boolean isClearCache() {
        return clearCache;
    }

    public void setClearCache(boolean clearCache) {
        this.clearCache = clearCache;
    }

    public boolean isShowFPS() {
        return showFPS;
    }

    public void setShowFPS(boolean showFPS) {
        this.showFPS = showFPS;
    }

    /**
     * 根据key获取配置项的值
     * @param key key
     * @param defaultValue 默认值<br>
     * @return Object
     */
    public <T> T GetValue(String key, T defaultValue){
        // containsKey is used instead of a null check, so a key stored with null returns null, not
        // the default. The cast is unchecked: after SetValue("fps", 30), GetValue("fps", "x")
        // hands back an Integer, and ClassCastException comes only where the caller uses it as a
        // String.
        if(Values.containsKey(key)){
            return (T) Values.get(key);
        }else{
            return defaultValue;
        }
    }

    /**
     * 设置key的值
     * @param key key
     * @param value 值
     */
    public <T> void SetValue(String key, T value){
        // Replaces any earlier value for the key; values of different types can share the one map.
        Values.put(key, value);
    }

    public boolean isImmersiveMode() {
        return immersiveMode;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }
}
