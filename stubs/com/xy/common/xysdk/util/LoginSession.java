/*
 * Stand-in for the sign-in SDK's LoginSession (com.xy.common.xysdk.util): the user-info request to
 * the sign-in service, the signed-in user's id kept on the device, and the role choice's state.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.Interface.ResultCallback;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

public class LoginSession {
    /** Told when the role screen lets the login go on. */
    public static ResultCallback loginCallback;
    public static String selectedOpenId;

    /** success with the user's info as JSON, or fail with the service's errNo and message. */
    public static void fetchUserInfo(Context context, String id, String token, String account, boolean flag,
                                     final ResultCallback callback) {
        Soul.loopGet(StringUtils.AESencryption(context,
                new StringBuilder().append("&uid=" + id).append("&token=" + token).append("&uname=" + account),
                "https://api.sdkhost.example/sdkv3/user/info"))
                .execute(new XYJsonCallback<XYCommonResp<JsonObject>>(new TypeToken<XYCommonResp<JsonObject>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<JsonObject>> response) {
                        if (response.body().isSuccess()) {
                            callback.success(new Gson().toJson(response.body().result));
                        } else {
                            callback.fail(Integer.parseInt(response.body().errNo), response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<XYCommonResp<JsonObject>> response) {
                        callback.fail(-1, String.valueOf(response.getException()));
                    }
                });
    }

    public static void saveUserId(Context context, String id) {
        context.getSharedPreferences("xy_session", Context.MODE_PRIVATE).edit().putString("userId", id).apply();
    }
}
