package com.lorbetia.egret.base.structs;

/**
 * upgrade is a boxed Boolean, so unboxing a null value in a condition throws.
 */
public interface VersionDelegate {
    // 版本更新的代理
    void onSuccess(Boolean upgrade, String[] versionList, int packstate);
    void onFault(int code, String message);
}
