/*
 * Tests the sign-in screen's account login: the form checks, the agreement prompt, a wrong
 * password, and a successful login. The success must reach the platform callback, call the
 * user-info and login-report endpoints, and save the account to history. A second test covers a
 * risk-controlled account that can log in only with a verification code.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.xy.common.xysdk.data.XYSettings;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.widget.HistoryStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginScreenTest extends SignInTestBase {

    @Test
    public void accountLoginChecksTheFormThenSignsInThroughTheService() {
        // agreementSet "1" makes the agreement required, so the unticked box raises a prompt
        // before login.
        XYSdkPresenter.settings = new XYSettings();
        XYSdkPresenter.settings.agreementSet = "1";
        XYLoginThemeActivity screen = driver.launch(XYLoginThemeActivity.class);

        tap("xy_btn_action_login");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        screen.accountInput.setText("player01");
        tap("xy_btn_action_login");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // The agreement is required and not ticked: confirming its prompt ticks it and logs in.
        screen.passwordInput.setText("wrong999");
        tap("xy_btn_action_login");
        // After the prompt is confirmed, the wrong password is still sent and is answered with a
        // toast.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.agreementCheckBox.isChecked());
        waitForToast("账号或密码错误");

        screen.passwordInput.setText("abc12345");
        tap("xy_btn_action_login");
        XYUserInfo user = loggedIn();

        assertEquals("10001", user.id);
        assertEquals("tk10001f3a9c2", user.token);
        assertEquals("player01", user.account);
        assertTrue(requested("/sdkv3/user/info"));
        assertTrue(requested("/sdkv3/report/login"));
        assertTrue(screen.isFinishing());
        // The account that logged in becomes the first entry in history.
        assertEquals("player01", new HistoryStore(screen).getAll().get(0).getPhone());
    }

    @Test
    public void anAccountUnderRiskControlLogsInOnlyWithItsCode() {
        XYLoginThemeActivity screen = driver.launch(XYLoginThemeActivity.class);
        screen.accountInput.setText("13800138000");
        screen.passwordInput.setText("abc12345");
        tap("xy_btn_action_login");
        enterCode("111111");
        waitForToast("验证码错误");
        // A wrong code clears the password field and tells the platform nothing, so the form has
        // to be filled in again.
        assertEquals("", screen.passwordInput.getText().toString());
        assertTrue(told.isEmpty());

        screen.passwordInput.setText("abc12345");
        tap("xy_btn_action_login");
        enterCode("246810");
        assertEquals("10002", loggedIn().id);
    }

    private void enterCode(String code) {
        // The code field is the first child of the dialog's custom view.
        AlertDialog dialog = dialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(code);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }
}
