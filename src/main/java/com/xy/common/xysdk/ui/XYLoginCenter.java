package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xy.common.xysdk.Interface.XYLoginCallback;
import com.xy.common.xysdk.bean.XY_HistoryInfo;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.HistoryStore;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a login ends: the reports to the sign-in service, the account saved for the
 * change-account screen, the SDK's screens closed and the game's platform told.
 */
public class XYLoginCenter {
    private static final String TAG = "XYLoginCenter";
    private static XYLoginCenter instance;
    /** Set by the game's platform before it opens the sign-in screens. */
    public static XYLoginCallback callback;
    /** The SDK's screens that are open; a login's success closes them all. */
    final List<Activity> screens = new ArrayList<>();

    public static XYLoginCenter instance() {
        if (instance == null) {
            instance = new XYLoginCenter();
        }
        return instance;
    }

    public void sendRegReport(Context context, XYUserInfo userInfo, String event) {
        report(context, userInfo, event);
    }

    public void sendLoginReport(Context context, XYUserInfo userInfo) {
        report(context, userInfo, "login");
    }

    private void report(Context context, XYUserInfo userInfo, final String event) {
        Soul.loopGet(StringUtils.AESencryption(context,
                new StringBuilder().append("&uid=" + userInfo.id).append("&token=" + userInfo.token),
                "https://api.sdkhost.example/sdkv3/report/" + event))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d(TAG, event + " report: " + response.body());
                    }
                });
    }

    /**
     * Saves the account (its password too when it has one) as the newest on this device, closes
     * the SDK's screens and gives the user to the callback.
     */
    public void handleLoginSuccess(Activity activity, XYUserInfo userInfo) {
        Log.d(TAG, "handleLoginSuccess " + userInfo.account);
        XY_HistoryInfo info = new XY_HistoryInfo();
        info.setPhone(userInfo.account);
        info.setPassword(userInfo.password == null ? "" : userInfo.password);
        info.setTime(System.currentTimeMillis());
        info.setUid(userInfo.id);
        info.setToken(userInfo.token);
        info.setType(userInfo.type);
        info.setIs_share_token("0");
        new HistoryStore(activity).save(info);
        for (Activity screen : new ArrayList<>(screens)) {
            screen.finish();
        }
        if (callback != null) {
            callback.onLoginSuccess(userInfo);
        }
    }
}
