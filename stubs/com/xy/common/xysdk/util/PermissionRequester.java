/*
 * Stand-in for the sign-in SDK's PermissionRequester (com.xy.common.xysdk.util): success when the
 * permission is held; otherwise it asks the system for it and, not waiting for the answer, fails.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.xy.common.xysdk.Interface.ResultCallback;

public class PermissionRequester {
    private static final PermissionRequester INSTANCE = new PermissionRequester();

    public static PermissionRequester getInstance() {
        return INSTANCE;
    }

    public void request(Activity activity, String permission, int requestCode, ResultCallback callback) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.success(permission);
            return;
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
        callback.fail(requestCode, permission);
    }
}
