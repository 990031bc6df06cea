package com.lorbetia.game.and;

import android.os.Bundle;

import com.lorbetia.egret.base.SDKManager;
import com.lorbetia.egret.base.structs.GameSettings;

import java.io.File;

public class SplashActivity extends com.lorbetia.egret.base.SplashActivity {
    private static final String TAG = "SplashActivity";
    private static final String SETTING_NAME = "settings";

    /**
     * All settings and the platform are put in place first; super.onCreate runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final SDKManager instance = SDKManager.getInstance();
        final GameSettings settings = instance.getSettings();

        settings.setEnableDecorView(true);
        settings.setRestartResume(true);
        settings.setHotUpdate(true);
        settings.setTelnet(true);
        settings.setEarlyInit(true);
        settings.setEarlyLogin(false);
        settings.setSharedUpdateProgress(false);
        settings.setSplashShowTime(2000);
        settings.setSplashFadeTime(100);
        settings.setAnimateSplash(true);
        settings.setEnablePreloadUI(false);
        settings.setRebootMode(GameSettings.RebootMode.View);

        settings.setFileUpdateMode(GameSettings.FileUpdateMode.VERSION_DIRECTORY);


        instance.setContext(this);
        instance.initRequestQueue(this);

        // 热更的目录
        final File hotroot = this.getExternalFilesDir("ROH5");
        // The same external path serves both as HOT_ROOT and as the preload path.
        final String _HOTUPDATE_ROOT = hotroot.getAbsolutePath();
        settings.SetValue("HOT_ROOT", _HOTUPDATE_ROOT);
        settings.setPRELOAD_PATH(_HOTUPDATE_ROOT);
        // Reads settings.properties under the "settings" name. Each getProperty below passes its
        // own default as the last argument.
        instance.loadProperties(String.format("%s.properties", SETTING_NAME), SETTING_NAME);

        settings.SetValue("SUBPACKAGE_VERSION",instance.getProperty(SETTING_NAME, "SUBPACKAGE_VERSION", ""));


        final String platform_name = instance.getProperty(SETTING_NAME, "PLATFORM_NAME", "xy170_android");
        settings.setPLATFORM_NAME(platform_name);

        final String CENTER_URI = instance.getProperty(
                SETTING_NAME,
                "CENTER_URI", instance.getProperty(
                        SETTING_NAME,
                        "CENTER_URI",
                        "https://center.game.example/jsonrpc"));
        settings.setCENTRE_URI(CENTER_URI);

        final String GAME_URL = instance.getProperty(SETTING_NAME, "GAME_URL", "http://www.game.example/roh5/index.html");
        settings.setGAME_URL(GAME_URL);

        // INNER must be a decimal integer, or parseInt throws NumberFormatException.
        final int INNER_VER = Integer.parseInt(instance.getProperty(SETTING_NAME, "INNER", String.valueOf(0)));
        settings.setINNER(INNER_VER);

        final String main_channel_id = instance.getProperty(SETTING_NAME, "MAIN_CHANNEL_ID", "0");
        settings.setMainChannel((main_channel_id));

        final String sub_channel_id = instance.getProperty(SETTING_NAME, "SUB_CHANNEL_ID", "0");
        settings.setSubChannel((sub_channel_id));

        // Only the exact lower-case string "true" turns these on; "TRUE" or "1" leave them off.
        final boolean showFPS = instance.getProperty(SETTING_NAME, "showFPS", "false").equals("true");
        settings.setShowFPS(showFPS);
        final boolean clearCache = instance.getProperty(SETTING_NAME, "clearCache", "false").equals("true");
        settings.setClearCache(clearCache);

        // Set before super.onCreate, so the platform is registered when the base splash starts.
        instance.setPlatform(Platform.getInstance());

        super.onCreate(savedInstanceState);
    }
}
