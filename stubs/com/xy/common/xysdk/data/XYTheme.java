/*
 * Stand-in for the sign-in SDK's XYTheme (com.xy.common.xysdk.data): the default theme's sizes
 * (dp, text in sp) and colours.
 */
package com.xy.common.xysdk.data;

public class XYTheme {
    public static final int UIWidth = 320;
    public static final int UIHeight = 280;
    public static final int UIRadius = 8;
    public static final int systemWidth = 300;
    public static final int systemHeight = 180;
    public static final int bigdialogbackgroundColorWidth = 340;
    public static final int bigdialogbackgroundColorHeight = 300;
    public static final int littledialogbackgroundColorWidth = 300;
    public static final int littledialogbackgroundColorHeight = 240;
    public static final int buttonWidth = 260;
    public static final int buttonHeight = 40;
    public static final int buttonRadius = 20;
    public static final int buttonSize = 15;
    public static final int loginTipSize = 16;
    public static final int giftSize = 12;
    public static final String mainColor = "#FF7A00";
    public static final String highlightColor = "#FF7A00";
    public static final String buttonColor = "#FFFFFF";
    public static final String backgroundColor = "#FFFFFF";
    public static final String primaryColor = "#333333";
    public static final String secondaryColor = "#666666";
    public static final String supportColor = "#999999";
    public static final String transparent = "#00000000";
}
