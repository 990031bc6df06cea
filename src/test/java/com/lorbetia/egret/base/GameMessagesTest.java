/*
 * Drives the running game screen through the engine's callNative entry and checks what comes back:
 * platform info replies, clipboard and URL commands, reboots, process exit, the preload layer and
 * lifecycle forwarding. Each test starts the game with startGame, then sends JSON messages through
 * send, which waits and picks out the newest reply. Replies and opened intents are read from lists
 * that only grow, so every check compares against the last entry or a count taken before the
 * message. ExitInterceptingRunner turns System.exit into a SecurityException so exit paths can be
 * asserted.
 */
package com.lorbetia.egret.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorbetia.egret.base.structs.GameSettings;
import com.lorbetia.game.and.PlatformBase;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import run.AppTestBase;
import run.ExitInterceptingRunner;

/** The game's callNative messages, the preload layer and the game screen's lifecycle. */
@RunWith(ExitInterceptingRunner.class)
public class GameMessagesTest extends AppTestBase {

    /**
     * Returns null when the game sends no reply within 300 ms of simulated time. If several
     * replies arrive, only the last is parsed, and it must go to onNativeCallback.
     */
    private JSONObject send(EgretNativeAndroid engine, String message) {
        // Taking the count before the call is what separates this message's replies from earlier
        // ones in the same growing list.
        int before = engine.sentMessages.size();
        engine.callGame("callNative", message);
        driver.run(300);
        if (engine.sentMessages.size() == before) {
            return null;
        }
        String[] reply = engine.sentMessages.get(engine.sentMessages.size() - 1);
        assertEquals("onNativeCallback", reply[0]);
        return JSON.parseObject(reply[1]);
    }

    private String clipboard() {
        // Assumes a clip has been set; with no primary clip the chain fails instead of returning
        // an empty string.
        ClipboardManager clipboard = (ClipboardManager) driver.current().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private View preloadLayer() {
        android.view.ViewGroup content = driver.current().findViewById(android.R.id.content);
        // The engine view is the content's first child, so any further child is taken as the
        // preload layer; the topmost one is returned, or null when only the engine is there.
        return content.getChildCount() > 1 ? content.getChildAt(content.getChildCount() - 1) : null;
    }

    @Test
    public void initAnswersThePlatformInfo() {
        EgretNativeAndroid engine = startGame();
        JSONObject reply = send(engine, "{\"action\":\"init\"}");
        // The platform info comes back as a JSON string nested inside the reply's message field,
        // so it is parsed a second time.
        assertEquals(1, reply.getIntValue("code"));
        assertEquals("init", reply.getString("action"));
        JSONObject info = JSON.parseObject(reply.getString("message"));
        assertEquals("android", info.getString("os"));
        assertEquals("xy170_android", info.getString("platform_name"));
        assertEquals("170", info.getString("channel"));
        assertEquals("1.0.0", info.getString("version"));
        assertEquals(SDKManager.getInstance().getSettings().getCENTRE_URI(), info.getString("CENTER_URI"));
    }

    @Test
    public void clipboardUrlAndUnknownCommands() {
        EgretNativeAndroid engine = startGame();
        // A direct setClipboard takes a key/value object and sends no reply, while the command
        // form below carries the text in data.
        assertNull(send(engine, "{\"action\":\"setClipboard\",\"message\":\"{\\\"key\\\":\\\"k\\\",\\\"value\\\":\\\"v\\\"}\"}"));
        assertEquals("v", clipboard());
        send(engine, "{\"action\":\"command\",\"message\":\"{\\\"action\\\":\\\"setClipboard\\\",\\\"data\\\":\\\"copied\\\"}\"}");
        assertEquals("copied", clipboard());

        send(engine, "{\"action\":\"command\",\"message\":\"{\\\"action\\\":\\\"openURL\\\",\\\"data\\\":\\\"http://127.0.0.1/news\\\"}\"}");
        Intent view = driver.externalIntents.get(driver.externalIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/news", view.getDataString());

        final List<String> commands = new ArrayList<>();
        // Command actions the app does not handle itself go to the platform's command(cmd, data),
        // here captured as "share:x".
        SDKManager.getInstance().setPlatform(new PlatformBase() {
            @Override
            public void command(String cmd, String data) {
                commands.add(cmd + ":" + data);
            }
        });
        send(engine, "{\"action\":\"command\",\"message\":\"{\\\"action\\\":\\\"share\\\",\\\"data\\\":\\\"x\\\"}\"}");
        assertEquals("[share:x]", commands.toString());
    }

    @Test
    public void rebootRebuildsTheEngineInViewModeAndRestartsInActivityMode() {
        EgretNativeAndroid engine = startGame();
        MainActivity game = (MainActivity) driver.current();
        send(engine, "{\"action\":\"reboot\"}");
        // In view mode a reboot replaces the engine object but keeps the same activity, and the
        // new engine loads from GAME_URL.
        driver.runUntil(() -> EgretNativeAndroid.current != engine, 2_000);
        assertEquals(SDKManager.getInstance().getSettings().getGAME_URL(), EgretNativeAndroid.current.config.preloadPath);
        assertEquals(game, driver.current());

        SDKManager.getInstance().getSettings().setRebootMode(GameSettings.RebootMode.Activity);
        // The reboot must go to the current engine; the first one has been replaced.
        send(EgretNativeAndroid.current, "{\"action\":\"reboot\"}");
        assertTrue(game.isFinishing());
        assertNotSame(game, driver.current());
        assertTrue(driver.current() instanceof MainActivity);
    }

    @Test
    public void exitGameExitsTheEngineThenTheProcess() {
        EgretNativeAndroid engine = startGame();
        try {
            // callGame is used directly instead of send, because the exit throws before send could
            // run the looper.
            engine.callGame("callNative", "{\"action\":\"exitGame\"}");
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("System.exit(0)", e.getMessage());
        }
        // The engine is marked exited before System.exit is reached.
        assertTrue(engine.exited);
    }

    @Test
    public void preloadLayerShowsProgressAndHidesOnLoginOrBuiltinResource() {
        EgretNativeAndroid engine = startGame();
        assertTrue(preloadLayer() != null);
        send(engine, "{\"action\":\"command\",\"message\":\"{\\\"action\\\":\\\"loadBuiltinResource\\\"}\"}");
        assertNull(preloadLayer());

        // With the preload UI enabled, a reboot brings up a layer that has a progress bar.
        SDKManager.getInstance().getSettings().setEnablePreloadUI(true);
        send(EgretNativeAndroid.current, "{\"action\":\"reboot\"}");
        driver.run(300);
        ProgressBar bar = preloadLayer().findViewById(R.id.pb_down);
        send(EgretNativeAndroid.current, "{\"action\":\"command\",\"message\":\"{\\\"action\\\":\\\"reportProgress\\\",\\\"data\\\":\\\"[0,37,120]\\\"}\"}");
        // The data [0,37,120] moves the bar to 30, and the two-element [50,100] leaves it
        // unchanged.
        assertEquals(30, bar.getProgress());
        send(EgretNativeAndroid.current, "{\"action\":\"command\",\"message\":\"{\\\"action\\\":\\\"reportProgress\\\",\\\"data\\\":\\\"[50,100]\\\"}\"}");
        assertEquals(30, bar.getProgress());

        SDKManager.getInstance().sendNotification(com.lorbetia.egret.base.structs.EgretMessage.ActionName.Login, null);
        driver.run(100);
        // Login hides the layer with a delay: it is still there after 100 ms and gone by 300 ms.
        assertTrue(preloadLayer() != null);
        driver.run(200);
        assertNull(preloadLayer());
    }

    @Test
    public void lifecycleReachesThePlatformAndPausesTheEngine() {
        final List<String> calls = new ArrayList<>();
        EgretNativeAndroid engine = startGame();
        SDKManager.getInstance().setPlatform(new PlatformBase() {
            @Override
            public void onPause(android.app.Activity context) {
                calls.add("pause");
            }

            @Override
            public void onResume(android.app.Activity context) {
                calls.add("resume");
            }

            @Override
            public void onRestart(android.app.Activity context) {
                calls.add("restart");
            }
        });
        // Pausing the activity stops the engine and calls the platform's onPause.
        driver.controller().pause();
        assertFalse(engine.running);
        driver.controller().stop().restart();
        assertTrue(engine.running);
        driver.controller().start().resume();
        // Only the three overridden callbacks are recorded, so stop and start add nothing to the
        // list.
        assertEquals("[pause, restart, resume]", calls.toString());

        ((com.lorbetia.egret.base.EgretNativeAndroid) engine).setIgnorePause(true);
        // With ignore-pause set, the same pause leaves the engine running.
        driver.controller().pause();
        assertTrue(engine.running);
    }
}
