/*
 * Tests the update helpers one at a time: the shared progress bar formula, readable file sizes,
 * version comparison, unzipping that keeps entries inside the target, the preload path by update
 * mode and which version counts as current. The progress formula is private, so it is reached by
 * reflection on a bare LaunchActivity with its counters set. The version checks use the real app
 * context and the SDKManager singleton, which is reset first.
 */
package com.lorbetia.egret.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorbetia.egret.base.helper.FileHelper;
import com.lorbetia.egret.base.helper.UnZiper;
import com.lorbetia.egret.base.helper.VersionHelper;
import com.lorbetia.egret.base.structs.GameSettings;
import com.lorbetia.egret.base.structs.VersionCheckInfo;
import com.lorbetia.egret.base.structs.ZipListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import run.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int sharedProgress(int downCount, int downIndex, String step, int progress) throws Exception {
        LaunchActivity activity = new LaunchActivity();
        for (String name : new String[]{"downCount", "downIndex"}) {
            Field field = LaunchActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(activity, name.equals("downCount") ? downCount : downIndex);
        }
        Class stepClass = Class.forName(LaunchActivity.class.getName() + "$UpdateStep");
        Method method = LaunchActivity.class.getDeclaredMethod("getSharedProgress", stepClass, int.class);
        method.setAccessible(true);
        return (int) method.invoke(activity, Enum.valueOf(stepClass, step), progress);
    }

    /**
     * Each of downCount packs gets 100 / downCount points, 80% for the download and 20% for the
     * unzip. Two packs, first, download at 50: 50 × 0.8 × 0.5 = 20; second, unzip at 100: 50 + 40
     * + 10 = 100.
     */
    @Test
    public void sharedProgressGivesEachPackEightTenthsForTheDownloadAndTwoForTheUnzip() throws Exception {
        assertEquals(20, sharedProgress(2, 0, "DOWNLOAD", 50));
        assertEquals(100, sharedProgress(2, 1, "UNZIP", 100));
        // 2.5 per tenth: 45 for the pack before, and 2.5 of the unzip cut to 2.
        assertEquals(47, sharedProgress(4, 1, "UNZIP", 50));
    }

    @Test
    public void fileSizesAreReadableInTheirOwnOrAGivenUnit() {
        // Zero gives a bare "0"; other sizes take the largest unit they reach, so 1536 gives 1.5
        // KB with one decimal digit.
        assertEquals("0", FileHelper.readableFileSize(0).getSizeString());
        assertEquals("512 B", FileHelper.readableFileSize(512).getSizeString());
        assertEquals("1.5 KB", FileHelper.readableFileSize(1536).getSizeString());
        assertEquals(1, FileHelper.readableFileSize(1536).getSizeDigit());
        // The second argument forces the unit, here KB, so 512 bytes become 0.5 KB.
        assertEquals("0.5 KB", FileHelper.readableFileSize(512, 1).getSizeString());
        // TB is the largest unit, and larger numbers are grouped with commas.
        assertEquals("2,048 TB", FileHelper.readableFileSize(2048L << 40).getSizeString());
    }

    @Test
    public void versionsCompareSegmentBySegmentAsNumbers() {
        // Segments are numbers, so 10 beats 9; a missing segment counts as 0, so 1.0.0 equals 1.0
        // and 1.0.1 is above it.
        assertEquals(1, VersionHelper.compareVersion("1.10", "1.9"));
        assertEquals(0, VersionHelper.compareVersion("1.0.0", "1.0"));
        assertEquals(1, VersionHelper.compareVersion("1.0.1", "1.0"));
        assertEquals(-1, VersionHelper.compareVersion("1.0", "1.0.1"));
    }

    @Test
    public void unzipSkipsEntriesThatLeaveTheTargetFolder() throws Exception {
        File zip = tmp.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The second name checks that a sibling folder whose name starts with the target's own
            // name is rejected too.
            for (String name : new String[]{"../outside.txt", "../game2/next.txt", "js/main.js"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        File game = tmp.newFolder("game");
        boolean[] completed = new boolean[1];
        new UnZiper(zip.getPath(), game.getPath() + "/", new ZipListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int p) {
            }

            @Override
            public void onComplete(boolean success) {
                completed[0] = success;
            }
        }).run();

        // Skipped entries do not make the unzip fail.
        assertTrue(completed[0]);
        assertTrue(new File(game, "js/main.js").isFile());
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
        assertFalse(new File(tmp.getRoot(), "game2/next.txt").exists());
    }

    @Test
    public void preloadPathHasAVersionFolderOnlyInVersionDirectoryMode() {
        GameSettings settings = new GameSettings();
        settings.setPRELOAD_PATH("/data/ROH5");
        settings.setVersionCode(3);
        settings.setFileUpdateMode(GameSettings.FileUpdateMode.SAME_DIRECTORY);
        // The path always ends with a slash, and only VERSION_DIRECTORY mode adds the version code
        // as a folder.
        assertEquals("/data/ROH5/", settings.getPRELOAD_PATH());
        settings.setFileUpdateMode(GameSettings.FileUpdateMode.VERSION_DIRECTORY);
        assertEquals("/data/ROH5/3/", settings.getPRELOAD_PATH());
    }

    private static String check(SDKManager sdk, Context context) {
        VersionCheckInfo info = sdk.getCheckVersionInfo(context);
        // Appends " updated" when the check reports an update, so one string shows both fields.
        return info.versionName + (info.hadUpdate ? " updated" : "");
    }

    @Test
    public void checkedVersionIsTheNewerOfInstalledAndRecordedWithSubpackageFix() {
        AppDriver.resetSingletons();
        SDKManager sdk = SDKManager.getInstance();
        Context context = RuntimeEnvironment.getApplication();
        // Installed: 1.0.0, version code 1.
        assertEquals("1.0.0", check(sdk, context));
        sdk.setLocalVersionName(context, "1.0.3");
        assertEquals("1.0.3 updated", check(sdk, context));
        sdk.setLocalVersionName(context, "0.9.0");
        // A recorded version below the installed one leaves 1.0.0 as the name, but the check still
        // reports an update.
        assertEquals("1.0.0 updated", check(sdk, context));

        // A subpackaged build's recorded version counts only for the installed version code.
        sdk.getSettings().SetValue("SUBPACKAGE_VERSION", "2.1.0");
        sdk.setLocalVersionName(context, "2.1.0");
        sdk.setLocalVersionCode(context, 5);
        // The recorded 2.1.0 is ignored because its version code 5 is not the installed code 1,
        // and no update is reported.
        assertEquals("1.0.0", check(sdk, context));
        sdk.setLocalVersionCode(context, 1);
        assertEquals("2.1.0 updated", check(sdk, context));
    }
}
