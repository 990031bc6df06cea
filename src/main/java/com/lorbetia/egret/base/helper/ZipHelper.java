/*
 * Starts a new UnZiper thread and returns at once; results reach the listener from that thread.
 */
package com.lorbetia.egret.base.helper;

import com.lorbetia.egret.base.structs.ZipListener;

public class ZipHelper {
    // 释放Zip包
    public static void unZipFile(final String zipPath, final String savePath, final ZipListener listener){
        new UnZiper(zipPath, savePath, listener).start();
    }
}
