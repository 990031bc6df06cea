/*
 * Stand-in for the sign-in SDK's DensityUtil (com.xy.common.xysdk.util).
 */
package com.xy.common.xysdk.util;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
