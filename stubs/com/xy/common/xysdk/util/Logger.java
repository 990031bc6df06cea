/*
 * Stand-in for the sign-in SDK's Logger (com.xy.common.xysdk.util).
 */
package com.xy.common.xysdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "XYSDK";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
