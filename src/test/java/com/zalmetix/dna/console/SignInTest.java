/*
 * Robolectric tests that drive the login screen against the inventory server that ServerTest
 * starts once for the whole class, while openLogin opens a fresh login activity before each test.
 * Failed sign-ins go through toastAfterSignIn, which types the three fields, clicks login, waits
 * for a toast and checks that no console was started. Successful ones go through
 * ConsoleDriver.signIn and check the console it returns. Some tests start servers of their own
 * (one with a key, one already stopped, one with edited data) and stop them in finally blocks, and
 * one replaces the shared server on the same port.
 */
package com.zalmetix.dna.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.activity.DNAConsoleDualPaneExtentionActivity;
import com.zalmetix.dna.console.beans.Session;
import com.zalmetix.library.view.LabeledEditText;

import inventoryserver.InventoryServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The server key, sign-in with its checks, the console's server info, and session renewal. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTest {
    /**
     * The login activity of the current test; string and prefs both read through it.
     */
    private Activity login;

    @Before
    public void openLogin() throws Exception {
        login = ConsoleDriver.startApp();
    }

    private String string(int id) {
        return login.getString(id);
    }

    private SharedPreferences prefs() {
        // The "DNA" preferences, where the assertions find serverAddress, loginName and serverKey
        // after a sign-in or a settings change.
        return login.getSharedPreferences("DNA", Context.MODE_PRIVATE);
    }

    /** Signs in with what is typed and waits for the toast it ends with. */
    private String toastAfterSignIn(String address, String user, String password) {
        // Without the reset, a toast from an earlier call in the same test would end the wait at
        // once and be returned in place of this one.
        ShadowToast.reset();
        ConsoleDriver.type(login, R.id.server, address);
        ConsoleDriver.type(login, R.id.username, user);
        ConsoleDriver.type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        ConsoleDriver.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // A null next activity means the login screen stayed, so each caller's toast comes from a
        // refused sign-in.
        assertNull("no console", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInOpensConsoleWithServerInfoAndMenuOpen() throws Exception {
        Activity console = ConsoleDriver.signIn(login, ConsoleDriver.address(server), "admin", "secret");

        assertTrue(console instanceof DNAConsoleDualPaneExtentionActivity);
        assertEquals(ConsoleDriver.address(server), prefs().getString("serverAddress", null));
        assertEquals("admin", prefs().getString("loginName", null));
        // These texts are what the shared server reports for this account, shown on the console
        // once it has opened.
        assertEquals("Acme Tools & Dies Ltd", ((TextView) console.findViewById(R.id.company)).getText().toString());
        assertEquals("3", ((TextView) console.findViewById(R.id.clients)).getText().toString());
        assertEquals("50", ((TextView) console.findViewById(R.id.licenses)).getText().toString());

        // The drawer is asserted open after settling, with no click on it, so the console opens
        // its menu by itself.
        assertTrue("the menu opens by itself", ConsoleDriver.settle(console).isDrawerOpen(Gravity.LEFT));

        // The shown fragment does not take Back, so Back finishes the console activity.
        console.onBackPressed();
        assertTrue("Back leaves the console", console.isFinishing());
    }

    @Test
    public void serverKeyFromSettingsIsUsedForSignIn() throws Exception {
        InventoryServer keyed = ConsoleDriver.startServer("s3cr3t-key");
        try {
            // Before any key is set in settings, the keyed server refuses the sign-in, and the app
            // shows the same toast as for a wrong password.
            assertEquals(string(R.string.wrongUsernameOrPassword),
                    toastAfterSignIn(ConsoleDriver.address(keyed), "admin", "secret"));

            login.findViewById(R.id.settings).performClick();
            // Idling the main looper lets the settings dialog appear before ShadowDialog is asked
            // for it.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((LabeledEditText) dialog.findViewById(R.id.serverKey)).setText("s3cr3t-key");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling again runs the OK handler, so the key is saved by the time it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("s3cr3t-key", prefs().getString("serverKey", null));

            Activity console = ConsoleDriver.signIn(login, ConsoleDriver.address(keyed), "admin", "secret");
            assertTrue(console instanceof DNAConsoleDualPaneExtentionActivity);
        } finally {
            keyed.stop();
            // The key is removed so that later tests do not send it to the shared server; commit
            // writes it before the test ends.
            prefs().edit().remove("serverKey").commit();
        }
    }

    @Test
    public void emptyFieldOrInvalidAddressIsRefusedBeforeAnyRequest() {
        // Both an empty password and an empty user name give the wrong-credentials toast, and an
        // address that cannot be parsed gives the invalid-URL toast.
        assertEquals(string(R.string.wrongUsernameOrPassword), toastAfterSignIn(ConsoleDriver.address(server), "admin", ""));
        assertEquals(string(R.string.wrongUsernameOrPassword), toastAfterSignIn(ConsoleDriver.address(server), "", "secret"));
        assertEquals(string(R.string.invalidServerURL), toastAfterSignIn("no such host", "admin", "secret"));
    }

    @Test
    public void wrongPasswordAndRefusedConnectionGiveTheirToasts() throws Exception {
        assertEquals(string(R.string.wrongUsernameOrPassword), toastAfterSignIn(ConsoleDriver.address(server), "admin", "wrong"));

        // A server that is started and then stopped leaves an address with no listener, so the
        // connection is refused.
        InventoryServer gone = ConsoleDriver.startServer(null);
        gone.stop();
        assertEquals(string(R.string.unableConnectServer), toastAfterSignIn(ConsoleDriver.address(gone), "admin", "secret"));
    }

    @Test
    public void accountWithoutVisibleRightIsNotLetIn() {
        // This account signs in but has no right to any visible component, so the console is not
        // opened.
        assertEquals(string(R.string.youNeedAccessToAtLeastOneVisibleComponentForConsoleToRun),
                toastAfterSignIn(ConsoleDriver.address(server), "historian", "historian"));
    }

    @Test
    public void serverWithoutVersionIsOutOfDate() throws Exception {
        Path data = Files.createTempFile("inventory", ".xml");
        // replaceFirst removes only the first version element from a temporary copy of the data,
        // and the copy is deleted once the server has stopped.
        Files.writeString(data, Files.readString(Paths.get("stubs/server/inventory.xml")).replaceFirst("<version>2.20</version>", ""));
        InventoryServer old = InventoryServer.start(0, null, data);
        try {
            assertEquals(string(R.string.webserverIsOutOfDatePleaseUpdateYourServerInstallation),
                    toastAfterSignIn(ConsoleDriver.address(old), "admin", "secret"));
        } finally {
            old.stop();
            Files.delete(data);
        }
    }

    @Test
    public void userNameWithCommaSignsIn() throws Exception {
        Activity console = ConsoleDriver.signIn(login, ConsoleDriver.address(server), "doe, john", "pw");
        assertTrue(console instanceof DNAConsoleDualPaneExtentionActivity);
    }

    @Test
    public void forgottenSessionSignsInAgainAndRepeatsTheRequest() throws Exception {
        Activity console = ConsoleDriver.signIn(login, ConsoleDriver.address(server), "admin", "secret");
        RecyclerView machines = console.findViewById(R.id.machineList);
        // Waiting for all three machines makes sure the first session was used before its id is
        // read.
        ConsoleDriver.waitFor("the machines", () -> machines.getAdapter().getItemCount() == 3);
        String firstSession = Session.getInstance().getSessionId();

        int port = server.getPort();
        // The server is restarted on the same port with fresh data, so it no longer knows the
        // first session. The static field is reassigned so that ServerTest's AfterClass stops the
        // new server.
        server.stop();
        server = InventoryServer.start(port, null, Paths.get("stubs/server/inventory.xml"));

        EditText search = console.findViewById(R.id.searchText);
        search.setText("SRV");
        // The search runs through the editor's search action, as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ConsoleDriver.waitFor("the filtered machines", () -> machines.getAdapter().getItemCount() == 1);
        // One filtered machine together with a new session id shows that the app signed in again
        // and repeated the refused request.
        assertTrue(!firstSession.equals(Session.getInstance().getSessionId()));
    }
}
