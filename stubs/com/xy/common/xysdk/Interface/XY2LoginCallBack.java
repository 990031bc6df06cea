/*
 * Stand-in for the sign-in SDK's XY2LoginCallBack (com.xy.common.xysdk.Interface): the outcome of
 * the verification step.
 */
package com.xy.common.xysdk.Interface;

public interface XY2LoginCallBack {
    void success(String msg);

    void fail();
}
