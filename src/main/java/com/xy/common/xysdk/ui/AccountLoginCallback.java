/*
 * Continues the login once the account check succeeds by calling the activity's accountLogin with
 * the account and password captured when the check started.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.Interface.ResultCallback;

class AccountLoginCallback implements ResultCallback {
    final LoginSubmitCallback submitCallback;
    final String account;
    final String password;

   AccountLoginCallback(LoginSubmitCallback submitCallback,
                                String account, String password) {
        this.submitCallback = submitCallback;
        this.account = account;
        this.password = password;
    }

    @Override
    public void success(String result) {
        // Reaches the activity through the submit callback and then its button listener, so both
        // links must be set.
        submitCallback.buttonListener.loginActivity.accountLogin(account, password, 2);
    }

    @Override
    public void fail(int code, String msg) {
    }
}
