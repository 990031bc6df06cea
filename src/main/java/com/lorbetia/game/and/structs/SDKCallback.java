/*
 * Callback pair where both success and failure carry only a message string.
 */
package com.lorbetia.game.and.structs;

public interface SDKCallback {
    void onSuccess(String message);

    void onFault(String message);
}
