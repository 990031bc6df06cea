/*
 * Stand-in for the sign-in SDK's entry (com.xy.common.xysdk.XYSdk): its own update check, which has
 * no update to offer, its init, which fetches the SDK settings from the sign-in service, and its
 * pay, whose billing stand-in answers that the order is unpaid.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.Interface.ResultCallback;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYSettings;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

public class XYSdk {
    private static XYUpdateCallback updateCallback;
    /** The billing stand-in's answer: no purchase is ever made here. */
    private static boolean paid = false;

    public static void setUpdateCallBack(Activity activity, XYUpdateCallback callback) {
        updateCallback = callback;
    }

    /** This SDK is the newest there is, so there is never an update to install. */
    public static void checkUpdate(Activity activity) {
        Logger.log("checkUpdate: no update");
        updateCallback.onUpdateStatus(false);
    }

    /** Fetches the SDK settings into XYSdkPresenter; fail when the service can't be reached. */
    public static void init(Context context, final ResultCallback callback) {
        Soul.loopGet(StringUtils.AESencryption(context, new StringBuilder(),
                "https://api.sdkhost.example/sdkv3/sdkinit/settings"))
                .execute(new XYJsonCallback<XYCommonResp<XYSettings>>(new TypeToken<XYCommonResp<XYSettings>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<XYSettings>> response) {
                        if (response.body().isSuccess()) {
                            XYSdkPresenter.settings = response.body().result;
                            callback.success(null);
                        } else {
                            callback.fail(Integer.parseInt(response.body().errNo), response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<XYCommonResp<XYSettings>> response) {
                        callback.fail(-1, String.valueOf(response.getException()));
                    }
                });
    }

    /** Pays an order through the billing stand-in: success only when it answers paid. */
    public static void pay(Activity activity, String orderId, String productName, String amount, ResultCallback callback) {
        Logger.log("pay " + orderId + " " + productName + " " + amount);
        if (paid) {
            callback.success(orderId);
        } else {
            callback.fail(-1, "支付未完成");
        }
    }
}
