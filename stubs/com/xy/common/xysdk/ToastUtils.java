/*
 * Stand-in for the sign-in SDK's ToastUtils (com.xy.common.xysdk): a toast, long for type 2.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String msg, int type) {
        Toast.makeText(context, msg, type == 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
