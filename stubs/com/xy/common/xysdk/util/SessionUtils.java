/*
 * Stand-in for the sign-in SDK's SessionUtils (com.xy.common.xysdk.util): the stand-in has no
 * session rule that stops a login.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

public class SessionUtils {

    public static boolean shouldInterceptLogin(Context context, boolean flag) {
        return false;
    }
}
