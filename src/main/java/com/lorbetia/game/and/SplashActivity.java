/*
 * Fills the shared GameSettings before the base splash screen starts. First it sets fixed feature
 * flags, then points the hot-update directory at app-specific external storage, then reads
 * platform, server and channel values from settings.properties, using built-in defaults for
 * missing keys. Registering the platform adapter and calling super.onCreate come last, so the base
 * class starts with complete settings.
 */
package com.lorbetia.game.and;

import android.os.Bundle;

import com.lorbetia.egret.base.SDKManager;
import com.lorbetia.egret.base.structs.GameSettings;

import java.io.File;

public class SplashActivity extends com.lorbetia.egret.base.SplashActivity {
    private static final String TAG = "SplashActivity";
    private static final String SETTING_NAME = "settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final SDKManager instance = SDKManager.getInstance();
        final GameSettings settings = instance.getSettings();

        // These flags are fixed in code; the properties file cannot change them.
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
        final File hotRoot = this.getExternalFilesDir("ROH5");
        final String hotUpdateRoot = hotRoot.getAbsolutePath();
        // The same absolute path is stored both as HOT_ROOT and as the preload path.
        settings.SetValue("HOT_ROOT", hotUpdateRoot);
        settings.setPRELOAD_PATH(hotUpdateRoot);
        // Loads "settings.properties" under the group name "settings". Every getProperty below
        // reads that group and returns its third argument when the key is missing.
        instance.loadProperties(String.format("%s.properties", SETTING_NAME), SETTING_NAME);

        settings.SetValue("SUBPACKAGE_VERSION",instance.getProperty(SETTING_NAME, "SUBPACKAGE_VERSION", ""));


        // Note the key is CENTER_URI while the setter is setCENTRE_URI; the file must use the
        // CENTER spelling.
        settings.setPLATFORM_NAME(instance.getProperty(SETTING_NAME, "PLATFORM_NAME", "xy170_android"));

        settings.setCENTRE_URI(instance.getProperty(SETTING_NAME, "CENTER_URI", "https://center.game.example/jsonrpc"));

        settings.setGAME_URL(instance.getProperty(SETTING_NAME, "GAME_URL", "http://www.game.example/roh5/index.html"));

        // Parsed with Integer.parseInt, so a non-numeric INNER value throws NumberFormatException
        // here in onCreate.
        settings.setINNER(Integer.parseInt(instance.getProperty(SETTING_NAME, "INNER", "0")));

        settings.setMainChannel(instance.getProperty(SETTING_NAME, "MAIN_CHANNEL_ID", "0"));

        settings.setSubChannel(instance.getProperty(SETTING_NAME, "SUB_CHANNEL_ID", "0"));

        // Only the exact lowercase text "true" turns these on; "TRUE" or "1" leave them off.
        settings.setShowFPS(instance.getProperty(SETTING_NAME, "showFPS", "false").equals("true"));
        settings.setClearCache(instance.getProperty(SETTING_NAME, "clearCache", "false").equals("true"));

        // Registered after the settings above, which PlatformBase reads when it builds its
        // JSON-RPC requests.
        instance.setPlatform(Platform.getInstance());

        super.onCreate(savedInstanceState);
    }
}
