/*
 * Connects one Android Activity, the Egret native runtime and a pluggable IPlatform through a
 * single shared instance. runEgret schedules setupEgret on the main looper. setupEgret builds a
 * new engine, registers the "callNative" interface, sets the engine view as content, applies
 * immersive mode and puts a preload overlay on top. Game messages from "callNative" are routed to
 * the do* handlers, which forward them to the platform on the UI thread; replies go back through
 * "onNativeCallback" in sendNotification. The class also keeps local version records in
 * SharedPreferences for the hot-update check in quickTelnet, loads property files from assets, and
 * posts JSON-RPC calls through one shared Volley queue. setContext and setPlatform should both
 * have run before game messages arrive, because the do* handlers use context and platform
 * directly, and initRequestQueue must run before requestJRPC.
 */
package com.lorbetia.egret.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorbetia.egret.base.helper.VersionHelper;
import com.lorbetia.egret.base.structs.CommandData;
import com.lorbetia.egret.base.structs.ConnectDelegate;
import com.lorbetia.egret.base.structs.EgretMessage;
import com.lorbetia.egret.base.structs.GameSettings;
import com.lorbetia.egret.base.structs.JRPCDelegate;
import com.lorbetia.egret.base.structs.JRPCRequest;
import com.lorbetia.egret.base.structs.JRPCResponse;
import com.lorbetia.egret.base.structs.PreloadProgressDelegate;
import com.lorbetia.egret.base.structs.TelnetDelegate;
import com.lorbetia.egret.base.structs.VersionCheckInfo;
import com.lorbetia.egret.base.structs.VersionDelegate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; callbacks inside it reach back through getInstance, which returns this
 * same object, so all of them share the fields below.
 */
public class SDKManager {
    private static final String TAG = "SDKManager";
    private static SDKManager _instance;

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static SDKManager getInstance() {
        if (_instance == null) {
            _instance = new SDKManager();
        }
        return _instance;
    }

    /**
     * Private so instances can only come from getInstance.
     */
    private SDKManager() {
    }

    /**
     * 应用 Android 全面屏（沉浸式）策略：
     * - API 28+ 启用 LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES，让内容延伸到刘海/水滴区；
     * - 统一隐藏系统栏（状态栏 + 导航栏）并启用粘性沉浸；
     * - 清空状态栏/导航栏颜色。
     */
    public static void applyImmersive(android.app.Activity activity) {
        // Cutout mode exists only from API 28 (P), so older devices skip it and get only the
        // visibility flags below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
        // The LAYOUT_* flags let content draw behind the system bars, the HIDE_* and FULLSCREEN
        // flags hide them, and IMMERSIVE_STICKY lets a swipe show them briefly without clearing
        // these flags.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                        | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Transparent colours keep a briefly revealed bar from painting a solid strip over the
        // game.
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * 将视图及其所有子视图修改为全屏布局（MATCH_PARENT），并去掉内边距。
     * 递归向下遍历，尽力而为，异常均被忽略。
     */
    public static void ensureFullScreenLayout(android.view.View view) {
        // Null returns at once; the recursion below also skips null children.
        if (view == null) return;
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        boolean changed = false;
        // A view with no LayoutParams gets a fresh MATCH_PARENT pair.
        if (lp == null) {
            try {
                lp = new android.view.ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                changed = true;
            } catch (Exception ignored) {
            }
        } else {
            // changed is set only when a dimension differs, so setLayoutParams, and the layout
            // request it triggers, is skipped for views that already fill their parent.
            if (lp.width != android.view.ViewGroup.LayoutParams.MATCH_PARENT
                    || lp.height != android.view.ViewGroup.LayoutParams.MATCH_PARENT) {
                lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                changed = true;
            }
        }
        if (changed) {
            try {
                view.setLayoutParams(lp);
            } catch (Exception ignored) {
            }
        }
        // 去除可能的 padding
        try {
            // Padding is cleared on every visited view, whether or not its size changed.
            view.setPadding(0, 0, 0, 0);
        } catch (Exception ignored) {
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup vg = (android.view.ViewGroup) view;
            // The child count is read once before the loop; the walk is depth-first, so a child's
            // whole subtree finishes before its next sibling.
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                android.view.View child = vg.getChildAt(i);
                if (child != null) {
                    ensureFullScreenLayout(child);
                }
            }
        }
    }

    /**
     * Engine instance; setupEgret replaces it on each run and drops the previous reference.
     */
    private EgretNativeAndroid egret;
    /**
     * Activity used by the do* handlers, toasts, clipboard and intents; set only by setContext.
     */
    private Activity context;
    private IPlatform platform;
    /**
     * Inflated preload layout inside preloadView, set only when the preload UI is enabled; null
     * before showPreloadView and after the delayed hide runs.
     */
    private View overlayView;
    /**
     * Container laid over the engine view by showPreloadView; hidePreloadView's runnable removes
     * it and sets it to null.
     */
    private RelativeLayout preloadView;
    /**
     * Set by showPreloadView when the preload UI is enabled, and fed by "reportProgress" commands
     * in doCommand.
     */
    private PreloadProgressDelegate preloadProgressDelegate;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the singleton, so the
     * delayed hides run on that thread.
     */
    private final Handler viewHandler = new Handler();
    private final GameSettings settings = new GameSettings();
    /**
     * Maps the name given to loadProperties to its loaded Properties; getProperty reads from it.
     */
    private final Map<String, Properties> propertiesMap = new HashMap<>();

    /**
     * 获取SDK配置
     *
     * @return SDK配置
     */
    public GameSettings getSettings() {
        return settings;
    }

    /**
     * 加载配置文件
     *
     * @param propertiesFileId 文件名
     * @param name             名称
     * @return 配置
     */
    public Properties loadProperties(String propertiesFileId, String name) {
        // context must already be set; the file is opened by path from the app's assets.
        Context appContext = context.getApplicationContext();
        Properties properties = new Properties();
        try {
            InputStream rawResource = appContext.getAssets().open(propertiesFileId);
            properties.load(rawResource);
            rawResource.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // A second load under the same name replaces the earlier entry.
        this.propertiesMap.put(name, properties);
        return properties;
    }

    /**
     * 获取属性配置的值
     *
     * @param name       属性配置名称
     * @param key        KEY
     * @param defaultVal 默认值
     * @return 值
     */
    public String getProperty(String name, String key, String defaultVal) {
        Properties properties = this.propertiesMap.get(name);
        // An unknown name falls back to defaultVal, the same as a missing key.
        if (properties == null) {
            return defaultVal;
        }
        return properties.getProperty(key, defaultVal);
    }

    /**
     * 封装 JSON-RPC 调用, 参数/返回值都是 JSON 格式
     *
     * @param uri      请求 url
     * @param req      请求参数, 会序列化成 JSON 字串发给server
     * @param delegate 处理回调
     */
    public <T, U, V> void requestJRPC(String uri, final JRPCRequest<T> req, final JRPCDelegate<U, V> delegate, final TypeReference<JRPCResponse<U, V>> typeReference) {
        // fastjson serializes the request, and the string is then parsed again into an org.json
        // JSONObject because that is the body type JsonObjectRequest takes.
        final String reqBody = JSON.toJSONString(req);
        Log.d(TAG, "requestJRPC=>" + reqBody);

        JsonObjectRequest request = null;
        try {
            request = new JsonObjectRequest(Request.Method.POST,
                    uri,
                    new JSONObject(reqBody),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject volleyResp) {
                            // The response is turned back into a string so fastjson can map it
                            // through the TypeReference, which keeps the generic U and V types
                            // that erasure would otherwise lose.
                            String respBody = volleyResp.toString();
                            Log.d(TAG, "onResponse=>" + respBody);
                            final JRPCResponse<U, V> resp = JSON.parseObject(respBody, typeReference);
                            // Delegate calls are posted to the Activity's UI thread, so getContext
                            // must be non-null when the response arrives.
                            getContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-null error wins: only when error is null does
                                    // onSuccess run, and it receives result even if that is null.
                                    if (resp.error != null) {
                                        delegate.onFault(resp.error);
                                    } else {
                                        delegate.onSuccess(resp.result);
                                    }
                                }
                            });
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            // Timeouts, network failures and error status codes arrive here, so
                            // onFault receives either the parsed error object or a VolleyError.
                            getContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    delegate.onFault(error);
                                }
                            });
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 5000 ms timeout and zero retries: a slow server gets one attempt of about five seconds
        // before onErrorResponse fires.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                0, // 重试次数为0,不允许重试
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the singleton's shared queue, which stays null until initRequestQueue has run.
        SDKManager.getInstance().getRequestQueue().add(request);
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
        // setPlatform does the mirror step, so the platform receives the Activity whichever setter
        // runs first.
        if (platform != null) {
            platform.setContext(context);
        }
        // 0 is treated as unset; getVersionCode also returns 0 when the lookup fails, so a failed
        // lookup is tried again on the next setContext.
        if(this.settings.getVersionCode() == 0) {
            this.settings.setVersionCode(this.getVersionCode(context));
        }
    }

    /**
     * 重启游戏，根据 settings 中的 RebootMode 配置选择重启方式
     */
    public void reload() {
        // Does nothing until setContext has supplied an Activity.
        if (context == null) return;

        // Activity mode restarts the whole Activity; any other mode rebuilds only the engine in
        // place, using GAME_URL as the preload path, through runEgret's reload path.
        if (settings.getRebootMode() == GameSettings.RebootMode.Activity) {
            // 结束当前 Activity 并以同一 Intent 重新启动，不使用过渡动画
            Intent intent = context.getIntent();
            // Zero transitions on both sides of finish, together with FLAG_ACTIVITY_NO_ANIMATION
            // on the reused Intent, suppress the exit and enter animations so the restart looks
            // instant.
            context.overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.finish();
            context.overridePendingTransition(0, 0);
            // Restarts with the same Intent the Activity was launched with, extras included.
            context.startActivity(intent);
        } else {
            runEgret(context, settings.getGAME_URL(), true);
        }
    }

    /**
     * 获取覆盖视图
     *
     * @return 视图
     */
    public View getOverlayView() {
        return overlayView;
    }

    /**
     * 获取预加载进度回调
     *
     * @return 回调
     */
    public PreloadProgressDelegate getPreloadProgressDelegate() {
        return preloadProgressDelegate;
    }

    /**
     * 设置预加载进度回调
     *
     * @param delegate 回调
     */
    public void setPreloadProgressDelegate(PreloadProgressDelegate delegate) {
        this.preloadProgressDelegate = delegate;
    }

    /**
     * 显示预加载Loading层
     *
     * @param activity 当前Activity
     */
    public void showPreloadView(final Activity activity) {
        Log.d(TAG, "showPreloadView()");

        // 创建预加载UI区域
        preloadView = new RelativeLayout(activity);
        // With the preload UI enabled, an inflated layout with a progress bar is shown; otherwise
        // a plain full-screen background image is shown.
        if (settings.isEnablePreloadUI()) {
            overlayView = activity.getLayoutInflater().inflate(R.layout.activity_launch, null);
            preloadView.addView(overlayView);

            final ProgressBar pb_down = overlayView.findViewById(R.id.pb_down);
            pb_down.setMax(100);
            pb_down.setProgress(0);

            TextView lab_msg = overlayView.findViewById(R.id.lab_msg);
            lab_msg.setText(R.string.preload_text_init);

            final TextView lab_progress = overlayView.findViewById(R.id.lab_progress);
            lab_progress.setText(activity.getString(R.string.show_progress, 0));

            TextView lab_version = overlayView.findViewById(R.id.lab_version);
            // Version and tips labels start hidden; nothing else in this class shows them.
            lab_version.setVisibility(View.GONE);

            TextView lab_tips = overlayView.findViewById(R.id.lab_tips);
            lab_tips.setVisibility(View.GONE);

            setPreloadProgressDelegate(new PreloadProgressDelegate() {
                @Override
                public void onProgress(int progress, int current, int totals) {
                    // The percentage comes from current and totals, and the first argument is
                    // ignored; for example current 30 and totals 120 give (int)(100 * 0.25) = 25.
                    int prog = (int) (100 * (current / (double) totals));
                    pb_down.setProgress(prog);
                    lab_progress.setText(activity.getString(R.string.show_progress, prog));

                    Log.d(TAG, "preload progress:" + prog + " current:" + current + " totals:" + totals);
                }
            });
        } else {
            // No delegate is set on this branch, so any delegate set earlier stays in place.
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            preloadView.addView(imageView);
            imageView.setImageResource(R.drawable.preloadbg);
        }

        // addContentView stacks the overlay above the engine view set by setContentView, so it
        // covers the game until it is removed.
        activity.addContentView(preloadView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 隐藏预加载Loading层
     *
     * @param delay 延迟时间
     */
    public void hidePreloadView(long delay) {

        // 移除预加载UI区域
        if (preloadView != null) {
            // The parent is looked up now; an overlay that is not attached schedules nothing.
            final ViewGroup rootView = (ViewGroup) preloadView.getParent();
            if (rootView != null) {
                // The runnable reads preloadView when it runs and then clears both fields, so
                // later hide calls find nothing to remove.
                viewHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeView(preloadView);
                        overlayView = null;
                        preloadView = null;

                        Log.d(TAG, "hidePreloadView()");
                    }
                }, delay);
            }
        }
    }

    /**
     * 获取平台
     *
     * @return 平台
     */
    public IPlatform getPlatform() {
        return this.platform;
    }

    /**
     * 设置平台
     *
     * @param platform 平台
     */
    public void setPlatform(final IPlatform platform) {
        // Mirror of setContext: the platform gets the current Activity at once if one is already
        // set.
        this.platform = platform;
        if (this.context != null) {
            platform.setContext(this.context);
        }
    }

    /**
     * 打开系统应用详情界面
     */
    public void openAppSettings() {
        // A "package:" URI tells the settings screen which app's details page to open.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        context.startActivity(intent);
    }

    /**
     * 获取当前安装包版本号
     *
     * @param context 上下文
     * @return 版本号
     */
    public int getVersionCode(Context context) {
        // Returns 0 when the package lookup throws.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            Log.d("TAG", "当前版本号：" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * True when the SUBPACKAGE_VERSION setting is non-empty.
     */
    public Boolean isSubpackage() {
        String subpackageVersion = settings.GetValue("SUBPACKAGE_VERSION", "");
        return ! subpackageVersion.isEmpty() ;
    }

    /**
     * Exact string match; with the setting unset it compares against the empty default.
     */
    public Boolean isSubpackageVersion(String version) {
        String subpackageVersion = settings.GetValue("SUBPACKAGE_VERSION", "");
        return subpackageVersion.equals(version) ;
    }


    /**
     * Returns the stored local version name, except in one case. That case is when a subpackage is
     * configured, the stored name equals that subpackage version, and the stored code differs from
     * the installed code; there the installed name is returned. For example, with subpackage
     * "1.2.0", stored name "1.2.0", stored code 5 and installed code 6, the installed name is
     * returned.
     */
    public String getFixedLocalVersionName(Context context) {
        String localVersion = this.getLocalVersionName(context);
        String subpackageVersion = settings.GetValue("SUBPACKAGE_VERSION", "");
        if(!isSubpackage()){
            //非分包
            return localVersion;
        }
        if(isSubpackageVersion(localVersion) && getLocalVersionCode(context) != getVersionCode(context)){
            //基于原分包中安装了新包后，修正版本号
            return this.getVersionName(context);
        }
        return localVersion;
    }

    /**
     * 获取本地记录的版本名称, 未记录时为当前安装包版本名称
     *
     * @param context 上下文
     * @return 版本名称
     */
    public String getLocalVersionName(Context context) {
        // Falls back to the installed name, so until setLocalVersionName runs the local and
        // installed names are equal.
        SharedPreferences sp = context.getSharedPreferences("local_version", Context.MODE_PRIVATE);
        return sp.getString("versionName", SDKManager.getInstance().getVersionName(context));
    }

    /**
     * 设置本地记录的版本名称
     *
     * @param context     上下文
     * @param versionName 版本名称
     */
    public void setLocalVersionName(Context context, String versionName) {
        SharedPreferences sp = context.getSharedPreferences("local_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // apply() writes to disk in the background, but the new value is readable from the same
        // preferences at once.
        editor.putString("versionName", versionName);
        editor.apply();
    }

    public int getLocalVersionCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("local_version", Context.MODE_PRIVATE);
        // Returns 0 when no code has been stored yet.
        return sp.getInt("versionCode", 0);
    }

    public void setLocalVersionCode(Context context, int versionCode) {
        SharedPreferences sp = context.getSharedPreferences("local_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("versionCode", versionCode);
        editor.apply();
    }

    /**
     * 获取当前安装包版本名称
     *
     * @param context 上下文
     * @return 版本名称
     */
    public String getVersionName(Context context) {
        // "1.0.0" is returned only when the package lookup throws.
        return getVersionName(context, "1.0.0");
    }

    /**
     * 获取当前安装包版本名称
     *
     * @param context     上下文
     * @param versionName 默认版本号
     * @return 版本名称
     */
    public String getVersionName(Context context, String versionName) {
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            Log.d("TAG", "当前版本名称：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 运行Egret
     *
     * @param mainActivity  当前Activity
     * @param preloadZipURL 预载包URL
     * @return 是否开始初始化, 正在初始化时返回 false
     */
    public boolean runEgret(final Activity mainActivity, final String preloadZipURL) {
        // The plain start path: no engine view is removed first.
        return runEgret(mainActivity, preloadZipURL, false);
    }

    public void pauseGame() {
        // Both pause and resume do nothing before the first setupEgret has created an engine.
        if (egret != null) {
            egret.pause();
        }
    }

    public void resumeGame() {
        if (egret != null) {
            egret.resume();
        }
    }

    /**
     * Blocks a second setup during the 200 ms delay; it is set on the calling thread and cleared
     * on the UI thread after setupEgret returns.
     */
    private boolean isEgretInitializing = false;

    /**
     * 允许多次调用, 重启时先移除原引擎视图, 再延迟重新初始化引擎.
     *
     * @return 是否开始初始化, 正在初始化时返回 false
     */
    public boolean runEgret(final Activity mainActivity, final String newURL, final boolean isReload) {
        // On reload the old engine is paused and its view detached before the guard check, so a
        // reload that arrives during another initialization still detaches the view but schedules
        // nothing new.
        if (isReload) {
            ViewGroup viewGroup = mainActivity.findViewById(android.R.id.content);
            if (egret != null && viewGroup != null) {
                egret.pause();
                viewGroup.removeView(egret.getRootFrameLayout());
            }
        }
        if (isEgretInitializing) {
            return false;
        }
        isEgretInitializing = true;
        // A main-looper Handler runs setupEgret on the UI thread whatever thread calls runEgret,
        // after a fixed 200 ms delay.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The result of setupEgret is not checked, so the flag is cleared on failure too
                // and a later call can try again.
                setupEgret(mainActivity, newURL, isReload);
                mainActivity.runOnUiThread(() -> {
                    isEgretInitializing = false;
                });
            }
        }, 200);
        return true;
    }

    protected boolean setupEgret(final Activity mainActivity, final String newURL, final boolean isReload) {
        // Each setup creates a fresh engine, so the settings and the external interface below have
        // to be applied again every time.
        egret = new EgretNativeAndroid(mainActivity);
        if (settings.isIgnorePause()) {
            egret.setIgnorePause(true);
        }

        registerCallNative();

        // If the OpenGL ES check fails, a toast is shown and setup stops before any configuration
        // or content view change.
        if (!egret.checkGlEsVersion()) {
            Toast.makeText(mainActivity, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return false;
        }

        // 配置runtime选项
        egret.config.showFPS = settings.isShowFPS();
        // 设置fps日志输出间隔（秒）,在showFPS为true时生效
        egret.config.fpsLogTime = 30;

        // 不关闭原生渲染
        egret.config.disableNativeRender = false;
        // 设置是否需要每次启动前清除缓存
        egret.config.clearCache = settings.isClearCache();
        // 设置加载 resource.json 的时间上限, 小于等于 0 代表不设上限
        egret.config.loadingTimeout = 0;
        // 设置预加载包地址
        egret.config.preloadPath = newURL;

        // The passed URL only becomes the preload path; initialize below receives the GAME_URL
        // from settings.
        Log.i(TAG, "egret preloadPath: " + newURL);

        // 引擎初始化
        if (!initializeEgret(settings.getGAME_URL())) {
            // initializeEgret has already made up to three attempts before this failure toast.
            Toast.makeText(mainActivity, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return false;
        }

        // setContentView replaces everything in the content frame, including an earlier preload
        // overlay, before a new overlay is added at the end.
        mainActivity.setContentView(egret.getRootFrameLayout());
        // 应用沉浸式（全面屏/刘海屏适配）
        applyImmersive(mainActivity);
        // 设置软键盘模式
        if (settings.getInputMode() > 0) {
            // A mode of 0 or less leaves the window's soft input mode unchanged.
            mainActivity.getWindow().setSoftInputMode(settings.getInputMode());
        }

        // Shown last so the overlay sits above the engine view that was just set.
        showPreloadView(mainActivity);
        return true;
    }

    /**
     * 引擎初始化, 失败时最多尝试3次
     */
    private boolean initializeEgret(final String gameURL) {
        // 验证是否存在此实例
        if (egret == null) {
            // Guards direct calls; setupEgret always assigns egret before calling this.
            Log.e(TAG, "egret实例为空");
            return false;
        }
        // 3次重试机制
        int attempts = 3;
        // Attempts run back to back with no delay; after the first failure attempts is 2, so the
        // log reads "(1)".
        while (attempts > 0) {
            if (tryInitializeEgret(gameURL)) {
                return true; // 初始化成功，方法结束
            }

            attempts--; // 减少尝试次数
            Log.e(TAG, "初始化egret失败，重试(" + (3 - attempts) + ")");
        }

        // 初始化失败，交由调用方处理
        return false; // 尝试失败，返回false
    }

    /**
     * 尝试初始化egret
     */
    private boolean tryInitializeEgret(final String gameURL) {
        // 若已存在 runtime-dex.jar 则设为只读
        String dexPath = context.getFilesDir().getAbsolutePath() + "/runtime-dex.jar";
        // The runtime-dex.jar in the app's files directory, if present, is made read-only before
        // each attempt; Android 14 and later refuse to load dynamic code from a writable file.
        File dexFile = new File(dexPath);
        if (dexFile.exists()) {
            dexFile.setReadOnly();
        }
        // 启动egret
        return egret.initialize(gameURL);
    }

    /**
     * 注册 callNative 外部接口, 将游戏发来的消息分发给对应的处理方法
     */
    private void registerCallNative() {
        // Registered on each new engine, since every setupEgret call creates a fresh instance with
        // no interfaces.
        egret.setExternalInterface("callNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "callNative=>" + message);
                // The raw string is a JSON EgretMessage; its action picks the handler and only its
                // inner message is passed on.
                EgretMessage notification = com.alibaba.fastjson.JSONObject.parseObject(message, EgretMessage.class);
                // Actions without a case here fall to default, where the inner message is parsed
                // as CommandData JSON.
                switch (EgretMessage.ActionName.fromString(notification.action)) {
                    case Init:
                        SDKManager.getInstance().doInit(notification.message);
                        break;
                    case Login:
                        SDKManager.getInstance().doLogin(notification.message);
                        break;
                    case Logout:
                        SDKManager.getInstance().doLogout(notification.message);
                        break;
                    case Order:
                        SDKManager.getInstance().doOrder(notification.message);
                        break;
                    case Pay:
                        SDKManager.getInstance().doPay(notification.message);
                        break;
                    case Share:
                        SDKManager.getInstance().doShare(notification.message);
                        break;
                    case Tracking:
                        SDKManager.getInstance().doTracking(notification.message);
                        break;
                    case Reboot:
                        SDKManager.getInstance().doReboot(notification.message);
                        break;
                    case ShowFloattingButton:
                        SDKManager.getInstance().doShowFloattingButton(notification.message);
                        break;
                    case HideFloattingButton:
                        SDKManager.getInstance().doHideFloattingButton(notification.message);
                        break;
                    case ShowUserCenter:
                        SDKManager.getInstance().doShowUserCenter(notification.message);
                        break;
                    case ExitGame:
                        SDKManager.getInstance().doExitGame(notification.message);
                        break;
                    case SetClipboard:
                        SDKManager.getInstance().doSetClipboard(notification.message);
                        break;
                    default:
                        SDKManager.getInstance().doCommand(notification.message);
                        break;
                }
            }
        });
    }

    /**
     * 打开网址
     *
     * @param context 当前的Activity
     * @param url     URL网址
     */
    public void openURL(Activity context, String url) {
        // Uses the given Activity, with no null check, unlike the overload below.
        Intent urlIntent = new Intent(Intent.ACTION_VIEW);
        urlIntent.setData(Uri.parse(url));
        context.startActivity(urlIntent);
    }

    /**
     * 打开网址
     *
     * @param url URL网址
     */
    public void openURL(String url) {
        // Does nothing when no Activity has been set.
        if (context != null) {
            Intent urlIntent = new Intent(Intent.ACTION_VIEW);
            urlIntent.setData(Uri.parse(url));
            context.startActivity(urlIntent);
        }
    }

    /**
     * 获取版本检查信息
     *
     * @param context Context
     * @return 版本检查信息
     */
    public VersionCheckInfo getCheckVersionInfo(Context context) {
        // The version code is always the installed one; only the version name can come from the
        // local record.
        int versionCode = getVersionCode(context);
        var installedVersionName = getVersionName(context);
        var localVersionName = this.getFixedLocalVersionName(context);
        // True whenever the local and installed names differ, whichever of the two is newer.
        var hadUpdate = !installedVersionName.equals(localVersionName);
        var compare = VersionHelper.compareVersion(localVersionName, installedVersionName);
        String versionName = installedVersionName;

        // Only a compare result of 1 reports the local name; every other result reports the
        // installed name.
        if (compare == 1) {
            versionName = localVersionName;
        } else if (compare == -1) {
            versionName = installedVersionName;
        } else {
            versionName = installedVersionName;
        }
        return new VersionCheckInfo(versionName, versionCode, hadUpdate);
    }

    /**
     * 快速测试状态
     *
     * @param delegate 回调
     */
    public void quickTelnet(final TelnetDelegate delegate) {
        VersionCheckInfo checkVersionInfo = getCheckVersionInfo(context);
        String versionName = checkVersionInfo.versionName;
        int versionCode = checkVersionInfo.versionCode;
        boolean hadUpdate = checkVersionInfo.hadUpdate;
        // When the update centre is skipped or hot update is off, the delegate reports success at
        // once with hadUpdate false, and no platform call is made.
        if (settings.isSkipCentre() || !settings.isHotUpdate()) {
            delegate.onTelnet(true, versionName, versionCode, false);
            return;
        }

        // 1.连接平台, 用于 SDK 初始化之类的
        getPlatform().ConnectCenter(getContext(), new ConnectDelegate() {
            @Override
            public void onSuccess() {
                // 2.获取云端更新信息
                getPlatform().checkUpdate(getContext(), versionName, new VersionDelegate() {
                    @Override
                    public void onSuccess(Boolean upgrade, String[] versionList, int packstate) {
                        // packstate is stored in settings before the delegate runs, so the
                        // delegate can read it.
                        getInstance().settings.setPackstate(packstate);
                        // Success needs both no upgrade flag and an empty version list; for
                        // example, upgrade false with one listed version still reports false.
                        delegate.onTelnet(!upgrade && versionList.length == 0, versionName, versionCode, hadUpdate);
                    }

                    @Override
                    public void onFault(int errno, String errmsg) {
                        // Both failure paths report false but keep the computed version and
                        // hadUpdate values.
                        delegate.onTelnet(false, versionName, versionCode, hadUpdate);
                    }
                });
            }

            @Override
            public void onFault(int errno, String errmsg) {
                delegate.onTelnet(false, versionName, versionCode, hadUpdate);
            }
        });
    }

    public void showToast(String text) {
        // Needs context set; uses the short toast duration.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 发送Egret消息
     *
     * @param action  操作标识
     * @param message 返回值
     */
    public void sendNotification(EgretMessage.ActionName action, Object message) {
        // Success code with a null error.
        sendNotification(EgretMessage.MessageCode.Success, action, message, null);
    }

    /**
     * 发送Egret消息
     *
     * @param action    操作标识
     * @param message   返回值
     * @param error     错误内容
     */
    public void sendNotification(EgretMessage.ActionName action, Object message, String error) {
        // Always sends Failed, even when error is null.
        sendNotification(EgretMessage.MessageCode.Failed, action, message, error);
    }

    /**
     * 发送Egret消息
     *
     * @param errorCode 错误码
     * @param action    操作标识
     * @param message   返回值
     * @param error     错误内容
     */
    public void sendNotification(EgretMessage.MessageCode errorCode, EgretMessage.ActionName action, Object message, String error) {
        EgretMessage notification = EgretMessage.encode(errorCode, action, message, error);
        // EgretMessage => JSON Object
        String json = JSON.toJSONString(notification);
        Log.d(TAG, "sendNotification=>" + json);
        // Requires an engine; nothing is sent before setupEgret has run.
        egret.callExternalInterface("onNativeCallback", json);
        // 延迟隐藏预加载Loading层
        if (action == EgretMessage.ActionName.Login) {
            // Any Login reply, whether success or failure, removes the preload overlay 200 ms
            // later.
            hidePreloadView(200);
        }
    }

    /**
     * 设置剪切板内容
     *
     * @param label   标签
     * @param content 内容
     */
    public void setClipboard(String label, String content) {
        // ClipData.newPlainText stores the content as plain text under the given label.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(label, content);
        clipboard.setPrimaryClip(clipData);
    }

    public void exitGame() {
        // The update screen has no engine yet.
        if (egret != null) {
            // The engine exits first when one exists; System.exit(0) then ends the whole process,
            // platform state included.
            egret.exitGame();
        }
        System.exit(0);
    }

    /**
     * One Volley queue shared by every requestJRPC call.
     */
    private RequestQueue queue = null;

    public void initRequestQueue(final Context context) {
        // The first context wins; later calls keep the existing queue.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
    }

    public RequestQueue getRequestQueue() {
        return queue;
    }

    /**
     * Each do* handler logs, then posts the platform call to the Activity's UI thread so platform
     * code runs there whatever thread the engine calls back on.
     */
    public void doInit(final String message) {
        Log.d(TAG, "doInit=>" + message);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.init(message);
            }
        });
    }

    public void doLogin(final String message) {
        Log.d(TAG, "doLogin=>" + message);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.login(message);
            }
        });

    }

    public void doLogout(final String message) {
        Log.d(TAG, "doLogout=>" + message);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.logout(message);
            }
        });
    }

    public void doOrder(final String message) {
        Log.d(TAG, "doOrder=>" + message);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.order(message);
            }
        });
    }

    public void doPay(final String message) {
        Log.d(TAG, "doPay=>" + message);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.pay(message);
            }
        });
    }

    public void doShare(final String message) {
        Log.d(TAG, "doShare=>" + message);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.share(message);
            }
        });
    }

    public void doTracking(final String message) {
        Log.d(TAG, "doTracking=>" + message);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.tracking(message);
            }
        });
    }

    /**
     * 通知平台重启游戏
     */
    public void doReboot(final String message) {
        // Forwards to the platform instead of calling reload, so the platform chooses how to
        // restart.
        Log.d(TAG, "doReboot=>" + message);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.reboot(message);
            }
        });
    }

    public void doShowFloattingButton(final String message) {
        Log.d(TAG, "doShowFloattingButton=>" + message);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.showFloattingButton(message);
            }
        });

    }

    public void doHideFloattingButton(final String message) {
        Log.d(TAG, "doHideFloattingButton=>" + message);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.hideFloattingButton(message);
            }
        });

    }

    public void doShowUserCenter(final String message) {
        Log.d(TAG, "doShowUserCenter=>" + message);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.showUserCenter(message);
            }
        });
    }

    /**
     * Only the platform's exitGame is called here; this class's own exitGame is not.
     */
    public void doExitGame(final String message) {
        Log.d(TAG, "doExitGame=>" + message);

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.exitGame(message);
            }
        });
    }

    public void doSetClipboard(final String message) {
        Log.d(TAG, "doSetClipboard=>" + message);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.setClipboard(message);
            }
        });
    }

    public void doCommand(final String message) {
        Log.d(TAG, "doCommand=>" + message);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing happens inside the UI runnable; the message is a CommandData JSON string
                // with an action and a data string.
                CommandData commandData = JSON.parseObject(message, CommandData.class);
                // openURL, setClipboard, loadBuiltinResource and reportProgress are handled here;
                // every other action goes to platform.command.
                if ("openURL".equals(commandData.action)) {
                    openURL(commandData.data);
                } else if ("setClipboard".equals(commandData.action)) {
                    // Copies data to the clipboard under the fixed label "ROH5_COPY".
                    setClipboard("ROH5_COPY", commandData.data);
                } else if ("loadBuiltinResource".equals(commandData.action)) {
                    // 内置资源加载完毕，延迟隐藏预加载层
                    hidePreloadView(200);
                } else if ("reportProgress".equals(commandData.action)) {
                    // Without a delegate, progress reports are dropped silently.
                    if (preloadProgressDelegate != null) {
                        // data must be a JSON array of exactly three integers, progress, current
                        // and totals; for example "[0,30,120]" calls onProgress(0, 30, 120), which
                        // sets the bar to 25.
                        List<Integer> data = JSON.parseArray(commandData.data, Integer.class);
                        if (data.size() == 3) {
                            preloadProgressDelegate.onProgress(data.get(0), data.get(1), data.get(2));
                        } else {
                            // Arrays of any other length are logged and dropped.
                            Log.d(TAG, "reportProgress params error:" + commandData.data);
                        }
                    }
                } else {
                    platform.command(commandData.action, commandData.data);
                }
            }
        });

    }

    /**
     * Each lifecycle hook below is forwarded to the platform when one is set; otherwise it only
     * logs an error.
     */
    public void onCreate(android.app.Activity context, android.os.Bundle savedInstanceState) {
        if (platform != null) {
            platform.onCreate(context, savedInstanceState);
        } else {
            Log.e(TAG, "onCreate: platform is null");
        }
    }


    public void dispatchTouchEvent(android.app.Activity context, android.view.MotionEvent ev) {
        if (platform != null) {
            platform.dispatchTouchEvent(context, ev);
        } else {
            Log.e(TAG, "dispatchTouchEvent: platform is null");
        }
    }

    public void onSaveInstanceState(android.app.Activity context, android.os.Bundle outState) {
        if (platform != null) {
            platform.onSaveInstanceState(context, outState);
        } else {
            Log.e(TAG, "onSaveInstanceState: platform is null");
        }
    }

    public void onConfigurationChanged(android.app.Activity context, android.content.res.Configuration newConfig) {
        if (platform != null) {
            platform.onConfigurationChanged(context, newConfig);
        } else {
            Log.e(TAG, "onConfigurationChanged: platform is null");
        }
    }

    public void onNewIntent(android.app.Activity context, android.content.Intent intent) {
        if (platform != null) {
            platform.onNewIntent(context, intent);
        } else {
            Log.e(TAG, "onNewIntent: platform is null");
        }
    }

    public void onStart(android.app.Activity context) {
        if (platform != null) {
            platform.onStart(context);
        } else {
            Log.e(TAG, "onStart: platform is null");
        }
    }

    public void onRestart(android.app.Activity context) {
        if (platform != null) {
            // When restartResume is set, the engine resumes before the platform's onRestart runs,
            // and only if a platform is set.
            if(settings.isRestartResume()){
                resumeGame();
            }
            platform.onRestart(context);
        } else {
            Log.e(TAG, "onRestart: platform is null");
        }
    }

    public void onStop(android.app.Activity context) {
        if (platform != null) {
            platform.onStop(context);
        } else {
            Log.e(TAG, "onStop: platform is null");
        }
    }

    public void onPause(android.app.Activity context) {
        if (platform != null) {
            platform.onPause(context);
        } else {
            Log.e(TAG, "onPause: platform is null");
        }
    }

    public void onResume(android.app.Activity context) {
        if (platform != null) {
            platform.onResume(context);
        } else {
            Log.e(TAG, "onResume: platform is null");
        }
    }

    public void onDestroy(android.app.Activity context) {
        if (platform != null) {
            platform.onDestroy(context);
        } else {
            Log.e(TAG, "onDestroy: platform is null");
        }
    }

    public void onActivityResult(android.app.Activity context, int requestCode, int resultCode, android.content.Intent data) {
        if (platform != null) {
            platform.onActivityResult(context, requestCode, resultCode, data);
        } else {
            Log.e(TAG, "onActivityResult: platform is null");
        }
    }

    public void onWindowFocusChanged(android.app.Activity context, boolean hasFocus) {
        if (platform != null) {
            platform.onWindowFocusChanged(context, hasFocus);
        } else {
            Log.e(TAG, "onWindowFocusChanged: platform is null");
        }
    }

    public void onRequestPermissionsResult(android.app.Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (platform != null) {
            platform.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        } else {
            Log.e(TAG, "onRequestPermissionsResult: platform is null");
        }
    }

    /**
     * Receives a Context rather than an Activity; if no platform has been set by then, it only
     * logs.
     */
    public void attachBaseContext(android.content.Context newBase) {
        if (platform != null) {
            platform.attachBaseContext(newBase);
        } else {
            Log.e(TAG, "attachBaseContext: platform is null");
        }
    }

    /**
     * No Activity is passed on; the platform handles back presses with whatever context it already
     * holds.
     */
    public void onBackPressed() {
        if (platform != null) {
            platform.onBackPressed();
        } else {
            Log.e(TAG, "onBackPressed: platform is null");
        }
    }
}
