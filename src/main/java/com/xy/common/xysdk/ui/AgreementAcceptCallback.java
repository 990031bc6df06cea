/*
 * Runs after the user accepts the agreement prompt and the account check passes, then logs in with
 * the credentials held by the click listener that created it.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.Interface.ResultCallback;

class AgreementAcceptCallback implements ResultCallback {
    final AgreementCheckClickListener checkListener;

    AgreementAcceptCallback(AgreementCheckClickListener listener) {
        this.checkListener = listener;
    }

    @Override
    public void success(String result) {
        checkListener.submitCallback.buttonListener.loginActivity.accountLogin(
                checkListener.account, checkListener.password, 2);
    }

    @Override
    public void fail(int code, String msg) {
    }
}
