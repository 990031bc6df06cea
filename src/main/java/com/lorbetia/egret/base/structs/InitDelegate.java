/*
 * Callback pair for a start step: onSuccess, or onFault with no details.
 */
package com.lorbetia.egret.base.structs;

public interface InitDelegate {
    // 启动流程代理
    void onSuccess();
    void onFault();
}
