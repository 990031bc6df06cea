/*
 * Runs once performLogin succeeds. It reads and trims the typed account and password, stops with a
 * toast if either is empty, hides the keyboard, and then either shows the agreement prompt or goes
 * straight to the account check.
 */
package com.xy.common.xysdk.ui;

import android.text.TextUtils;

import com.xy.common.xysdk.Interface.ResultCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.util.AccountApi;
import com.xy.common.xysdk.util.InputUtils;

class LoginSubmitCallback implements ResultCallback {
    final LoginButtonClickListener buttonListener;

    LoginSubmitCallback(LoginButtonClickListener listener) {
        this.buttonListener = listener;
    }

    @Override
    public void success(String result) {
        // Because the input is trimmed, text made only of spaces counts as empty below.
        String account = buttonListener.loginActivity.accountInput.getText().toString().trim();
        String password = buttonListener.loginActivity.passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(buttonListener.loginActivity, "请输入账号", 1);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(buttonListener.loginActivity, "请输入密码", 1);
            return;
        }
        InputUtils.hideKeyboard(buttonListener.loginActivity.accountInput, buttonListener.loginActivity);
        InputUtils.hideKeyboard(buttonListener.loginActivity.passwordInput, buttonListener.loginActivity);
        //如果不勾选协议,弹出协议让用户确认
        if (XYSdkPresenter.getSettings(buttonListener.loginActivity) != null &&
                !TextUtils.isEmpty(XYSdkPresenter.getSettings(buttonListener.loginActivity).agreementSet) &&
                !TextUtils.equals(XYSdkPresenter.getSettings(buttonListener.loginActivity).agreementSet, "0") &&
                !buttonListener.loginActivity.agreementCheckBox.isChecked()) {

            // The prompt appears only when settings exist, agreementSet is neither empty nor "0",
            // and the box is unchecked; with null settings the check runs at once.
            buttonListener.loginActivity.showAgreeTip(new AgreementCheckClickListener(this, account, password));
        } else {
            // Both branches end in checkAccount with the same credentials and differ only in which
            // callback reaches the login activity.
            AccountApi.checkAccount(buttonListener.loginActivity, account, password,
                    new AccountLoginCallback(this, account, password));
        }
    }

    @Override
    public void fail(int code, String msg) {
    }

}
