package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbetia.egret.base.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric as a device would: starts each activity that the app starts,
 * moves the main looper on while the app's own threads and the stand-in server work, and reads
 * what each screen shows. The start command and the tests share it.
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> controller;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for other apps (ACTION_VIEW and the like), in the order the app sent them. */
    public final List<Intent> externalIntents = new ArrayList<>();
    /** Each activity that has been shown, in order. */
    public final List<Activity> shown = new ArrayList<>();
    private String lastScreen = "";
    private Activity lastActivity;
    private boolean print;
    private File shots;

    /** Clears the process-wide singletons that a previous run left behind. */
    public static void resetSingletons() {
        setStatic("com.lorbetia.egret.base.SDKManager", "_instance");
        setStatic("com.lorbetia.game.and.Platform", "instance");
        setStatic("org.egret.egretnativeandroid.EgretNativeAndroid", "current");
        setStatic("com.xy.common.xysdk.ui.XYSdkPresenter", "userInfo");
        setStatic("com.xy.common.xysdk.ui.XYSdkPresenter", "settings");
        setStatic("com.xy.common.xysdk.ui.XYSdkPresenter", "activeSecondSent");
        setStatic("com.xy.common.xysdk.ui.XYLoginCenter", "instance");
        setStatic("com.xy.common.xysdk.ui.XYLoginCenter", "callback");
        setStatic("com.xy.common.xysdk.ui.BaseControlActivity", "lastClickTime");
        setStatic("com.xy.common.xysdk.util.LoginSession", "loginCallback");
        setStatic("com.xy.common.xysdk.util.LoginSession", "selectedOpenId");
        setStatic("com.xy.common.xysdk.util.StringUtils", "gameActivity");
        setStatic("com.xy.common.xysdk.util.StringUtils", "imei");
    }

    /** Sets the static field back to null, false or 0. */
    public static void setStatic(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? Boolean.FALSE : f.getType() == long.class ? (Object) 0L : null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints each screen that comes up and writes a PNG of it into the folder. */
    public AppDriver printing(File shotsFolder) {
        print = true;
        shots = shotsFolder;
        shots.mkdirs();
        return this;
    }

    public <T extends Activity> T launch(Class<T> activityClass) {
        return show(activityClass, new Intent(app, activityClass));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T show(Class<T> activityClass, Intent intent) {
        if (controller != null && !controller.get().isFinishing()) {
            controller.pause().stop();
        } else if (controller != null) {
            controller.pause().stop().destroy();
            stack.remove(controller);
        }
        controller = Robolectric.buildActivity(activityClass, intent).setup();
        stack.add(controller);
        shown.add(controller.get());
        report();
        return (T) controller.get();
    }

    public Activity current() {
        return controller == null ? null : controller.get();
    }

    public ActivityController<? extends Activity> controller() {
        return controller;
    }

    /** The game screen is up and runs the engine. */
    public boolean inGame() {
        return current() instanceof MainActivity && EgretNativeAndroid.current != null
                && EgretNativeAndroid.current.getRootFrameLayout() != null;
    }

    /** Moves the app on until the game screen runs the engine, and gives that engine. */
    public EgretNativeAndroid runToGame() {
        runUntil(this::inGame, 60_000);
        return EgretNativeAndroid.current;
    }

    /** Moves the app on by the given time: the looper, the app's threads, the started activities. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step();
        }
    }

    /**
     * Moves the app on until the condition holds; fails once the given time has passed both on
     * the app's clock and on the wall clock, so that a slow machine's own threads get it too.
     */
    public void runUntil(BooleanSupplier condition, long millis) {
        long start = System.currentTimeMillis();
        for (long t = 0; !condition.getAsBoolean(); t += 50) {
            if (t > millis && System.currentTimeMillis() - start > millis) {
                throw new AssertionError("not reached within " + millis + " ms; screen: " + screen());
            }
            step();
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        report();
    }

    @SuppressWarnings("unchecked")
    private void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                externalIntents.add(next);
                continue;
            }
            try {
                show((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // A finished activity goes, and the one below it comes back, as on a device.
        while (controller != null && controller.get().isFinishing()) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
            stack.remove(controller);
            controller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (controller != null && !controller.get().isFinishing()) {
                controller.restart().resume();
            }
        }
    }

    /** What the screen shows: the activity, its visible texts, the dialog and the last toast. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity activity = current();
        if (activity == null) {
            return "";
        }
        sb.append('[').append(activity.getClass().getSimpleName()).append(']');
        texts(activity.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append(" {dialog:");
            texts(dialog.getWindow().getDecorView(), sb);
            sb.append(" }");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            sb.append(" (toast: ").append(toast).append(')');
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" | ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private void report() {
        if (!print || current() == null) {
            return;
        }
        String now = screen();
        if (now.equals(lastScreen)) {
            return;
        }
        lastScreen = now;
        System.out.println("screen: " + now);
        if (current() != lastActivity) {
            lastActivity = current();
            screenshot(current(), new File(shots, String.format("%02d-%s.png", shown.size(),
                    current().getClass().getSimpleName())));
        }
    }

    /** Writes a PNG of the activity's window. */
    public static void screenshot(Activity activity, File file) {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 320;
        int h = root.getHeight() > 0 ? root.getHeight() : 470;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("picture: " + file);
    }
}
