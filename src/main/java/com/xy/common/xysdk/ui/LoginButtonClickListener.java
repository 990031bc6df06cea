/*
 * Starts a login on a button tap, ignoring rapid repeat taps and passing a new submit callback to
 * the activity's performLogin.
 */
package com.xy.common.xysdk.ui;

import android.view.View;

/**
 * 登录按钮点击监听器
 */
class LoginButtonClickListener implements View.OnClickListener {
        final XYLoginThemeActivity loginActivity;

    LoginButtonClickListener(XYLoginThemeActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // 防止快速点击
        if (BaseControlActivity.isFastClick()) {
            return;
        }

        XYLoginThemeActivity.performLogin(loginActivity, new LoginSubmitCallback(this));
    }
}
