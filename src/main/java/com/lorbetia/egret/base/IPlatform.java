/*
 * Declares what a platform integration must provide: SDK setup steps that report through callback
 * delegates, game-facing actions that each take a single string parameter, and hooks that mirror
 * the Android activity lifecycle and receive the activity. The inited and logined flags are plain
 * getter/setter pairs, so callers read and record that state through the implementation.
 */
package com.lorbetia.egret.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.lorbetia.egret.base.structs.ConnectDelegate;
import com.lorbetia.egret.base.structs.InitDelegate;
import com.lorbetia.egret.base.structs.LoginDelegate;
import com.lorbetia.egret.base.structs.VersionDelegate;

public interface IPlatform {

    boolean isInited();

    void setInited(boolean flag);

    boolean isLogined();

    void setLogined(boolean flag);

    /**
     * Results come back through the delegate rather than a return value, so callers continue their
     * work in the callback.
     */
    void initSDK(Activity activity, InitDelegate delegate);

    void ConnectCenter(Activity activity, ConnectDelegate delegate);

    /**
     * Takes the current version string and reports the outcome to the VersionDelegate.
     */
    void checkUpdate(Activity activity, String ver, VersionDelegate delegate);

    String makeDownloadUrl(String ver);

    void loginSDK(Activity activity, LoginDelegate delegate);

    void reboot(String param);

    void hideFloattingButton(String param);

    void showFloattingButton(String param);

    void showUserCenter(String param);

    void order(String param);

    void logout(String param);

    void login(String param);

    void init(String param);

    void tracking(String param);

    void share(String param);

    void pay(String param);

    void exitGame(String param);

    void setClipboard(String param);

    /**
     * A general entry point that takes an action name with its parameter, alongside the fixed
     * single-string methods above.
     */
    void command(String name, String param);

    void setContext(Activity activity);

    void attachBaseContext(Context base);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onActivityResult(Activity activity, int requestCode,
                          int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode,
                                    String[] permissions, int[] grantResults);

    void dispatchTouchEvent(Activity activity, MotionEvent ev);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    /**
     * Unlike the other lifecycle hooks, this one receives no activity.
     */
    void onBackPressed();

}
