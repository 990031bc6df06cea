/*
 * Deletes a file or a whole directory tree depth first, and turns a byte count into a SizeDesc
 * holding a 1024-based unit index and formatted text such as "1.5 MB".
 */
package com.lorbetia.egret.base.helper;

import com.lorbetia.egret.base.structs.SizeDesc;

import java.io.File;
import java.text.DecimalFormat;

public class FileHelper {

    /**
     * Children go before their directory, which can only be removed once empty; a null listFiles
     * result skips straight to deleting the directory itself.
     */
    public static void deleteDirectory(File file){
        if (file.isFile()) {
            file.delete();
            return;
        }

        File[] files = file.listFiles();
        if (files != null) {
            for (File item : files) {
                if (item.isFile()) {
                    item.delete();
                } else {
                    deleteDirectory(item);
                }
            }
        }

        file.delete();
    }

    public static SizeDesc readableFileSize(long size) {
        return readableFileSize(size, -1);
    }

    /**
     * sizeDigit is the unit index (0 = B up to 4 = TB), and -1 picks it from the size. A size of
     * zero or less returns the default "0" description.
     */
    public static SizeDesc readableFileSize(long size, int sizeDigit) {
        SizeDesc result = new SizeDesc();
        if(size <= 0) return result;

        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = sizeDigit;
        if(sizeDigit == -1){
            // Truncated log base 1024: 1,572,864 bytes gives about 2.06, so index 2, and 1,572,864
            // / 1024² prints as "1.5 MB".
            digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        }
        if(digitGroups > 4){
            digitGroups = 4;
        }
        result.setSizeDigit(digitGroups);
        // The pattern groups thousands and keeps at most two decimals, so a forced index 0 on
        // 1,500,000 bytes gives "1,500,000 B".
        result.setSizeString(new DecimalFormat("#,###.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups]);
        return result;
    }
}
