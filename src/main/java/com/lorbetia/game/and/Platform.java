/*
 * Connects the game to the sign-in SDK. init answers the engine with platformInfo filled from
 * GameSettings, and initSDK starts the SDK. login sets XYLoginCenter.callback and opens the
 * change-account screen; the SDK user from a successful sign-in is traded with the center through
 * doAuth before the Login notification goes out. logout clears the SDK's user and the logged-in
 * flag, and pay is refused until that flag is set. Answers to the game go through
 * SDKManager.sendNotification, with a message as the third argument when something fails.
 */
package com.lorbetia.game.and;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import com.lorbetia.egret.base.SDKManager;
import com.lorbetia.egret.base.structs.EgretMessage;
import com.lorbetia.egret.base.structs.GameSettings;
import com.lorbetia.egret.base.structs.InitDelegate;
import com.lorbetia.game.and.structs.AuthDelegate;
import com.lorbetia.game.and.structs.AuthUser;
import com.lorbetia.game.and.structs.PayParams;
import com.lorbetia.game.and.structs.PlatformUser;
import com.xy.common.xysdk.Interface.ResultCallback;
import com.xy.common.xysdk.Interface.XYLoginCallback;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.StringUtils;

/**
 * This game's platform: the center's JSON-RPC from PlatformBase, the sign-in SDK for the rest.
 */
public class Platform extends PlatformBase {
    private static final String TAG = "Platform";
    /**
     * Created lazily on the first getInstance call, without locking.
     */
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
        // This is the same platformInfo object that login sends back with its Login notification,
        // so the fields set here travel with it.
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
        // The SDK's result string is not passed on, and a failure's code and message reach only
        // the log.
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

    /**
     * Opens the sign-in screens; their user is traded with the center for its account and token,
     * which the game gets in its Login reply.
     */
    @Override
    public void login(String data) {
        // Both statics are set before the change-account screen starts. XYLoginCenter reads the
        // callback when a login succeeds and XYLoginThemeActivity reads it on a cancel; a later
        // login replaces the callback.
        StringUtils.gameActivity = context;
        XYLoginCenter.callback = new XYLoginCallback() {
            @Override
            public void onLoginSuccess(XYUserInfo userInfo) {
                // The SDK's id, token and account become the platform user that doAuth sends to
                // the center.
                PlatformUser user = new PlatformUser();
                user.platform_uid = userInfo.id;
                user.platform_access_token = userInfo.token;
                user.platform_account = userInfo.account;
                doAuth(user, new AuthDelegate() {
                    @Override
                    public void onSuccess(AuthUser authUser) {
                        // The flag is set before the notification, so a pay that arrives right
                        // after Login passes isLogined.
                        setLogined(true);
                        SDKManager.getInstance().sendNotification(EgretMessage.ActionName.Login, platformInfo);
                    }

                    @Override
                    public void onFault(int code, String message) {
                        Log.d(TAG, "auth failed: " + code + " " + message);
                        // On a failed auth the logged-in flag keeps its value, and the center's
                        // message goes to the game as the error.
                        SDKManager.getInstance().sendNotification(EgretMessage.ActionName.Login, null, message);
                    }
                });
            }

            @Override
            public void onLoginCancel() {
                // A cancel is reported with the Canceled code rather than as an error message.
                SDKManager.getInstance().sendNotification(EgretMessage.MessageCode.Canceled,
                        EgretMessage.ActionName.Login, null, null);
            }
        };
        context.startActivity(new Intent(context, XYChangeAccountActivity.class));
    }

    @Override
    public void logout(String data) {
        // Only local state is cleared here: the SDK's static user and the logged-in flag.
        XYSdkPresenter.userInfo = null;
        setLogined(false);
        SDKManager.getInstance().sendNotification(EgretMessage.ActionName.Logout, null);
    }

    @Override
    public void pay(String data) {
        // params is echoed in every Pay notification, whether it succeeds or fails. Without a
        // login, the message 未登录 is sent and the SDK is not called.
        final PayParams params = JSON.parseObject(data, PayParams.class);
        if (!isLogined()) {
            SDKManager.getInstance().sendNotification(EgretMessage.ActionName.Pay, params, "未登录");
            return;
        }
        XYSdk.pay(context, params.orderid, params.productname, params.amount, new ResultCallback() {
            @Override
            public void success(String result) {
                SDKManager.getInstance().sendNotification(EgretMessage.ActionName.Pay, params);
            }

            @Override
            public void fail(int code, String msg) {
                Log.d(TAG, "pay failed: " + code + " " + msg);
                SDKManager.getInstance().sendNotification(EgretMessage.ActionName.Pay, params, msg);
            }
        });
    }

    /**
     * A hot-update pack is <version>.zip under the cdn_url that ro3.ClientInfoGet gave.
     */
    @Override
    public String makeDownloadUrl(String version) {
        // For example, a CDN_URL ending in packs/ and version 1.2.3 give packs/1.2.3.zip. No slash
        // is inserted, so CDN_URL has to end with one.
        return SDKManager.getInstance().getSettings().getCDN_URL() + version + ".zip";
    }
}
