/*
 * Stand-in for the sign-in SDK's XYJsonCallback (com.xy.common.xysdk.network): reads the service's
 * JSON answer into T with Gson; a failed request ends the screen's loading and is told with a
 * toast.
 */
package com.xy.common.xysdk.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ui.BaseControlActivity;
import com.ys.soul.callback.AbsCallback;
import com.ys.soul.model.Response;

public abstract class XYJsonCallback<T> extends AbsCallback<T> {
    private final TypeToken<T> typeToken;
    private final Context context;

    public XYJsonCallback(TypeToken<T> typeToken, Context context) {
        this.typeToken = typeToken;
        this.context = context;
    }

    @Override
    public T convertResponse(String body) {
        return new Gson().fromJson(body, typeToken.getType());
    }

    @Override
    public void onError(Response<T> response) {
        if (context instanceof BaseControlActivity) {
            ((BaseControlActivity) context).dismissLoading();
        }
        ToastUtils.show(context, "网络连接失败，请稍后再试", 1);
    }
}
