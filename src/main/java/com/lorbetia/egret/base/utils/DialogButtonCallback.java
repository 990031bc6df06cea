/*
 * What a tapped custom-dialog button does, given its dialog.
 */
package com.lorbetia.egret.base.utils;

import androidx.appcompat.app.AppCompatDialog;

public interface DialogButtonCallback {
    void onClick(AppCompatDialog dialog);
}
