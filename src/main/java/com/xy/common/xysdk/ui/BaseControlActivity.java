/*
 * Shared base of the SDK's screens. onCreate adds each screen to XYLoginCenter's screens list and
 * onDestroy removes it, which lets handleLoginSuccess finish every open screen. Each screen owns
 * one lazily built, non-cancelable loading dialog. It also owns the verification flow: showCode
 * asks for a numeric code, verify sends it with the status and verifyId to the account/verify
 * service while the loading dialog is up, and the reply ends in the caller's XY2LoginCallBack.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * Base of the SDK's screens: the loading dialog, the verification dialog and the guard against
 * repeated taps. While open, a screen is among those that a login's success closes.
 */
public class BaseControlActivity extends Activity {
    private static final String TAG = "BaseControlActivity";
    /**
     * Static, so a single tap time is shared by every screen.
     */
    private static long lastClickTime;
    ProgressDialog loadingDialog;

    /** True for a tap that comes within 500 ms of the one before. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < 500;
        // The time is stored even for a fast tap, so steady tapping stays fast: taps at 0, 300 and
        // 600 ms give false, true, true.
        lastClickTime = now;
        return fast;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // XYLoginCenter.instance() creates the center on first use, so a screen can register
        // before any login has run.
        XYLoginCenter.instance().screens.add(this);
    }

    @Override
    protected void onDestroy() {
        // The screen is removed before super, so a later login's success does not finish it again.
        // The loading dialog is taken down while its window still exists.
        XYLoginCenter.instance().screens.remove(this);
        dismissLoading();
        super.onDestroy();
    }

    public void showLoading() {
        // Built once per screen and reused. It is not cancelable, so only dismissLoading closes
        // it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中…");
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Does nothing when the dialog was never built or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Asks for the verification code that the account's status calls for and has the sign-in
     * service check it against verifyId: success with the service's message, or fail after its
     * message is shown.
     */
    public void showCode(final int status, String scene, int codeType, final String verifyId,
                         final XY2LoginCallBack callBack) {
        Log.d(TAG, "showCode status " + status);
        final EditText codeInput = new EditText(this);
        codeInput.setHint("请输入验证码");
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The dialog can't be canceled and has only the confirm button, so the one way out of it
        // is verify.
        new AlertDialog.Builder(this)
                .setTitle("安全验证")
                .setMessage("为了您的账号安全，请输入验证码")
                .setView(codeInput)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code is trimmed of surrounding spaces before it is sent.
                        verify(status, verifyId, codeInput.getText().toString().trim(), callBack);
                    }
                })
                .show();
    }

    private void verify(int status, String verifyId, String code, final XY2LoginCallBack callBack) {
        // The loading dialog stays up while the request is out; onSuccess below dismisses it.
        showLoading();
        // The parameters and the endpoint go to StringUtils.AESencryption, and loopGet sends the
        // request built from its result.
        Soul.loopGet(StringUtils.AESencryption(this, new StringBuilder().append("&status=" + status)
                        .append("&verifyId=" + verifyId).append("&code=" + code),
                "https://api.sdkhost.example/sdkv3/account/verify"))
                .execute(new XYJsonCallback<XYCommonResp<Object>>(new TypeToken<XYCommonResp<Object>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<Object>> response) {
                        dismissLoading();
                        // A reply that arrives but reports failure shows the service's message in
                        // a toast for the duration value 2, then calls fail. Only a success passes
                        // the message to the caller.
                        if (response.body().isSuccess()) {
                            callBack.success(response.body().msg);
                        } else {
                            ToastUtils.show(BaseControlActivity.this, response.body().msg, 2);
                            callBack.fail();
                        }
                    }

                    @Override
                    public void onError(Response<XYCommonResp<Object>> response) {
                        // XYJsonCallback's own error handling runs before the caller hears of the
                        // failure.
                        super.onError(response);
                        callBack.fail();
                    }
                });
    }
}
