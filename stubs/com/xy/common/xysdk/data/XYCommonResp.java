/*
 * Stand-in for the sign-in SDK's XYCommonResp (com.xy.common.xysdk.data): the service's answer,
 * errNo "0" with a result, or another errNo with its message.
 */
package com.xy.common.xysdk.data;

public class XYCommonResp<T> {
    public String errNo;
    public String msg;
    public T result;

    public boolean isSuccess() {
        return "0".equals(errNo);
    }
}
