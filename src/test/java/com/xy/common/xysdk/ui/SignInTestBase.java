package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.Interface.XYLoginCallback;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.ResourceUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import run.AppTestBase;

/** The sign-in screens' tests: their views by name, taps, and what the game's platform hears. */
abstract class SignInTestBase extends AppTestBase {
    /** Each user that logged in, and "cancel" for each cancel, as the platform hears them. */
    final List<Object> told = new ArrayList<>();

    @Before
    public void listen() {
        XYLoginCenter.callback = new XYLoginCallback() {
            @Override
            public void onLoginSuccess(XYUserInfo userInfo) {
                told.add(userInfo);
            }

            @Override
            public void onLoginCancel() {
                told.add("cancel");
            }
        };
    }

    View view(String id) {
        Activity activity = driver.current();
        return activity.findViewById(ResourceUtils.getId(activity, "id", id));
    }

    String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps the view a while after the tap before, as a person would. */
    void tap(String id) {
        driver.run(600);
        view(id).performClick();
        driver.run(100);
    }

    /** The dialog shown last, once no loading dialog is in front of it. */
    AlertDialog dialog() {
        driver.runUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing(), 5000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses one of the dialog's buttons (BUTTON_POSITIVE, ...). */
    void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        driver.run(100);
    }

    void waitForToast(String text) {
        driver.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    XYUserInfo loggedIn() {
        driver.runUntil(() -> !told.isEmpty(), 5000);
        return (XYUserInfo) told.get(0);
    }

    boolean requested(String path) {
        return server.requests.stream().anyMatch(r -> r.startsWith("GET " + path + "?"));
    }
}
