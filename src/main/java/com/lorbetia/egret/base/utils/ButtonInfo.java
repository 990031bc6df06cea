package com.lorbetia.egret.base.utils;

/**
 * One button of a custom dialog: its label and what a tap on it does.
 */
public class ButtonInfo {
    public final String text;
    public final DialogButtonCallback callback;

    public ButtonInfo(String text, DialogButtonCallback callback) {
        this.text = text;
        this.callback = callback;
    }
}
