/*
 * Wraps Android's empty check so that "null" text in any case, such as "NULL", also counts as
 * empty.
 */
package com.lorbetia.egret.base.helper;

import android.text.TextUtils;

public class StringHelper {

    // 检测String是否为空，字符串"null"也视为空
    public static boolean isEmpty(String val) {
        return TextUtils.isEmpty(val) || "null".equalsIgnoreCase(val);
    }
}
