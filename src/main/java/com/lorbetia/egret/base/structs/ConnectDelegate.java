/*
 * Callback pair: onSuccess, or onFault with a numeric code and message.
 */
package com.lorbetia.egret.base.structs;

public interface ConnectDelegate {
    // 启动流程代理
    void onSuccess();
    void onFault(int code, String message);
}
