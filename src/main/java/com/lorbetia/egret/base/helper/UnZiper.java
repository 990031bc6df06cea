/*
 * Extracts a zip archive on its own thread and reports to a ZipListener: onStart, then onProgress
 * with rising whole percentages, then onComplete. Progress is measured against the sum of the
 * entries' uncompressed sizes, read up front by opening the archive a second time as a ZipFile,
 * and counted as bytes stream out of a ZipInputStream. Each entry is written to savePath plus its
 * name. An exception ends the run with onComplete(false), and the finally block closes whichever
 * streams are still set.
 */
package com.lorbetia.egret.base.helper;

import android.util.Log;

import com.lorbetia.egret.base.structs.ZipListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnZiper extends Thread {
    String zipPath;
    String savePath;
    ZipListener listener;
    private static final String TAG = "UnZiper";
    /**
     * Highest percentage already sent; held per instance so that onProgress fires only when the
     * value grows.
     */
    int lastProgress = 0;

    public UnZiper(String zipPath, String savePath, ZipListener listener){
        this.zipPath = zipPath;
        this.savePath = savePath;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        ZipInputStream zipInputStream = null;
        FileOutputStream fos = null;
        try {
            listener.onStart();

            long countSize = 0;
            // Denominator for the percentages worked out in the copy loop below.
            long total = getZipTrueSize(zipPath);
            Log.d(TAG,"zipPath=>文件的大小:" + total);
            // Resolved once so each entry's canonical path can be compared with it. savePath is
            // joined by plain concatenation, so it must end with a separator. The separator is
            // kept on the resolved path too, or a sibling such as "game2" would pass for "game".
            String canonicalSavePath = new File(savePath).getCanonicalPath() + File.separator;
            zipInputStream = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry zipEntry;
            // Each getNextEntry call positions the stream at the start of that entry's data.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                //既zip包内的单个文件，也就是索引
                String zipEntryName = zipEntry.getName();
                Log.d(TAG, "Entity:" + savePath + zipEntryName);
                // 跳过会解压到目标目录之外的条目
                if (!new File(savePath + zipEntryName).getCanonicalPath().startsWith(canonicalSavePath)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    // Directory entries end in a slash, which is cut off, so "assets/img/" becomes
                    // folder "assets/img"; mkdirs also creates any missing parents.
                    String name = zipEntryName.substring(0, zipEntryName.length() - 1);
                    File folder = new File(savePath+name);
                    folder.mkdirs();
                    continue;
                }
                //既索引对应的磁盘文件
                File entryFile = new File(savePath + zipEntryName);
                // Parents are created here as well, because a file entry can appear without a
                // separate directory entry before it.
                File fileParentDir = new File(Objects.requireNonNull(entryFile.getParent()));
                if (!fileParentDir.exists()) {
                    fileParentDir.mkdirs();
                }
                // Opening the stream truncates an existing file, so an entry overwrites any
                // earlier file with the same name.
                fos = new FileOutputStream(entryFile);
                int readLen;
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the current entry, not of the archive, so this
                // loop copies one entry.
                while ((readLen = zipInputStream.read(buffer)) != -1) {
                    countSize += readLen;
                    // Multiplies before dividing, in long: with total 2,000,000 and 500,000 bytes
                    // written, 100 * 500000 / 2000000 gives 25.
                    int progress = (int)(100 * countSize / total);
                    updateProgress(progress, listener);
                    fos.write(buffer, 0, readLen);
                    fos.flush();
                }
                // Closed per entry; the finally block only sees the last stream opened, and
                // closing a FileOutputStream again has no effect.
                fos.close();
            }
            listener.onComplete(true);
            zipInputStream.close();
        }catch (Exception e){
            Log.d(TAG,e.toString());
            listener.onComplete(false);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
            } catch (IOException e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * Drops repeated or lower values, since several 1 KB reads often map to the same whole
     * percent.
     */
    private void updateProgress(int progress, ZipListener listener){
        if(progress>lastProgress) {
            lastProgress = progress;
            listener.onProgress(progress);
        }
    }

    // 获取Zip格式的压缩文件真实大小
    public long getZipTrueSize(String zipPath) {
        // Adds up each entry's declared size through ZipFile; on IOException the trace is printed
        // and the sum so far is returned, 0 if the file cannot be opened.
        long size = 0;
        try (ZipFile f = new ZipFile(zipPath) ) {
            for ( Enumeration<? extends ZipEntry> e = f.entries(); e.hasMoreElements(); ) {
                size += e.nextElement().getSize();
            }
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
        return size;
    }
}
