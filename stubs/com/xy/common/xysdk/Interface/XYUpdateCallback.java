/*
 * Stand-in for the sign-in SDK's XYUpdateCallback (com.xy.common.xysdk.Interface): whether the
 * SDK has an update to install.
 */
package com.xy.common.xysdk.Interface;

public interface XYUpdateCallback {
    void onUpdateStatus(boolean status);
}
