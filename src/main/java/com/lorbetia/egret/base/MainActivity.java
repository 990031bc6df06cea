/*
 * The game screen. Each lifecycle, result, permission, touch and configuration callback first runs
 * the framework's own handling, then passes the same arguments to the SDKManager singleton, so the
 * SDK code sees this activity's events in the order the system delivers them. onCreate loads the
 * layout, hands SDKManager this activity as its context, starts the engine with the preloadPath
 * extra, and only after that calls SDKManager.onCreate. Pause and resume also pause or resume the
 * game before the matching SDKManager callback.
 */
package com.lorbetia.egret.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

/**
 * The game screen: runs the Egret engine and forwards its lifecycle to SDKManager.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * SDKManager receives the base context here, before onCreate runs; super goes first so the
     * activity's own base context is already set.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        SDKManager.getInstance().attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The order is context, then engine, then SDKManager's onCreate. When the starting intent
        // carries no preloadPath extra, the value is null; it is logged and passed on as it is.
        SDKManager.getInstance().setContext(this);

        String preloadPath = getIntent().getStringExtra("preloadPath");
        Log.d(TAG, "preloadPath:" + preloadPath);
        SDKManager.getInstance().runEgret(this, preloadPath);
        SDKManager.getInstance().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.getInstance().onRestart(this);
    }

    /**
     * The game is paused before SDKManager hears of the pause, and in onResume the game likewise
     * resumes before SDKManager's callback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().pauseGame();
        SDKManager.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().resumeGame();
        SDKManager.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKManager.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // SDKManager sees every touch before the views do. Its result is not used, so it cannot
        // consume the event; the value returned is the framework's.
        SDKManager.getInstance().dispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKManager.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKManager.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the activity may already be finishing when SDKManager is told.
        super.onBackPressed();
        SDKManager.getInstance().onBackPressed();
    }
}
