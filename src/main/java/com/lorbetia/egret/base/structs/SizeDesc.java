/*
 * Output of FileHelper.readableFileSize: text such as "1.5 MB" and the unit index used, 0 for B up
 * to 4 for TB; the defaults describe zero bytes.
 */
package com.lorbetia.egret.base.structs;

public class SizeDesc {
    // 文件大小的描述类
    private String sizeString = "0";
    private int sizeDigit = 0;

    public String getSizeString() {
        return sizeString;
    }

    public void setSizeString(String sizeString) {
        this.sizeString = sizeString;
    }

    public int getSizeDigit() {
        return sizeDigit;
    }

    public void setSizeDigit(int sizeDigit) {
        this.sizeDigit = sizeDigit;
    }
}
