package com.lorbetia.game.and;

import android.app.Activity;

import com.lorbetia.egret.base.SDKManager;
import com.lorbetia.egret.base.structs.EgretMessage;
import com.lorbetia.egret.base.structs.GameSettings;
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

    @Override
    public void initSDK(Activity context, InitDelegate callback) {
        callback.onSuccess();
    }
}
