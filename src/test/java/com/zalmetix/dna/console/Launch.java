package com.zalmetix.dna.console;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README: mvn -B test -Dtest=Launch): opens the launcher activity and saves the screen it
 * shows as target/start.png; with -Dserver, -Duser and -Dpassword it also signs in and saves the console
 * as target/console.png. Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Activity login = ConsoleDriver.startApp();
        ConsoleDriver.screenshot(login, "target/start.png");
        System.out.println("Launch: " + login.getClass().getSimpleName() + " saved as target/start.png");
        String server = System.getProperty("server");
        if (server != null) {
            Activity console;
            try {
                console = ConsoleDriver.signIn(login, server, System.getProperty("user"), System.getProperty("password"));
            } catch (AssertionError noConsole) {
                System.out.println("Launch: no console; the app said: " + ShadowToast.getTextOfLatestToast());
                throw noConsole;
            }
            ConsoleDriver.waitFor("the menu", () -> console.findViewById(R.id.machineList) != null);
            ConsoleDriver.waitFor("the machines", () -> ((RecyclerView) console.findViewById(R.id.machineList)).getAdapter().getItemCount() > 0);
            ConsoleDriver.settle(console);
            ConsoleDriver.screenshot(console, "target/console.png");
            System.out.println("Launch: " + console.getClass().getSimpleName() + " saved as target/console.png");
        }
    }
}
