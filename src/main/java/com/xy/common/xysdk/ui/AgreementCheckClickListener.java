/*
 * Handles a tap on the agreement prompt by ticking the agreement box itself and then starting the
 * account check, whose success callback performs the login.
 */
package com.xy.common.xysdk.ui;

import android.view.View;

import com.xy.common.xysdk.util.AccountApi;

class AgreementCheckClickListener implements View.OnClickListener {

    final LoginSubmitCallback submitCallback;
    final String account;
    final String password;

    AgreementCheckClickListener(LoginSubmitCallback callback, String account, String password) {
        this.submitCallback = callback;
        this.account = account;
        this.password = password;
    }

    @Override
    public void onClick(View v) {
        // Ticking the box first means a later submit passes LoginSubmitCallback's agreement test
        // without prompting again.
        submitCallback.buttonListener.loginActivity.agreementCheckBox.setChecked(true);
        AccountApi.checkAccount(submitCallback.buttonListener.loginActivity, account, password,
                new AgreementAcceptCallback(this));
    }
}
