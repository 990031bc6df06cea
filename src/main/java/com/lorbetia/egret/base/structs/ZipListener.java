/*
 * Extraction callbacks, run on UnZiper's worker thread rather than the caller's.
 */
package com.lorbetia.egret.base.structs;

public interface ZipListener {
    void onStart();
    void onProgress(int progress);
    void onComplete(boolean success);
}
