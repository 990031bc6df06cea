package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * The sign-in SDK's splash: the game's launcher extends it and does its own start in the two
 * steps, called in this order when the activity is created.
 */
public abstract class XYSplashActivty extends Activity {
    private static final String TAG = "XYSplashActivty";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        onSplashBefore(this, savedInstanceState);
        onSplashFinish();
    }

    public abstract void onSplashBefore(Context context, Bundle savedInstanceState);

    public abstract void onSplashFinish();
}
