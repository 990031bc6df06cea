package com.lorbetia.game.and;

import android.app.Activity;

import com.lorbetia.egret.base.SDKManager;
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

    /**
     * A hot-update pack is <version>.zip under the cdn_url that ro3.ClientInfoGet gave.
     */
    @Override
    public String makeDownloadUrl(String version) {
        return SDKManager.getInstance().getSettings().getCDN_URL() + version + ".zip";
    }
}
