/*
 * Runs the whole hot-update path against a local server that serves the center and the CDN: packs
 * are listed, downloaded, resumed, unzipped, recorded, retried or refused, and the game then
 * starts on the files they leave. Packs come from pack(), and the server's request log is the
 * evidence for how many downloads and which Range headers were sent. Label texts are gathered over
 * a run by texts and watch and read once the run ends. Tests that restart the app reset the
 * singletons and build a new driver so the second launch starts from stored state alone.
 */
package com.lorbetia.egret.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;

import com.lorbetia.game.and.SplashActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import com.xy.common.xysdk.ui.XYSdkPresenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import run.AppDriver;
import run.UpdateTestBase;
import standin.StandInServer;

public class HotUpdateTest extends UpdateTestBase {

    /**
     * Counts plain and ranged requests alike, since both start with the same method and path.
     */
    private long downloads(String version) {
        return server.requests.stream().filter(r -> r.startsWith("GET /cdn/" + version + ".zip")).count();
    }

    @Test
    public void newerPacksAreDownloadedUnzippedAndRecordedThenTheGameStartsOnThem() throws Exception {
        // The first pack holds main.js and a resource file; the second replaces main.js only.
        byte[] first = pack("1.0.1", "main.js", "one", "resource/a.json", "{}");
        pack("1.0.2", "main.js", "two");
        List<String> messages = texts(R.id.lab_msg);
        List<String> progress = texts(R.id.lab_progress);
        List<String> versions = texts(R.id.lab_version);
        launchToUpdate();
        driver.runToGame();

        // Packs are fetched oldest first and numbered out of the total found.
        assertTrue(messages.indexOf(string(R.string.update_text_downloading, 1, 2, "1.0.1"))
                < messages.indexOf(string(R.string.update_text_downloading, 2, 2, "1.0.2")));
        assertTrue(progress.contains(first.length + " B / " + first.length + " B"));
        assertTrue(progress.contains(string(R.string.show_unzip_progress, 100)));
        assertEquals(Arrays.asList(string(R.string.version_text_local, "1.0.1"), string(R.string.version_text_local, "1.0.2")),
                versions.subList(versions.size() - 2, versions.size()));
        String preloadPath = EgretNativeAndroid.current.config.preloadPath;
        assertEquals(SDKManager.getInstance().getSettings().getPRELOAD_PATH(), preloadPath);
        // Both packs unzip into one game folder: the later main.js overwrites the earlier one,
        // while the earlier pack's resource file stays.
        assertEquals("two", read(new File(gameDir(), "main.js")));
        assertEquals("{}", read(new File(gameDir(), "resource/a.json")));

        // A second start finds nothing newer than the recorded version.
        AppDriver.resetSingletons();
        driver = new AppDriver();
        driver.launch(SplashActivity.class);
        driver.runToGame();
        // With nothing newer on the server, the update screen is never shown, and the recorded
        // version and preload path are unchanged.
        assertFalse(driver.shown.stream().anyMatch(a -> a instanceof LaunchActivity));
        assertEquals("1.0.2", SDKManager.getInstance().getSettings().getVersionName());
        assertEquals(preloadPath, EgretNativeAndroid.current.config.preloadPath);
    }

    @Test
    public void halfDownloadedPackIsResumedWithRange() throws Exception {
        byte[] zip = pack("1.0.1", "main.js", "resumed");
        // Half of the zip is written to where the download goes before the update starts, so the
        // app finds a partial file.
        onUpdateScreen(activity -> write(new File(gameDir(), "1.0.1.zip"), Arrays.copyOf(zip, zip.length / 2)));
        launchToUpdate();
        driver.runToGame();

        // The partial file's length becomes the Range start, and only that one request is made.
        assertTrue(server.requests.contains("GET /cdn/1.0.1.zip Range: bytes=" + zip.length / 2 + "-"));
        assertEquals(1, downloads("1.0.1"));
        assertEquals("resumed", read(new File(gameDir(), "main.js")));
    }

    @Test
    public void halfDownloadedPackIsWrittenAnewWhenTheCdnSendsItWhole() throws Exception {
        StringBuilder script = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            // Builds 200 lines of varying numbers, for example i = 2 gives 15838 % 1000 = 838.
            script.append("line ").append(i * 7919 % 1000).append('\n');
        }
        byte[] zip = pack("1.0.1", "main.js", script.toString());
        // The server then answers a Range request with the whole file.
        server.ignoreRange = true;
        onUpdateScreen(activity -> write(new File(gameDir(), "1.0.1.zip"), Arrays.copyOf(zip, zip.length / 2)));
        launchToUpdate();
        driver.runToGame();

        // The answer is 200, not 206: the pack is written from its start, not after the half.
        assertEquals(1, downloads("1.0.1"));
        assertEquals(script.toString(), read(new File(gameDir(), "main.js")));
    }

    @Test
    public void missingPackIsTriedFourTimesAndBrokenZipEndsInUnzipFailed() throws Exception {
        pack("1.0.1", "main.js", "gone");
        // Listed by the center, then gone from the CDN before the download starts.
        watch(R.id.lab_msg, text -> {
            if (text.endsWith("1.0.1")) {
                new File(server.packs, "1.0.1.zip").delete();
            }
        });
        launchToUpdate();
        driver.runUntil(() -> text(R.id.lab_msg).equals(string(R.string.update_text_download_failed)), 10_000);
        // One first try and three retries.
        assertEquals(4, downloads("1.0.1"));

        AppDriver.resetSingletons();
        driver = new AppDriver();
        byte[] zip = pack("1.0.2", "main.js", "broken");
        // The byte right after the 30-byte local file header and the entry name is where main.js's
        // compressed data starts.
        zip[30 + "main.js".length()] = (byte) 0xFF; // a deflate block of the reserved type
        write(new File(server.packs, "1.0.2.zip"), zip);
        launchToUpdate();
        driver.runUntil(() -> text(R.id.lab_msg).equals(string(R.string.update_text_unzip_failed)), 10_000);
        // Each failed unzip downloads the pack again, three times.
        assertEquals(4, downloads("1.0.2"));
    }

    @Test
    public void clientBelowTheMinimumAppVersionIsSentToTheAppStore() {
        // Above the installed 1.0.0, so the center asks for an app upgrade instead of packs.
        server.minAppVersion = "2.0.0";
        launchToUpdate();
        driver.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.run(100);

        Intent intent = driver.externalIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The positive button opens the app download address through a VIEW intent.
        assertEquals(server.base + "/app/latest.apk", intent.getDataString());
    }

    @Test
    public void centerDownIsRetriedEachSecondUntilItIsUp() throws Exception {
        List<String> messages = texts(R.id.lab_msg);
        List<Long> tries = new ArrayList<>();
        watch(R.id.lab_msg, text -> {
            if (text.equals(string(R.string.connect_center_connecting))) {
                // Each connecting message marks a new try, stamped with the simulated clock.
                tries.add(SystemClock.uptimeMillis());
            }
        });
        driver.launch(com.lorbetia.game.and.SplashActivity.class);
        // Waits for the SDK's settings so the server is stopped only after sign-in has been
        // answered and before the center is reached.
        driver.runUntil(() -> XYSdkPresenter.getSettings(driver.current()) != null, 20_000);
        // The sign-in service has answered the SDK's init; the center then is down.
        server.stop();
        driver.runUntil(() -> tries.size() == 3, 10_000);
        assertTrue(messages.contains(string(R.string.connect_center_error)));
        for (int i = 1; i < tries.size(); i++) {
            long gap = tries.get(i) - tries.get(i - 1);
            // Retries come after a pause of at least one second and less than 1.5 seconds.
            assertTrue("tried again after " + gap + " ms", gap >= 1000 && gap < 1500);
        }

        // With the server back, the next retry gets through and the game starts.
        server = StandInServer.start();
        driver.runToGame();
    }
}
