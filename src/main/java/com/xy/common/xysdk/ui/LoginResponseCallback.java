/*
 * Handles the server reply to an account login. On success it decrypts the user data, stores it in
 * the shared XYSdkPresenter.userInfo, and then either shows a verification step or fetches user
 * info. On failure it clears StringUtils.openId and shows a toast. VerifyCallback and
 * UserInfoFetchCallback read the activity and account back from this object, and both rely on
 * userInfo having been set here first.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.text.TextUtils;

import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.bean.EncryptedData;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.LoginSession;
import com.xy.common.xysdk.util.SessionUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.model.Response;

class LoginResponseCallback
            extends XYJsonCallback<XYCommonResp<EncryptedData>> {

    final XYLoginThemeActivity loginActivity;
    final String account;

    LoginResponseCallback(XYLoginThemeActivity loginActivity,
                          TypeToken<XYCommonResp<EncryptedData>> typeToken, Context context, String account) {
        super(typeToken, context);
        this.loginActivity = loginActivity;
        this.account = account;
    }

    @Override
    public void onSuccess(Response<XYCommonResp<EncryptedData>> response) {
        // 收起软键盘
        loginActivity.hideKeyboard(loginActivity.mainView.getWindowToken());
        loginActivity.dismissLoading();
        XYCommonResp<EncryptedData> resp = response.body();
        if (response.body().isSuccess()) {
            EncryptedData encryptedData = resp.result;
            // The content is AES-decrypted with the key sent alongside it and then parsed as JSON
            // into the user record.
            String userInfoStr = StringUtils.AESdecrypt(encryptedData.content, encryptedData.key);
            XYSdkPresenter.userInfo = new Gson().fromJson(userInfoStr, XYUserInfo.class);
            // Replaces whatever account the decrypted JSON held with the one the user typed.
            XYSdkPresenter.userInfo.account = account;

            //登录成功添加手机号
            StringUtils.addMobile(loginActivity, XYSdkPresenter.userInfo.account);

            XYSdkPresenter.userInfo.type = "1";
            // If the session check intercepts this login, the state is reset and neither
            // verification nor the user info fetch runs.
            if (SessionUtils.shouldInterceptLogin(loginActivity, false)) {
                loginActivity.resetLoginState();
                return;
            }

            // Any status other than "0" is parsed as an int for showCode, so a non-numeric status
            // throws NumberFormatException here.
            if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                loginActivity.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0,
                        XYSdkPresenter.userInfo.verifyId, new VerifyCallback(this));
            } else {
                LoginSession.fetchUserInfo(loginActivity, XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, account,
                        false,
                        new UserInfoFetchCallback(this));
            }
        } else {
            StringUtils.openId = "";
            // For error number "222", when settings exist and either risk_control_status is "0" or
            // checkRiskStatus for "3" returns false, an event is logged and a restart prompt
            // replaces the server message; otherwise the server message is shown.
            if (TextUtils.equals("222", response.body().errNo)) {
                // 数美报错检测
                if (XYSdkPresenter.getSettings(loginActivity) != null &&
                        (TextUtils.equals("0", XYSdkPresenter.getSettings(loginActivity).risk_control_status) ||
                                !XYLoginThemeActivity.checkRiskStatus(loginActivity, "3"))) {
                    StringUtils.openisclick(loginActivity, "1", account, "ShuMeiError", "1");
                    ToastUtils.show(loginActivity, "请重新打开游戏再试", 2);
                } else {
                    ToastUtils.show(loginActivity, response.body().msg, 2);
                }
            } else {
                ToastUtils.show(loginActivity,
                        response.body().msg, 2);
            }
        }
    }
}
