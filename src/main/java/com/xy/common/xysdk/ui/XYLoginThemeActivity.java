/*
 * The account-and-password login screen, built on BaseControlActivity. onCreate finds its views by
 * name through ResourceUtils, styles the panel and button from XYTheme's sizes and colors, and
 * gives the button a LoginButtonClickListener. accountLogin sends the request while the loading
 * dialog is up, and LoginResponseCallback takes the answer. The other package-level helpers cover
 * the guard against a second request, the agreement prompt, the reset after a failed try, hiding
 * the keyboard and the risk-control check.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.Interface.ResultCallback;
import com.xy.common.xysdk.ResourceLoader;
import com.xy.common.xysdk.bean.EncryptedData;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYSettings;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DrawableUtil;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;

import java.util.Arrays;

/**
 * The account login screen. Opened from the change-account screen with isNeedBack it offers a way
 * back to it; opened alone, going back cancels the login. showAccout or showPhone prefill the
 * account.
 */
public class XYLoginThemeActivity extends BaseControlActivity {
    private static final String TAG = "XYLoginThemeActivity";
    EditText accountInput;
    EditText passwordInput;
    CheckBox agreementCheckBox;
    View mainView;
    /**
     * Read once in onCreate. It decides both whether the back arrow shows and whether going back
     * cancels the login.
     */
    private boolean isNeedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and views are looked up by name rather than by R ids, so these names must exist
        // in the app's resources.
        setContentView(ResourceUtils.getId(this, "layout", "activity_xylogin_theme"));
        mainView = findViewById(ResourceUtils.getId(this, "id", "xy_ll_mainui_login"));
        accountInput = findViewById(ResourceUtils.getId(this, "id", "xy_et_account_login"));
        passwordInput = findViewById(ResourceUtils.getId(this, "id", "xy_et_password_login"));
        agreementCheckBox = findViewById(ResourceUtils.getId(this, "id", "xy_cb_agreement_login"));
        TextView loginButton = findViewById(ResourceUtils.getId(this, "id", "xy_btn_action_login"));
        ImageView backImage = findViewById(ResourceUtils.getId(this, "id", "xy_iv_back_login"));

        mainView.setBackground(DrawableUtil.createBackground(this, mainView, XYTheme.UIWidth, XYTheme.UIHeight,
                XYTheme.backgroundColor, XYTheme.UIRadius));
        loginButton.setBackground(DrawableUtil.createBackground(this, loginButton, XYTheme.buttonWidth,
                XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        DrawableUtil.setTextStyle(loginButton, XYTheme.buttonSize, XYTheme.buttonColor);
        loginButton.setOnClickListener(new LoginButtonClickListener(this));

        Intent intent = getIntent();
        isNeedBack = intent.getBooleanExtra("isNeedBack", false);
        backImage.setImageBitmap(ResourceLoader.getBitmap(this, "xyyou2_gray_back.png"));
        // When the screen is opened alone the arrow is GONE and only the system back is left. The
        // arrow and the system back share onBackPressed.
        backImage.setVisibility(isNeedBack ? View.VISIBLE : View.GONE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // showAccout takes priority; showPhone is used only when showAccout is missing or empty.
        // If both are empty, the field keeps what the layout gives it.
        String account = intent.getStringExtra("showAccout");
        if (TextUtils.isEmpty(account)) {
            account = intent.getStringExtra("showPhone");
        }
        if (!TextUtils.isEmpty(account)) {
            accountInput.setText(account);
        }
        Log.d(TAG, "onCreate isNeedBack " + isNeedBack + " account " + account);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish does the closing. A screen opened alone then
        // reports onLoginCancel if a callback is set. One opened with isNeedBack reports nothing,
        // and the screen below it comes back.
        finish();
        if (!isNeedBack && XYLoginCenter.callback != null) {
            XYLoginCenter.callback.onLoginCancel();
        }
    }

    /** success unless a login request of this screen is still on its way. */
    static void performLogin(XYLoginThemeActivity activity, ResultCallback callback) {
        // A showing loading dialog means a request is still out. In that case fail gets code 0 and
        // the message 登录中.
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            callback.fail(0, "登录中");
            return;
        }
        callback.success(null);
    }

    /** The login request; its answer goes to LoginResponseCallback. */
    void accountLogin(String account, String password, int loginType) {
        Log.d(TAG, "accountLogin " + account + " type " + loginType);
        // This is the loading dialog that performLogin checks, so further attempts fail until it
        // is dismissed, for example by resetLoginState.
        showLoading();
        Soul.loopGet(StringUtils.AESencryption(this, new StringBuilder().append("&uname=" + account)
                        .append("&password=" + password).append("&type=" + loginType),
                "https://api.sdkhost.example/sdkv3/account/login"))
                .execute(new LoginResponseCallback(this, new TypeToken<XYCommonResp<EncryptedData>>() {
                }, this, account));
    }

    /** Asks to accept the agreement; accepting runs the listener. */
    void showAgreeTip(final View.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage("请阅读并同意《用户协议》和《隐私政策》后登录")
                .setPositiveButton("同意并登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener expects a View, so it is given the dialog's button for the
                        // tapped choice. The cancel button only closes the dialog.
                        listener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Back to the form for another try: no loading, the password cleared. */
    void resetLoginState() {
        // The account field is left as it is, so only the password has to be typed again.
        dismissLoading();
        passwordInput.setText("");
    }

    /**
     * The token must be a window token of this screen. A flags value of 0 hides the keyboard
     * however it was opened.
     */
    void hideKeyboard(IBinder token) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token, 0);
    }

    /** Whether the settings' risk control (a list such as "1,3") includes the check named by status. */
    static boolean checkRiskStatus(Context context, String status) {
        // Null settings, meaning the SDK init has not finished, or an empty list give false. For
        // example, "1,3" splits into 1 and 3, so status "3" matches, while "13" does not; the
        // pieces are not trimmed, so "1, 3" would not match "3".
        XYSettings settings = XYSdkPresenter.getSettings(context);
        return settings != null && !TextUtils.isEmpty(settings.risk_control_status)
                && Arrays.asList(settings.risk_control_status.split(",")).contains(status);
    }
}
