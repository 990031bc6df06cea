package com.lorbetia.game.and;

import android.app.Activity;
import android.util.Log;

import com.lorbetia.egret.base.SDKManager;
import com.lorbetia.egret.base.structs.EgretMessage;
import com.lorbetia.egret.base.structs.GameSettings;
import com.lorbetia.egret.base.structs.InitDelegate;
import com.xy.common.xysdk.Interface.ResultCallback;
import com.xy.common.xysdk.XYSdk;

/**
 * This game's platform: the center's JSON-RPC from PlatformBase, the sign-in SDK for the rest.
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

    /**
     * Answers the game's init with this platform's info, filled from the settings.
     */
    @Override
    public void init(String data) {
        final GameSettings settings = SDKManager.getInstance().getSettings();
        platformInfo.platform_name = settings.getPLATFORM_NAME();
        platformInfo.os = "android";
        platformInfo.channel = settings.getMainChannel();
        platformInfo.subchannel = settings.getSubChannel();
        platformInfo.version = settings.getVersionName();
        platformInfo.CENTER_URI = settings.getCENTRE_URI();
        platformInfo.packstate = settings.getPackstate();
        platformInfo.notchHeight = settings.getNotchHeight();
        platformInfo.bottomMenuHeight = settings.getBottomMenuHeight();
        SDKManager.getInstance().sendNotification(EgretMessage.ActionName.Init, platformInfo);
    }

    /** The sign-in SDK's init, which fetches its settings from the sign-in service. */
    @Override
    public void initSDK(Activity context, final InitDelegate callback) {
        XYSdk.init(context, new ResultCallback() {
            @Override
            public void success(String result) {
                callback.onSuccess();
            }

            @Override
            public void fail(int code, String msg) {
                Log.d(TAG, "initSDK failed: " + code + " " + msg);
                callback.onFault();
            }
        });
    }
}
