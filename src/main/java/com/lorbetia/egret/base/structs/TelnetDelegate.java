package com.lorbetia.egret.base.structs;

public interface TelnetDelegate {
    /**
     * direct: nothing is to be updated, so the game screen can open at once. hadUpdate: the
     * recorded version differs from the installed one.
     */
    void onTelnet(boolean direct,String versionName,int versionCode,boolean hadUpdate);
}
