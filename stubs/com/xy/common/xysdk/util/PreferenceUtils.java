/*
 * Stand-in for the sign-in SDK's PreferenceUtils (com.xy.common.xysdk.util): the device's id,
 * which the SDK sends as its IMEI.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.provider.Settings;

public class PreferenceUtils {

    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
