package com.lorbetia.egret.base.structs;

public interface TelnetDelegate {
    /**
     * inner and usePhoneIP are plain flags, and the port arrives as a plain int with no range
     * check.
     */
    void onTelnet(boolean inner,String hostTarget,int hostPort,boolean usePhoneIP);
}
