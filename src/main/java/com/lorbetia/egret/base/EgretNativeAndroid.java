/*
 * Wraps the Egret native runtime so that a flag can stop pause() and resume() from reaching the
 * parent class.
 */
package com.lorbetia.egret.base;

import android.app.Activity;

public class EgretNativeAndroid extends org.egret.egretnativeandroid.EgretNativeAndroid {

    /**
     * Starts as false, so pause and resume pass through until it is set.
     */
    private boolean ignorePause = false;

    public EgretNativeAndroid(Activity context) {
        super(context);
    }

    public boolean isIgnorePause() {
        return ignorePause;
    }

    public void setIgnorePause(boolean ignorePause) {
        this.ignorePause = ignorePause;
    }

    @Override
    public void pause() {
        if (!ignorePause) {
            super.pause();
        }
    }

    @Override
    public void resume() {
        if (!ignorePause) {
            super.resume();
        }
    }
}
