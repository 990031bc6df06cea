/*
 * Holds a version name and code and whether an update is needed; the no-argument constructor gives
 * 1.0.0, code 1, no update.
 */
package com.lorbetia.egret.base.structs;

public class VersionCheckInfo {
    // 版本检查的数据接口
    public String versionName = "1.0.0"; // 版本名
    public int versionCode = 1; // 版本代码
    public boolean hadUpdate = false; // 是否需要更新

    public VersionCheckInfo() {

    }

    public VersionCheckInfo(String name, int code, boolean update) {
        this.versionName = name;
        this.versionCode = code;
        this.hadUpdate = update;
    }
}
