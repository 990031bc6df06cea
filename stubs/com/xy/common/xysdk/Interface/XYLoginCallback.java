/*
 * Stand-in for the sign-in SDK's login callback (com.xy.common.xysdk.Interface), the type of
 * XYLoginCenter.callback that the game's platform sets: the signed-in user, or a cancel.
 */
package com.xy.common.xysdk.Interface;

import com.xy.common.xysdk.data.XYUserInfo;

public interface XYLoginCallback {
    void onLoginSuccess(XYUserInfo userInfo);

    void onLoginCancel();
}
