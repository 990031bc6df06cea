/*
 * Stand-in for the Egret native engine (org.egret.egretnativeandroid.EgretNativeAndroid), which
 * is not to be had here. It renders no game: its root view names the game and the preload path
 * it was given. It keeps the interfaces that the app registers and the messages that the app
 * sends to the game, so that a run can play the game's part: call an interface through
 * callGame and read the replies from sentMessages.
 */
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    /** The engine built last, the one that a run talks to. */
    public static EgretNativeAndroid current;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }

    public final Config config = new Config();
    public final Map<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();
    /** Each message sent to the game: {interface name, message}. */
    public final List<String[]> sentMessages = new ArrayList<>();
    public String gameUrl;
    public boolean running;
    public boolean exited;

    private final Activity activity;
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        current = this;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String gameUrl) {
        this.gameUrl = gameUrl;
        rootFrameLayout = new FrameLayout(activity);
        rootFrameLayout.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        TextView label = new TextView(activity);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setText("Egret engine stand-in\n" + gameUrl + "\npreloadPath: " + config.preloadPath);
        rootFrameLayout.addView(label, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        running = true;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        externalInterfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        sentMessages.add(new String[]{name, message});
    }

    /** Plays the game's part: sends a message to the interface that the app registered. */
    public void callGame(String name, String message) {
        externalInterfaces.get(name).callback(message);
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public void exitGame() {
        running = false;
        exited = true;
    }
}
