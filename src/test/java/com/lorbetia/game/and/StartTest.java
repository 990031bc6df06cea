/*
 * Checks three things about startup: the launch path from SuperSplashActivity through
 * SplashActivity to the game screen, what that path fetched and handed to the engine, and that a
 * failed SDK init keeps the splash up with its error toast. A last test checks the sample size the
 * splash picks for its image.
 */
package com.lorbetia.game.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.lorbetia.egret.base.SDKManager;
import com.xy.common.xysdk.ui.XYSdkPresenter;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import run.AppTestBase;

public class StartTest extends AppTestBase {

    @Test
    public void launcherGoesThroughSplashAndTheCenterToTheGameScreen() {
        driver.launch(SuperSplashActivity.class);
        driver.runToGame();

        // shown.get(1) is the second screen shown, so the launcher must hand off straight to
        // SplashActivity.
        assertTrue(driver.shown.get(1) instanceof SplashActivity);
        // The splash's early init fetched the sign-in SDK's settings before the center was asked.
        assertNotNull(XYSdkPresenter.getSettings(driver.current()));
        // The settings come from a POST to /jsonrpc on the test server.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /jsonrpc")));
        assertEquals(server.base + "/cdn/", SDKManager.getInstance().getSettings().getCDN_URL());
        assertEquals("http://127.0.0.1:18417/game/index.html", EgretNativeAndroid.current.gameUrl);
        // Nothing was updated, so the engine gets no preload path.
        assertNull(EgretNativeAndroid.current.config.preloadPath);
        assertTrue(EgretNativeAndroid.current.externalInterfaces.containsKey("callNative"));
    }

    @Test
    public void aFailedSdkInitKeepsTheSplashWithItsToast() {
        // The server is stopped before launch so that every request fails and init cannot succeed.
        server.stop();
        driver.launch(SuperSplashActivity.class);
        String error = driver.current().getString(com.lorbetia.egret.base.R.string.sdk_init_error);
        driver.runUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 20_000);
        // The extra second shows that the splash stays in front after the toast instead of moving
        // on.
        driver.run(1000);
        assertTrue(driver.current() instanceof SplashActivity);
    }

    @Test
    public void splashImageIsSampledOnItsShorterSide() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // A 4000×3000 image asked for at 1080×1920 is expected to be halved, while 1000×1500 is
        // kept at full size.
        assertEquals(2, com.lorbetia.egret.base.SplashActivity.calculateInSampleSize(options, 1080, 1920));
        options.outWidth = 1000;
        options.outHeight = 1500;
        assertEquals(1, com.lorbetia.egret.base.SplashActivity.calculateInSampleSize(options, 1080, 1920));
    }
}
