/*
 * Stand-in for the sign-in SDK's ResultCallback (com.xy.common.xysdk.Interface): the outcome of
 * one of its steps.
 */
package com.xy.common.xysdk.Interface;

public interface ResultCallback {
    void success(String result);

    void fail(int code, String msg);
}
