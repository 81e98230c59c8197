/*
 * Checks the cold start of the app. The "DNA" preferences are seeded with a server and a user
 * before the launcher starts, and the test then asserts that the login screen shows LoginFragment
 * with those two fields filled in and the password left empty.
 */
package com.zalmetix.dna.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.zalmetix.dna.console.fragment.LoginFragment;
import com.zalmetix.library.common.activity.LoggingSinglePaneActivity;
import com.zalmetix.library.view.LabeledEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens the login screen, filled in from the last sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensLoginWithLastServerAndUser() throws Exception {
        // The values are committed before startApp, so the login screen finds them when it is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("DNA", Context.MODE_PRIVATE).edit()
                .putString("serverAddress", "inventory.example:8080").putString("loginName", "admin").commit();

        Activity login = ConsoleDriver.startApp();

        assertTrue(login instanceof LoggingSinglePaneActivity);
        // The first fragment in the single pane is the login fragment.
        assertTrue(((LoggingSinglePaneActivity) login).getSupportFragmentManager().getFragments().get(0) instanceof LoginFragment);
        assertEquals("inventory.example:8080", ((LabeledEditText) login.findViewById(R.id.server)).getText().toString());
        assertEquals("admin", ((LabeledEditText) login.findViewById(R.id.username)).getText().toString());
        // Only the server and the user name come back from the preferences, and the password field
        // starts empty.
        assertEquals("", ((LabeledEditText) login.findViewById(R.id.password)).getText().toString());
    }
}
