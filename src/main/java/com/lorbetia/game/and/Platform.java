package com.lorbetia.game.and;

import android.app.Activity;

import com.lorbetia.egret.base.structs.InitDelegate;

/**
 * This game's platform: the center's JSON-RPC from PlatformBase.
 */
public class Platform extends PlatformBase {
    private static final String TAG = "Platform";
    private static Platform instance;

    public static Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    @Override
    public void initSDK(Activity context, InitDelegate callback) {
        callback.onSuccess();
    }
}
