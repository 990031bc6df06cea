package com.lorbetia.egret.base.structs;

/**
 * hasNewVersion is a boxed Boolean, so unboxing a null value in a condition throws.
 */
public interface VersionDelegate {
    // 版本更新的代理
    void onSuccess(Boolean hasNewVersion, String[] IPArray, int targetPort);
    void onFault(int code, String message);
}
