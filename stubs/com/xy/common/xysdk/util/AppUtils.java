/*
 * Stand-in for the sign-in SDK's AppUtils (com.xy.common.xysdk.util): the app's name, the
 * orientation, the theme in use and the exit dialog.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;

import com.xy.common.xysdk.ui.XYExitCallback;

public class AppUtils {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The stand-in bundles only the default theme, never the game's own. */
    public static boolean useGameTheme(Context context) {
        return false;
    }

    /** 退出 closes the screen that asks, then tells the callback; 取消 only tells it. */
    public static void showExitDialog(final Activity activity, final XYExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                        callback.onExitSuccess();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }
}
