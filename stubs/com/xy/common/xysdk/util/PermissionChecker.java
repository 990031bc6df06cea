/*
 * Stand-in for the sign-in SDK's PermissionChecker (com.xy.common.xysdk.util): whether the system
 * lets the app ask for permissions at run time.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.os.Build;

public class PermissionChecker {
    private static final PermissionChecker INSTANCE = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    public boolean canRequest(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
