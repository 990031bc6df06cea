/*
 * Covers the storage permission dialog shown before a hot update: agreeing requests the permission
 * and, once it is granted, the update downloads the pack; denying shows a failure message and
 * tips; rejecting the dialog ends the process. The runner turns System.exit into a
 * SecurityException.
 */
package com.lorbetia.egret.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import run.AppDriver;
import run.ExitInterceptingRunner;
import run.UpdateTestBase;

@RunWith(ExitInterceptingRunner.class)
public class PermissionDialogTest extends UpdateTestBase {
    /**
     * The one permission that the dialog's positive button asks for.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void askFirst() throws Exception {
        // A newer pack exists, so the app goes on to the update and the dialog.
        pack("1.0.1", "main.js", "granted");
    }

    /** Starts the app with showPermissionDialog set and waits for the dialog. */
    private Dialog launchToDialog() {
        SDKManager.getInstance().getSettings().setShowPermissionDialog(true);
        launchToUpdate();
        driver.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10_000);
        return ShadowDialog.getLatestDialog();
    }

    private void answer(int result) {
        // Robolectric does not answer permission requests, so the result is handed to the activity
        // directly, under the same request code 2000 that the app uses.
        driver.current().onRequestPermissionsResult(2000, STORAGE, new int[]{result});
    }

    @Test
    public void agreeAsksForStorageAndOnceGrantedTheUpdateRuns() throws Exception {
        Dialog dialog = launchToDialog();
        // The screen text ends with the dialog's title, message and both button labels.
        assertTrue(driver.screen().endsWith("{dialog: | " + string(R.string.permission_dialog_title) + " | "
                + string(R.string.permission_dialog_message) + " | 拒绝 | 同意 }"));
        dialog.findViewById(R.id.dialog_positive).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(driver.current()).getLastRequestedPermission();
        assertEquals(2000, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertFalse(dialog.isShowing());
        // Granting in the shadow application makes later permission checks pass as well.
        shadowOf(driver.current().getApplication()).grantPermissions(STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        driver.runToGame();
        assertEquals("granted", read(new File(gameDir(), "main.js")));
    }

    @Test
    public void deniedShowsTheTipsAndRejectExitsTheApp() {
        launchToDialog().findViewById(R.id.dialog_positive).performClick();
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(string(R.string.update_text_failed), text(R.id.lab_msg));
        assertEquals(View.VISIBLE, driver.current().findViewById(R.id.lab_tips).getVisibility());

        // A fresh start is needed so the dialog shows again.
        AppDriver.resetSingletons();
        driver = new AppDriver();
        try {
            launchToDialog().findViewById(R.id.dialog_negative).performClick();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("System.exit(0)", e.getMessage());
        }
    }
}
