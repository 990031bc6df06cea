/*
 * Stand-in for the sign-in SDK's ResourceUtils (com.xy.common.xysdk.util): a resource of the app
 * by type and name. getId and getResId are the same thing under two versions' names.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

public class ResourceUtils {

    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResId(Context context, String type, String name) {
        return getId(context, type, name);
    }
}
