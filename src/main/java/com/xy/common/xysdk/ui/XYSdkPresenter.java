package com.xy.common.xysdk.ui;

import android.content.Context;

import com.xy.common.xysdk.data.XYSettings;
import com.xy.common.xysdk.data.XYUserInfo;

/**
 * The SDK's shared state: the signed-in user, whether the activeSecond report went out, and the
 * settings that the SDK init fetched.
 */
public class XYSdkPresenter {
    public static XYUserInfo userInfo;
    static boolean activeSecondSent;
    static boolean isRequestImeiPermission;
    /** Set by the SDK init; null until then. */
    public static XYSettings settings;

    public static XYSettings getSettings(Context context) {
        return settings;
    }
}
