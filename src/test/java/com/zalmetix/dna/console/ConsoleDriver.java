package com.zalmetix.dna.console;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.library.view.LabeledEditText;

import inventoryserver.InventoryServer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as its user would: starts it as the launcher does, types, taps, and waits for the work
 * that the request threads hand back to the main thread.
 */
public final class ConsoleDriver {

    /** The activity that openStartedActivity opened last. */
    private static ActivityController<? extends Activity> sLastOpened;

    private ConsoleDriver() {
    }

    /** Starts the stand-in server on a free port with its shipped data. */
    public static InventoryServer startServer(String serverKey) throws Exception {
        return InventoryServer.start(0, serverKey, Paths.get("stubs/server/inventory.xml"));
    }

    public static String address(InventoryServer server) {
        return "127.0.0.1:" + server.getPort();
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the manifest's launcher activity, as Android's launcher does, and opens what it starts. */
    public static Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertNotNull("a launcher activity", launcher);
        main.setClassName(app, launcher.activityInfo.name);
        Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup();
        return openStartedActivity();
    }

    /** Creates, starts and resumes the activity that was started last. */
    public static Activity openStartedActivity() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        sLastOpened = Robolectric.buildActivity(type, intent).setup();
        return sLastOpened.get();
    }

    /** Recreates the activity opened last, as a configuration change does, and returns the new one. */
    public static Activity recreate() {
        sLastOpened.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return sLastOpened.get();
    }

    /** Fills the login screen, taps Sign in and waits until the console is started. */
    public static Activity signIn(Activity login, String server, String user, String password) throws Exception {
        type(login, R.id.server, server);
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        waitFor("the console", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return openStartedActivity();
    }

    public static void type(Activity activity, int fieldId, String text) {
        ((LabeledEditText) activity.findViewById(fieldId)).setText(text);
    }

    /** The console's menu panel. */
    public static DrawerLayout drawer(Activity console) {
        return (DrawerLayout) ((ViewGroup) console.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Lets the menu panel slide to its end: it moves only in computeScroll, which drawing calls. */
    public static DrawerLayout settle(Activity console) {
        DrawerLayout drawer = drawer(console);
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return drawer;
    }

    /** Lays the window out on a 480x800 screen, so that lists bind their rows. */
    public static View layout(Activity activity) {
        return layout(activity, 800);
    }

    /** Lays the window out on a screen 480 wide and this high. */
    public static View layout(Activity activity, int height) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, height);
        return screen;
    }

    /** Taps a list's row. */
    public static void tapRow(Activity activity, RecyclerView list, int position) {
        layout(activity);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is shown", row);
        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the window out on a 480x800 screen and saves it as a PNG. */
    public static void screenshot(Activity activity, String file) throws Exception {
        View screen = layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
