package com.lorbetia.egret.base.structs;

public interface PreloadProgressDelegate {
    /**
     * All values are int, so sizes beyond Integer.MAX_VALUE cannot be reported.
     */
    void onProgress(int totalSize, int loadedSize, int itemsize);
}
