/*
 * Single callback signalling that login finished, carrying no result.
 */
package com.lorbetia.egret.base.structs;

public interface LoginDelegate {
    void onCompleted();
}
