/*
 * Each test signs in through signIn, which waits until the machine list holds three rows and the
 * user list four. It then drives the menu's machine, user and scan tabs by taps, by searches sent
 * through the editor's search action, and by results handed back to the console. Outcomes are read
 * from the content pane through content, from the adapters' selected items, from toasts and from
 * the intents the app started. scan feeds a scanner result into the console and waits for the
 * menu's progress bar to hide, and console is replaced after a recreation.
 */
package com.zalmetix.dna.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalmetix.dna.console.adapter.MachineAdapter;
import com.zalmetix.dna.console.adapter.UserAdapter;
import com.zalmetix.dna.console.beans.MachineList;
import com.zalmetix.dna.console.beans.UserDetails;
import com.zalmetix.dna.console.fragment.ContainerFragment;
import com.zalmetix.dna.console.fragment.MenuFragment;
import com.zalmetix.dna.console.fragment.ServerInfoFragment;
import com.zalmetix.library.common.activity.DialogActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The console's menu of computers, users and scans, and its state across a recreation. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ServerTest {
    private Activity console;

    private void signIn(String user, String password) throws Exception {
        console = ConsoleDriver.signIn(ConsoleDriver.startApp(), ConsoleDriver.address(server), user, password);
        // Both lists are awaited, because tests tap rows of either list right after signing in.
        ConsoleDriver.waitFor("the machines and users", () -> list(R.id.machineList).getAdapter().getItemCount() == 3
                && list(R.id.userList).getAdapter().getItemCount() == 4);
    }

    private RecyclerView list(int id) {
        return console.findViewById(id);
    }

    private String rowText(int listId, int position) {
        // Laying out first binds the rows, so findViewHolderForAdapterPosition finds them.
        ConsoleDriver.layout(console);
        return ((TextView) list(listId).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text)).getText().toString();
    }

    /** A view of the menu (the content pane may hold views with the same ids). */
    private View menuView(int id) {
        for (Fragment fragment : ((FragmentActivity) console).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MenuFragment) {
                // Searching only the menu fragment's view keeps a same-id view in the content pane
                // from being returned; null comes back when no MenuFragment is present.
                return fragment.getView().findViewById(id);
            }
        }
        return null;
    }

    /** The fragment in the content pane. */
    private Fragment content() {
        for (Fragment fragment : ((FragmentActivity) console).getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof MenuFragment)) {
                return fragment;
            }
        }
        return null;
    }

    private void assertShowsMachine(String id) {
        Fragment content = content();
        assertTrue(content instanceof ContainerFragment);
        // getMachineId tells which machine the container opened.
        assertEquals(id, ((ContainerFragment) content).getMachineId());
    }

    private void search(String text) {
        EditText search = console.findViewById(R.id.searchText);
        search.setText(text);
        // Setting the text alone searches nothing; the search runs on the IME search action, the
        // same action the keyboard's search key sends.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private String waitForToast() {
        // waitFor runs the main looper, so a toast posted once a request returns gets shown; tests
        // reset ShadowToast before acting so that an older toast cannot satisfy this.
        ConsoleDriver.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void computersFilterRefreshAndOpen() throws Exception {
        signIn("admin", "secret");
        assertEquals("WS-ACCOUNTS-01", rowText(R.id.machineList, 0));

        // Lower-case "ws-" still finds two machines, so the filter ignores case.
        search("ws-");
        ConsoleDriver.waitFor("the filtered machines", () -> list(R.id.machineList).getAdapter().getItemCount() == 2);
        // An active filter turns the filter button's background into the light-blue circle.
        assertEquals(R.drawable.shape_circle_lightblue, shadowOf(console.findViewById(R.id.filter).getBackground()).getCreatedFromResId());

        // A pull to refresh asks again with the filter
        ((MachineAdapter) list(R.id.machineList).getAdapter()).setMachines(new ArrayList<>());
        SwipeRefreshLayout swipe = console.findViewById(R.id.swipe_container_machine_list);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection, which relies on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The list was emptied before the refresh, so reaching two rows shows that a new reply
        // arrived and kept the filter.
        ConsoleDriver.waitFor("the refreshed machines", () -> list(R.id.machineList).getAdapter().getItemCount() == 2);

        ConsoleDriver.settle(console);
        ConsoleDriver.tapRow(console, list(R.id.machineList), 1);
        assertShowsMachine("1002");
        // Opening the machine also selects its user, 502, in the user list.
        assertEquals("502", ((UserAdapter) list(R.id.userList).getAdapter()).getSelectedUser().mUserId);
        // The panel closes by animation, so it is settled before isDrawerOpen is asked.
        assertFalse("the menu closes", ConsoleDriver.settle(console).isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void machineWithoutIdIsNotOpened() throws Exception {
        signIn("admin", "secret");
        List<MachineList.Machine> machines = new ArrayList<>();
        machines.add(new MachineList.Machine());
        ((MachineAdapter) list(R.id.machineList).getAdapter()).setMachines(machines);
        // Notifying lets the next layout rebind row 0 to the machine without an id.
        list(R.id.machineList).getAdapter().notifyDataSetChanged();
        // Resetting first means only a toast from this tap can satisfy waitForToast.
        ShadowToast.reset();

        ConsoleDriver.tapRow(console, list(R.id.machineList), 0);

        assertEquals(console.getString(R.string.machineHasNoId), waitForToast());
        // The content pane stays on ServerInfoFragment, so no machine was opened.
        assertTrue(content() instanceof ServerInfoFragment);
    }

    /** Taps a list's first row after its data changed and before it is laid out again, so the row has no position. */
    private void tapChangedRow(int listId) {
        ConsoleDriver.layout(console);
        View row = list(listId).findViewHolderForAdapterPosition(0).itemView;
        // After the rows are bound, notifyDataSetChanged marks every holder invalid, so
        // getAdapterPosition returns NO_POSITION until the next layout.
        list(listId).getAdapter().notifyDataSetChanged();
        // The click runs before any new layout, reaching the adapter's NO_POSITION branch.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowTappedWhileItsListChangesOpensNothing() throws Exception {
        signIn("admin", "secret");
        tapChangedRow(R.id.machineList);
        // The users tab must be shown for its list to be laid out with a first row.
        console.findViewById(R.id.userTab).performClick();
        tapChangedRow(R.id.userList);
        assertTrue(content() instanceof ServerInfoFragment);
    }

    @Test
    public void usersSortFilterAndOpenTheirMachine() throws Exception {
        signIn("admin", "secret");
        console.findViewById(R.id.userTab).performClick();
        // By default users are ordered by name, so the first and the last of the four rows are
        // checked.
        assertEquals("Alice Martin", rowText(R.id.userList, 0));
        assertEquals("Zoe Adams", rowText(R.id.userList, 3));

        console.findViewById(R.id.sortLogin).performClick();
        // Sorting by login orders the rows by logon, and each row then reads "logon (domain)".
        assertEquals("adamsz (ACME)", rowText(R.id.userList, 0));

        ConsoleDriver.tapRow(console, list(R.id.userList), 0);
        // A user's row opens the machine that user last logged into and selects it in the machine
        // list.
        assertShowsMachine("1002");
        assertEquals("1002", ((MachineAdapter) list(R.id.machineList).getAdapter()).getSelectedMachine().id);

        search("dana");
        ConsoleDriver.waitFor("the filtered users", () -> list(R.id.userList).getAdapter().getItemCount() == 1);
        ShadowToast.reset();
        ConsoleDriver.tapRow(console, list(R.id.userList), 0);
        // The only user left after searching "dana" has no machine, so the toast appears and the
        // machine already open stays.
        assertEquals(console.getString(R.string.userHasYetToLogIntoAMachine), waitForToast());
        assertShowsMachine("1002");
    }

    @Test
    public void usersTabWarnsWithoutTheUserDataRight() throws Exception {
        signIn("viewer", "viewer");
        ShadowToast.reset();
        // viewer lacks the user-data right, so opening the users tab only warns.
        console.findViewById(R.id.userTab).performClick();
        assertEquals(console.getString(R.string.youDoNotHaveSufficientRightsToAccessUsers), waitForToast());
    }

    @Test
    public void cameraIsAskedForOnceThenTheSettingsDialogLeadsToTheAppSettings() throws Exception {
        signIn("admin", "secret");
        console.findViewById(R.id.scanTab).performClick();
        console.findViewById(R.id.scanBarcode).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(console).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The denial is delivered by hand, as the system's prompt would deliver it.
        console.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the system's prompt", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertNull("no scan without the camera", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        console.findViewById(R.id.scanBarcode).performClick();
        // The intent is kept before openStartedActivity consumes it, so the dialog's result can
        // later be delivered against the same request.
        Intent dialogIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity dialog = ConsoleDriver.openStartedActivity();
        assertTrue(dialog instanceof DialogActivity);
        // The dialog's fragment view holds the explanation text first and the button second.
        ViewGroup layout = (ViewGroup) ((FragmentActivity) dialog).getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(console.getString(R.string.onePermissionWereRejectedGoToApplicationSettings),
                ((TextView) layout.getChildAt(0)).getText().toString());
        ((Button) layout.getChildAt(1)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());

        // The dialog's result is handed to the console by hand, and the console then opens the
        // app's system settings page.
        shadowOf(console).receiveResult(dialogIntent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** Scans a code as the scanner would hand it back. */
    private void scan(String code) {
        console.findViewById(R.id.scanBarcode).performClick();
        // The progress bar is looked up in the menu's own view because the content pane may hold
        // the same id; it stays visible while the scan is pending.
        assertEquals(View.VISIBLE, menuView(R.id.progressBar).getVisibility());
        ShadowActivity.IntentForResult scanner = shadowOf(console).getNextStartedActivityForResult();
        assertNotNull("the scanner is started", scanner);
        // A null code means a cancelled scan: RESULT_CANCELED with no data, as when the user
        // leaves the scanner.
        Intent result = code == null ? null : new Intent().putExtra("SCAN_RESULT", code);
        shadowOf(console).receiveResult(scanner.intent, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        // The progress bar hides once the scanned code has been looked up or the scan was
        // cancelled.
        ConsoleDriver.waitFor("the scan's end", () -> menuView(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void scansAddNewMachinesAndOpenTheLastFound() throws Exception {
        signIn("admin", "secret");
        // With the camera granted, the scan button starts the scanner at once, without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        console.findViewById(R.id.scanTab).performClick();

        scan("4006381333931");
        // After one scan the list holds two entries and machine 1002 is opened.
        assertEquals(2, list(R.id.scanList).getAdapter().getItemCount());
        assertShowsMachine("1002");

        scan("9780201379624");
        scan("4006381333931");
        // Scanning a code seen before adds nothing, yet still opens its machine.
        assertEquals("a machine scanned again is not added twice", 3, list(R.id.scanList).getAdapter().getItemCount());
        assertShowsMachine("1002");

        ShadowToast.reset();
        scan("0000000000000");
        // An unknown code only warns, and the list keeps its three entries.
        assertEquals(console.getString(R.string.scannedMachineCouldntBeFoundAtServer), waitForToast());
        assertEquals(3, list(R.id.scanList).getAdapter().getItemCount());

        scan(null);
        assertEquals(3, list(R.id.scanList).getAdapter().getItemCount());
    }

    @Test
    public void menuKeepsItsStateAcrossRecreation() throws Exception {
        signIn("admin", "secret");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        console.findViewById(R.id.scanTab).performClick();
        scan("9780201379624");
        console.findViewById(R.id.machineTab).performClick();
        search("ws-");
        ConsoleDriver.waitFor("the filtered machines", () -> list(R.id.machineList).getAdapter().getItemCount() == 2);
        ConsoleDriver.tapRow(console, list(R.id.machineList), 0);
        console.findViewById(R.id.userTab).performClick();
        search("a");
        ConsoleDriver.waitFor("the filtered users", () -> list(R.id.userList).getAdapter().getItemCount() == 4);
        // Before the recreation there is one scan, the machine tab filtered with "ws-" with its
        // first row opened, and the users tab filtered with "a" and sorted by login.
        console.findViewById(R.id.sortLogin).performClick();

        console = ConsoleDriver.recreate();
        // The users are awaited because their list fills again after the recreation.
        ConsoleDriver.waitFor("the users", () -> list(R.id.userList).getAdapter().getItemCount() == 4);

        // The users tab is still the one shown.
        assertEquals(View.VISIBLE, console.findViewById(R.id.selectorUsers).getVisibility());
        // Each tab keeps its own search text: "a" here and "ws-" for machines below.
        assertEquals("a", ((EditText) console.findViewById(R.id.searchText)).getText().toString());
        assertEquals("adamsz (ACME)", rowText(R.id.userList, 0));
        // The user selection, 501, follows the opened machine 1001 and not the top row of the
        // login sort.
        assertEquals("1001", ((MachineAdapter) list(R.id.machineList).getAdapter()).getSelectedMachine().id);
        assertEquals("501", ((UserAdapter) list(R.id.userList).getAdapter()).getSelectedUser().mUserId);
        // as the saved state is parcelled when the system ends the app in the background
        Parcel parcel = Parcel.obtain();
        ((UserAdapter) list(R.id.userList).getAdapter()).getSelectedUser().writeToParcel(parcel, 0);
        // Rewinding to the start lets the parcelled user be read back from its first field.
        parcel.setDataPosition(0);
        UserDetails.User restored = UserDetails.User.CREATOR.createFromParcel(parcel);
        assertEquals("amartin (ACME)", restored.mLogon + " (" + restored.mDomain + ")");
        // The scan list and its selected machine 1003 survive too, while the content pane still
        // shows 1001.
        assertEquals(1, list(R.id.scanList).getAdapter().getItemCount());
        assertEquals("1003", ((MachineAdapter) list(R.id.scanList).getAdapter()).getSelectedMachine().id);
        assertShowsMachine("1001");
        console.findViewById(R.id.machineTab).performClick();
        assertEquals("ws-", ((EditText) console.findViewById(R.id.searchText)).getText().toString());
        // Two rows show that the "ws-" filter is applied again, not only shown in the field.
        assertEquals(2, list(R.id.machineList).getAdapter().getItemCount());
    }
}
