/*
 * Finishes a login that needed the verification step. On success it sends a register report when
 * isRegistered() is true and a login report otherwise, logs an event, and passes userInfo to
 * handleLoginSuccess. On failure it shows a toast and resets the login state.
 */
package com.xy.common.xysdk.ui;

import android.widget.Toast;

import com.xy.common.xysdk.Interface.ResultCallback;
import com.xy.common.xysdk.util.StringUtils;

class UserInfoCallback implements ResultCallback {

    final VerifyCallback verifyCallback;

    UserInfoCallback(VerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    @Override
    public void success(String result) {
        // Reaches the activity through VerifyCallback and then LoginResponseCallback, and reads
        // the shared userInfo set while the login response was handled.
        if (XYSdkPresenter.userInfo.isRegistered()) {
            XYLoginCenter.instance().sendRegReport(verifyCallback.responseCallback.loginActivity,
                    XYSdkPresenter.userInfo, "register");
        } else {
            XYLoginCenter.instance().sendLoginReport(verifyCallback.responseCallback.loginActivity,
                    XYSdkPresenter.userInfo);
        }
        StringUtils.openisclick(verifyCallback.responseCallback.loginActivity, "1",
                XYSdkPresenter.userInfo.id, "PhoneLoginSuc", "1");
        XYLoginCenter.instance().handleLoginSuccess(verifyCallback.responseCallback.loginActivity, XYSdkPresenter.userInfo);
    }

    @Override
    public void fail(int code, String msg) {
        Toast.makeText(verifyCallback.responseCallback.loginActivity, "获取用户信息失败，请重新登录", Toast.LENGTH_SHORT).show();
        verifyCallback.responseCallback.loginActivity.resetLoginState();
    }
}
