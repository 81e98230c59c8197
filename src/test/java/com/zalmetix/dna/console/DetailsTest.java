/*
 * Each test signs in, opens one machine through openMachine and then checks what the
 * ContainerFragment shows. contentPane finds the content fragment as the one that is not the
 * MenuFragment, container casts it, and page reads the current tab's fragment from the container's
 * child fragment manager. showTab taps a tab and runs the main looper until that page has a view.
 * Lists are read through row, which scrolls and lays out the activity so RecyclerView has bound
 * the holder, and dialogs through openDialog, which opens the activity the app started last.
 */
package com.zalmetix.dna.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.adapter.MachineAdapter;
import com.zalmetix.dna.console.fragment.AlertItem;
import com.zalmetix.dna.console.fragment.AlertsFragment;
import com.zalmetix.dna.console.fragment.ContainerFragment;
import com.zalmetix.dna.console.fragment.HistoryCategoryFragment;
import com.zalmetix.dna.console.fragment.HistoryHardwareFragment;
import com.zalmetix.dna.console.fragment.HistorySoftwareFragment;
import com.zalmetix.dna.console.fragment.InventoryHardwareFragment;
import com.zalmetix.dna.console.fragment.InventorySoftwareFragment;
import com.zalmetix.dna.console.fragment.MenuFragment;
import com.zalmetix.dna.console.fragment.ServerInfoFragment;
import com.zalmetix.dna.console.fragment.SoftwareItemInventory;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.library.view.LabeledTextView;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A machine opened from the menu: its tabs, pages and dialogs, and its open tab across a recreation. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends ServerTest {
    /**
     * Set by openMachine and replaced after a recreation; every helper that reaches the container
     * goes through it, so it must point at the live activity.
     */
    private Activity console;

    /** Signs in, taps the machine in the menu's list and waits until its details came. */
    private void openMachine(String user, String password, String machine) throws Exception {
        console = ConsoleDriver.signIn(ConsoleDriver.startApp(), ConsoleDriver.address(server), user, password);
        RecyclerView machines = console.findViewById(R.id.machineList);
        // Waits for all three machines, so the name search below runs on the loaded list.
        ConsoleDriver.waitFor("the machines", () -> machines.getAdapter().getItemCount() == 3);
        int row = 0;
        while (!((MachineAdapter) machines.getAdapter()).getItemAtPosition(row).name.equals(machine)) row++;
        // The loop above walks the rows until the name matches, so the machine must be in the
        // list.
        ConsoleDriver.tapRow(console, machines, row);
        // The container hides its progress bar once the details have arrived; waiting on that
        // instead of a fixed time keeps the test independent of how fast the request is.
        ConsoleDriver.waitFor("the details", () -> progressBar().getVisibility() == View.GONE);
    }

    /** The fragment in the console's content pane, or the one a DialogActivity shows. */
    private static Fragment contentPane(Activity activity) {
        // In the console the MenuFragment sits beside the content fragment, so the first other
        // fragment is the content; a DialogActivity has no MenuFragment, so its first fragment is
        // returned; null when there is none.
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> !(fragment instanceof MenuFragment)).findFirst().orElse(null);
    }

    private ContainerFragment container() {
        return (ContainerFragment) contentPane(console);
    }

    private View progressBar() {
        return container().requireView().findViewById(R.id.progressBar);
    }

    private Fragment page() {
        // Tab pages are children of the container, so they are looked up in its child manager by
        // the fragmentContainer slot, not in the activity's manager.
        return container().getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Taps a tab and returns the page it shows. */
    private View showTab(int tab, Class<? extends Fragment> page) {
        container().requireView().findViewById(tab).performClick();
        // Both the page's class and its view are awaited, because swapping in the tab's fragment
        // and creating its view may happen only after the tap returns.
        ConsoleDriver.waitFor("the page", () -> page.isInstance(page()) && page().getView() != null);
        return page().requireView();
    }

    private void assertTabs(boolean... enabled) {
        // The booleans are matched to these tabs in this order, so callers pass five of them.
        int[] tabs = {R.id.tabHardwareInventory, R.id.tabSoftwareInventory, R.id.tabHardwareHistory,
                R.id.tabSoftwareHistory, R.id.tabAlerts};
        for (int i = 0; i < tabs.length; i++) {
            View tab = container().requireView().findViewById(tabs[i]);
            assertEquals("tab " + i, enabled[i], tab.isEnabled());
            // A disabled tab is drawn at alpha 0.2 and an enabled one at 1.0, compared exactly.
            assertEquals("tab " + i, enabled[i] ? 1.0f : 0.2f, tab.getAlpha(), 0);
        }
    }

    /** Opens the DialogActivity that the app started, checks that it shows the fragment, and returns its view. */
    private static View openDialog(Class<? extends Fragment> fragment) throws Exception {
        // Must follow the tap that started the dialog, because it consumes the last start intent.
        Activity dialog = ConsoleDriver.openStartedActivity();
        assertTrue(dialog instanceof DialogActivity && fragment.isInstance(contentPane(dialog)));
        return dialog.findViewById(android.R.id.content);
    }

    /** A list's row, scrolled to and laid out in its activity. */
    private static View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        // scrollToPosition only records the target; the layout below performs the scroll and binds
        // the row, so a row beyond the screen is found rather than null.
        list.scrollToPosition(position);
        // The root's context must be the Activity itself for this cast to hold.
        ConsoleDriver.layout((Activity) root.getContext());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(View root, int listId) {
        return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount();
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        // A LabeledTextView is read through its own getText; any other view must be a TextView,
        // and String.valueOf turns a null text into "null".
        return String.valueOf(view instanceof LabeledTextView ? ((LabeledTextView) view).getText() : ((TextView) view).getText());
    }

    /** Checks the texts of views given as id, text, id, text... */
    private static void assertTexts(View root, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            // Ids sit at even indexes and texts at odd ones; an odd-length argument list throws on
            // its last id.
            assertEquals(idsAndTexts[i + 1], text(root, (Integer) idsAndTexts[i]));
        }
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the drawable resource the status image was set from, so it
        // compares directly with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void machineOpensOnItsHardwareInventoryAndBackReturnsToServerInfo() throws Exception {
        openMachine("admin", "secret", "WS-ACCOUNTS-01");

        assertTabs(true, true, true, true, true);
        View page = page().requireView();
        assertTexts(page, R.id.cpu, "Intel(R) Core(TM) i7-8700 CPU @ 3.20GHz", R.id.clockSpeed, "3192 MHz",
                R.id.ram, "16384 MB", R.id.manufacturer, "Dell Inc.", R.id.biosManufacturer, "Dell Inc.",
                R.id.model, "OptiPlex 7060", R.id.systemLanguage, "English (United Kingdom)",
                R.id.osName, "Microsoft Windows 10 Pro", R.id.department, "Accounts",
                R.id.lastUpdate, "2024-05-14 08:15:00", R.id.ownerName, "Alice Martin", R.id.ownerDepartment, "Accounts");
        assertTexts(row(page, R.id.videoAdapterContainer, 0), R.id.name, "Intel(R) UHD Graphics 630", R.id.ram, "1024 MB");
        assertTexts(row(page, R.id.monitorContainer, 0), R.id.name, "DELL P2419H", R.id.resolution, "1920 x 1080");
        // The addresses are joined with a newline after each one, the last included.
        assertTexts(row(page, R.id.networkAdapterContainer, 0), R.id.name, "Intel(R) Ethernet Connection (7) I219-LM",
                R.id.macAddress, "D8:9E:F3:12:34:56", R.id.ipAddresses, "192.168.10.41\nfe80::1c2b:3d4e:5f60:7182\n");
        assertEquals(3, count(page, R.id.storageAdapterContainer));
        // Row 1 of the three storage entries is the logical disk, checked after scrolling to it.
        assertTexts(row(page, R.id.storageAdapterContainer, 1), R.id.driveType, "Logical disk", R.id.name, "Local Disk",
                R.id.capacity, "475833 MB", R.id.freeSpace, "201456 MB");

        console.onBackPressed();
        // Idling lets the back press take effect before the content pane is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(contentPane(console) instanceof ServerInfoFragment);
    }

    @Test
    public void tabsAndSectionsFollowRightsAndEntries() throws Exception {
        // viewer lacks only the user-data right; SRV-FILES-01 has programs and an alert, but no
        // changes and no adapters or drives
        openMachine("viewer", "viewer", "SRV-FILES-01");

        assertTabs(true, true, false, false, true);
        View page = page().requireView();
        // Without the user-data right the owner section is removed rather than dimmed, while the
        // hardware details stay fully opaque.
        assertEquals(View.GONE, page.findViewById(R.id.ownerSection).getVisibility());
        assertEquals(1.0f, page.findViewById(R.id.hardwareDetailsSection).getAlpha(), 0);
        // Sections with no entries are hidden entirely rather than shown empty.
        for (int section : new int[] {R.id.videoSection, R.id.networkSection, R.id.storageSection}) {
            assertEquals(View.GONE, page.findViewById(section).getVisibility());
        }
    }

    @Test
    public void hardwareCategoryOpensItsChangesFetchedForMachineAndDevice() throws Exception {
        openMachine("admin", "secret", "WS-ACCOUNTS-01");

        View page = showTab(R.id.tabHardwareHistory, HistoryHardwareFragment.class);
        // a screen short enough that the grid scrolls, walked to the grid's end and back, so that its rows are
        // re-used; each row shown adds its "category=count", or "" when it shows no count
        RecyclerView grid = page.findViewById(R.id.hardwareChanges);
        int last = count(page, R.id.hardwareChanges) - 1;
        Set<String> counts = new TreeSet<>();
        int memorySlot = -1;
        // Positions run up and back: with last = 4, steps 0 to 8 give 0, 1, 2, 3, 4, 3, 2, 1, 0,
        // so every row but the last is bound twice, the second time possibly on a holder re-used
        // from another category.
        for (int step = 0; step <= 2 * last; step++) {
            int position = step <= last ? step : 2 * last - step;
            grid.scrollToPosition(position);
            // At 300 high not all categories fit, so scrolling really re-uses holders.
            ConsoleDriver.layout(console, 300);
            View category = grid.findViewHolderForAdapterPosition(position).itemView;
            String name = text(category, R.id.hardwareCategory);
            // The TreeSet sorts the entries and drops repeats, and "" sorts first, which is why
            // the expected text starts with "[, ".
            counts.add(text(category, R.id.changes).isEmpty() ? "" : name + "=" + text(category, R.id.changes));
            // Stays -1 if no category is named Memory slot, and the row lookup below then fails.
            memorySlot = name.equals("Memory slot") ? position : memorySlot;
        }
        // A count left on a re-used row from an earlier category would add an extra entry here.
        assertEquals("[, Memory slot=2, Monitor=1, Processor=1]", counts.toString());

        row(page, R.id.hardwareChanges, memorySlot).performClick();
        // peek leaves the intent in place, so openDialog can still consume it.
        assertEquals(Arrays.asList("Memory slot", "1001", "30802"), shadowOf(RuntimeEnvironment.getApplication())
                .peekNextStartedActivity().getStringArrayListExtra("values"));
        View dialog = openDialog(HistoryCategoryFragment.class);
        // The dialog's rows arrive after it opens, so they are awaited.
        ConsoleDriver.waitFor("the changes", () -> count(dialog, R.id.changes) == 2);
        assertTexts(dialog, R.id.title, "Memory slot");
        View added = row(dialog, R.id.changes, 0);
        // An added entry shows "(new)" as its old value, together with the add icon.
        assertTexts(added, R.id.change, "DIMM 2", R.id.value, "8192 MB DDR4 2666 MHz", R.id.oldValue, "(new)",
                R.id.date, "2024-03-02 14:20:00");
        assertEquals(R.drawable.ic_add, icon(added));
        View removed = row(dialog, R.id.changes, 1);
        assertTexts(removed, R.id.change, "DIMM 1", R.id.value, "4096 MB DDR4 2666 MHz");
        // A removed entry hides its old value instead of showing it empty.
        assertEquals(View.GONE, removed.findViewById(R.id.oldValue).getVisibility());
        assertEquals(R.drawable.ic_remove, icon(removed));
    }

    @Test
    public void softwareChangesAreListedNewestFirst() throws Exception {
        openMachine("admin", "secret", "WS-ACCOUNTS-01");

        View page = showTab(R.id.tabSoftwareHistory, HistorySoftwareFragment.class);
        String[] names = {"7-Zip 23.01 (x64)", "Mozilla Firefox (x64 en-GB)", "WinRAR 6.02 (64-bit)"};
        String[] dates = {"2024-05-10 12:30:00", "2024-05-10 11:00:00", "2024-04-22 09:15:00"};
        int[] icons = {R.drawable.ic_add, R.drawable.ic_change, R.drawable.ic_remove};
        assertEquals(3, count(page, R.id.softwareChanges));
        // The rows must come in descending date order, each with the icon of its kind of change.
        for (int i = 0; i < 3; i++) {
            View change = row(page, R.id.softwareChanges, i);
            assertTexts(change, R.id.change, names[i], R.id.date, dates[i]);
            assertEquals(icons[i], icon(change));
        }
    }

    @Test
    public void programAndAlertRowsShowTheirItemAndOpenItInADialog() throws Exception {
        openMachine("admin", "secret", "WS-ACCOUNTS-01");

        View page = showTab(R.id.tabSoftwareInventory, InventorySoftwareFragment.class);
        assertEquals(4, count(page, R.id.softwareDetails));
        // Row 3 is the last of the four programs, reached by scrolling.
        View sage = row(page, R.id.softwareDetails, 3);
        assertTexts(sage, R.id.name, "Sage 50 Accounts", R.id.version, "29.1.1");
        sage.performClick();
        // The tap opens the program in a DialogActivity showing SoftwareItemInventory, which adds
        // the publisher to what the row shows.
        assertTexts(openDialog(SoftwareItemInventory.class), R.id.name, "Sage 50 Accounts",
                R.id.publisher, "Sage (UK) Ltd", R.id.version, "29.1.1");

        page = showTab(R.id.tabAlerts, AlertsFragment.class);
        assertEquals(2, count(page, R.id.alerts));
        // Row 0 holds the critical alert and row 1 the low one.
        assertEquals("Low", text(row(page, R.id.alerts, 1), R.id.status));
        View critical = row(page, R.id.alerts, 0);
        assertTexts(critical, R.id.status, "Critical", R.id.change, "Free space on C: below 50 GB",
                R.id.date, "2024-05-12 07:30:00");
        critical.performClick();
        // The dialog also shows the full alert message, which the row does not.
        assertTexts(openDialog(AlertItem.class), R.id.description, "Free space on C: below 50 GB",
                R.id.dateRaised, "2024-05-12 07:30:00", R.id.message, "Critical: Disk C: on WS-ACCOUNTS-01 is nearly full");
    }

    @Test
    public void detailsKeepTheirTabAcrossRecreation() throws Exception {
        openMachine("admin", "secret", "WS-ACCOUNTS-01");
        showTab(R.id.tabAlerts, AlertsFragment.class);

        // recreate idles the main looper once and nothing below waits, so the page, its rows and
        // the hidden progress bar must be in place right after that single idle.
        console = ConsoleDriver.recreate();

        assertTrue(page() instanceof AlertsFragment);
        assertEquals(2, count(page().requireView(), R.id.alerts));
        assertEquals(View.GONE, progressBar().getVisibility());
        assertTabs(true, true, true, true, true);
        // the selected tab came back too: were it lost (0, hardware inventory), this tap would do nothing
        showTab(R.id.tabHardwareInventory, InventoryHardwareFragment.class);
    }
}
