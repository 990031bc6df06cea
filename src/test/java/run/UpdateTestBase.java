package run;

import android.app.Activity;
import android.app.Application;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.lorbetia.egret.base.LaunchActivity;
import com.lorbetia.egret.base.SDKManager;
import com.lorbetia.game.and.SplashActivity;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Hot-update tests: packs for the CDN, the way to the update screen, what its texts were set to. */
public abstract class UpdateTestBase extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes <version>.zip with the entries (name, content, ...) where the CDN serves it. */
    protected byte[] pack(String version, String... entries) throws IOException {
        if (server.packs == null) {
            server.packs = tmp.newFolder("packs");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        write(new File(server.packs, version + ".zip"), bytes.toByteArray());
        return bytes.toByteArray();
    }

    protected static void write(File file, byte[] data) {
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the app and moves it on to the update screen. */
    protected LaunchActivity launchToUpdate() {
        driver.launch(SplashActivity.class);
        driver.runUntil(() -> driver.current() instanceof LaunchActivity, 20_000);
        return (LaunchActivity) driver.current();
    }

    /** Where under the engine's preload path the game at GAME_URL finds its files. */
    protected File gameDir() {
        String port = server.base.substring(server.base.lastIndexOf(':') + 1);
        return new File(SDKManager.getInstance().getSettings().getPRELOAD_PATH(), "http/127.0.0.1#0A" + port + "/game/");
    }

    /** Runs the action on each update screen after its onCreate, before any answer reaches it. */
    protected void onUpdateScreen(Consumer<Activity> action) {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class},
                        (proxy, method, args) -> {
                            if (method.getName().equals("onActivityPostCreated") && args[0] instanceof LaunchActivity) {
                                action.accept((Activity) args[0]);
                            }
                            return null;
                        }));
    }

    /** Calls back with each text that the update screen's view of this id is given. */
    protected void watch(int id, Consumer<String> onText) {
        onUpdateScreen(activity -> ((TextView) activity.findViewById(id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onText.accept(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }));
    }

    protected List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        watch(id, texts::add);
        return texts;
    }

    protected String text(int id) {
        return ((TextView) driver.current().findViewById(id)).getText().toString();
    }

    protected String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
