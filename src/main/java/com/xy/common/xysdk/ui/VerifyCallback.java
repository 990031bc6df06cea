/*
 * Receives the result of the verification step shown by LoginResponseCallback. Success fetches
 * user info with the stored id, token and account, while failure clears StringUtils.openId and
 * resets the login state.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.util.LoginSession;
import com.xy.common.xysdk.util.StringUtils;

class VerifyCallback implements XY2LoginCallBack {
    final LoginResponseCallback responseCallback;

    VerifyCallback(LoginResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void fail() {
        StringUtils.openId = "";
        responseCallback.loginActivity.resetLoginState();
    }

    @Override
    public void success(String msg) {
        LoginSession.fetchUserInfo(responseCallback.loginActivity, XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, responseCallback.account,
                false, new UserInfoCallback(this));
    }
}
