package run;

import android.content.Intent;
import android.view.ViewGroup;

import com.lorbetia.egret.base.MainActivity;
import com.lorbetia.game.and.SuperSplashActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * The start command (see README): starts the stand-in server, launches the app's launcher
 * activity under Robolectric, follows it to the game screen, then delivers the game messages
 * given with -Dmessages (a file, or "-" for standard input) to the game's callNative interface,
 * printing each screen, each PNG it writes and each reply that the game receives.
 * -Dpacks names the folder of hot-update packs to serve, -DminAppVersion the lowest app version
 * that the center accepts without an upgrade.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            String packs = System.getProperty("packs", "");
            server.packs = packs.isEmpty() ? null : new File(packs).getAbsoluteFile();
            String minAppVersion = System.getProperty("minAppVersion", "");
            server.minAppVersion = minAppVersion.isEmpty() ? null : minAppVersion;

            File shots = new File(System.getProperty("screens", "target/screens")).getAbsoluteFile();
            AppDriver driver = new AppDriver().printing(shots);
            driver.launch(SuperSplashActivity.class);
            driver.runUntil(() -> driver.inGame()
                    || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 120_000);
            driver.run(500);
            if (!(driver.current() instanceof MainActivity)) {
                // An upgrade: the app-store dialog waits for the player.
                System.out.println("the app waits on the dialog");
                return;
            }
            AppDriver.screenshot(driver.current(), new File(shots, "game.png"));
            // After an update, the files that the packs put under the engine's preload path.
            String preloadPath = EgretNativeAndroid.current.config.preloadPath;
            if (preloadPath != null) {
                try (Stream<Path> files = Files.walk(Paths.get(preloadPath))) {
                    files.filter(Files::isRegularFile).forEach(f -> System.out.println("preloaded file: " + f));
                }
            }

            String messages = System.getProperty("messages", "");
            if (!messages.isEmpty()) {
                List<String> lines = messages.equals("-")
                        ? new String(System.in.readAllBytes()).lines().toList()
                        : Files.readAllLines(new File(messages).toPath());
                for (String line : lines) {
                    if (line.isBlank()) {
                        continue;
                    }
                    EgretNativeAndroid engine = EgretNativeAndroid.current;
                    int sent = engine.sentMessages.size();
                    int opened = driver.externalIntents.size();
                    System.out.println("game sends: " + line);
                    engine.callGame("callNative", line);
                    driver.run(1000);
                    for (String[] reply : engine.sentMessages.subList(sent, engine.sentMessages.size())) {
                        System.out.println("game receives " + reply[0] + ": " + reply[1]);
                    }
                    for (Intent intent : driver.externalIntents.subList(opened, driver.externalIntents.size())) {
                        System.out.println("app opens: " + intent.getAction() + " " + intent.getDataString());
                    }
                    ViewGroup content = driver.current().findViewById(android.R.id.content);
                    System.out.println("screen: " + driver.screen()
                            + (content.getChildCount() > 1 ? " [preload layer over the engine]" : ""));
                }
            }
        } finally {
            server.stop();
        }
    }
}
