package com.lorbetia.egret.base.structs;

public interface PreloadProgressDelegate {
    /**
     * All values are int, so counts beyond Integer.MAX_VALUE cannot be reported.
     */
    void onProgress(int progress, int current, int totals);
}
