/*
 * Stand-in for the sign-in SDK's DialogUtils (com.xy.common.xysdk.util): fits a shown dialog's
 * window to the screen, 90 % of its width.
 */
package com.xy.common.xysdk.util;

import android.app.Dialog;
import android.view.ViewGroup;

public class DialogUtils {

    public static void adjustWindow(Dialog dialog) {
        int width = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout(width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
