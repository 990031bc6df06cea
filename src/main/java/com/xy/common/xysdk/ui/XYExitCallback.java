package com.xy.common.xysdk.ui;

/**
 * The answer to the exit dialog.
 */
public interface XYExitCallback {
    void onExitSuccess();

    void onExitCancel();
}
