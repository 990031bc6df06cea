/*
 * Compares dotted version strings segment by segment as integers, returning 1, -1 or 0.
 */
package com.lorbetia.egret.base.helper;

public class VersionHelper {

    /**
     * 比较两个版本号，若version1>version2，返回正数；version1<version2，返回负数；相等，返回0。
     * @param version1，版本号1
     * @param version2，版本号2
     * @return 1、-1 或 0
     */
    public static int compareVersion(String version1, String version2) {
        int result = 0;
        if (version1.equals(version2)) return  result;
        String[] v1Array = version1.split("\\.");
        String[] v2Array = version2.split("\\.");
        int v1Len = v1Array.length;
        int v2Len = v2Array.length;
        int minLen = Math.min(v1Len, v2Len);
        int diff = 0;
        int i = 0;
        //循环获取相同个数个相同位数进行比较
        for (i = 0; i < minLen; i++) {
            // Numeric, not textual: "1.10.0" against "1.9.3" gives 1-1=0, then 10-9=1, so the loop
            // stops and 1 is returned. Each segment must parse as an int, or NumberFormatException
            // is thrown.
            diff = Integer.parseInt(v1Array[i]) - Integer.parseInt(v2Array[i]);
            if (diff != 0) {
                break;
            }
        }

        if (diff == 0) {
            //如果相同个数个相同位数都一样，则判断谁的位数多，位数多的为高版本
            for (int j = i; j < v1Array.length; j++) {
                if(Integer.parseInt(v1Array[j]) > 0) return 1;   //version1高
            }

            for (int j = i; j < v2Array.length; j++) {
                if(Integer.parseInt(v2Array[j]) > 0) return -1;   //version2高
            }

            return 0;
        } else {
            result = diff > 0 ? 1 : -1;   //version1高  :  version2高
        }
        return result;
    }
}
