/*
 * Finishes a login that needed no verification, with the same reporting and success hand-off as
 * UserInfoCallback, but it reaches the activity directly through LoginResponseCallback.
 */
package com.xy.common.xysdk.ui;

import android.widget.Toast;

import com.xy.common.xysdk.Interface.ResultCallback;
import com.xy.common.xysdk.util.StringUtils;

class UserInfoFetchCallback implements ResultCallback {
    final LoginResponseCallback responseCallback;

    UserInfoFetchCallback(LoginResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void success(String result) {
        // A register report is sent only when isRegistered() returns true; any other success sends
        // a login report, and both cases then log the event and call handleLoginSuccess.
        if (XYSdkPresenter.userInfo.isRegistered()) {
            XYLoginCenter.instance().sendRegReport(responseCallback.loginActivity,
                    XYSdkPresenter.userInfo, "register");
        } else {
            XYLoginCenter.instance().sendLoginReport(responseCallback.loginActivity, XYSdkPresenter.userInfo);
        }
        StringUtils.openisclick(responseCallback.loginActivity, "1", XYSdkPresenter.userInfo.id, "PhoneLoginSuc", "1");
        XYLoginCenter.instance().handleLoginSuccess(responseCallback.loginActivity, XYSdkPresenter.userInfo);
    }

    @Override
    public void fail(int code, String msg) {
        Toast.makeText(responseCallback.loginActivity, "获取用户信息失败，请重新登录", Toast.LENGTH_SHORT).show();
        responseCallback.loginActivity.resetLoginState();
    }

}
