/*
 * Shows a three-tab menu of machines, users and barcode-scanned machines, each tab a RecyclerView
 * inside one ViewFlipper whose child index equals the tab index. Searches are sent through static
 * search methods that fill fragment-scoped view models, and the LiveData observers set up in
 * onCreateView refill the adapters. Tapping an entry opens a ContainerFragment in the host
 * LoggingDualPaneActivity, and machine and user taps also highlight the matching entry in the
 * other list. A scan first checks camera permission, then launches the scanner, looks up the
 * scanned contents through MachineListByAltId and merges the result into the scanned list. Tab,
 * selections, search texts, sort order and the scanned list are written in onSaveInstanceState and
 * read back in onCreateView.
 */
package com.zalmetix.dna.console.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.adapter.MachineAdapter;
import com.zalmetix.dna.console.adapter.UserAdapter;
import com.zalmetix.dna.console.beans.MachineList;
import com.zalmetix.dna.console.beans.MachineListByAltId;
import com.zalmetix.dna.console.beans.OnServerResponseListener;
import com.zalmetix.dna.console.beans.Session;
import com.zalmetix.dna.console.beans.UserDetails;
import com.zalmetix.dna.console.utils.AccessRights;
import com.zalmetix.dna.console.utils.BundleUtils;
import com.zalmetix.dna.console.utils.ServerInteraction;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.library.common.activity.LoggingDualPaneActivity;
import com.zalmetix.library.common.fragment.ContentFragment;
import com.zalmetix.library.common.fragment.PermissionsDialogFragment;
import com.zalmetix.library.common.util.ActivityUtils;
import com.zalmetix.library.common.util.PermissionUtils;
import com.zalmetix.library.common.util.ToastUtils;
import com.zalmetix.library.view.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends ContentFragment {

    /**
     * Request code for the settings dialog started by displayGoToSettingsDialog; an OK result for
     * it makes onActivityResult open the app settings.
     */
    private final static int REQUEST_CODE_SETTINGS = 1;
    /**
     * Request code sent with the camera permission request and matched in
     * onRequestPermissionsResult.
     */
    private final static int REQUEST_CODE_PERMS_CAMERA = 129;

    /**
     * Tab positions; setSelected passes the stored value straight to the ViewFlipper as the child
     * index, so this order has to match the order of the flipper's children in the layout.
     */
    private enum SelectedTabIndex
    {
        TAB_MACHINES (0),
        TAB_USERS (1),
        TAB_BARCODESCAN (2);

        private int value;

        SelectedTabIndex(int value) {
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * Kept as each tab view's tag: the tab's index, the indicator view shown while the tab is
     * selected, and the label written into mTabType.
     */
    private class TabContainer {
        int mNumber;
        View mSelected;
        String mLabel;

        TabContainer(int number, View selected, String label)
        {
            mNumber = number;
            mSelected = selected;
            mLabel = label;
        }
    }

    private FrameLayout mMachinesTab;
    private FrameLayout mUsersTab;
    private FrameLayout mScannedTab;
    private ViewFlipper mFlipper;
    private RecyclerView mMachineList;
    private RecyclerView mUserList;
    private MachineAdapter mMachineAdapter;
    /**
     * A second MachineAdapter for the scanned tab, so scanned results and their selection are kept
     * apart from the full machine list.
     */
    private MachineAdapter mScanAdapter;
    private UserAdapter mUserAdapter;
    private MachineList.MachineViewModel mMachineViewModel;
    private MachineListByAltId.MachineAltIdViewModel mMachineAltIdViewModel;
    private UserDetails.UserDetailsViewModel mUserDetailsViewModel;
    private View mScanProgressBar;
    /**
     * Scan results gathered so far; the alt-id observer merges new results into it by machine id,
     * and it is saved and restored under "ScannedList".
     */
    private ArrayList<MachineList.Machine> mScannedMachines = new ArrayList<MachineList.Machine>();
    private TextView mTabType;
    /**
     * Starts on the machines tab; replaced from saved state and by every setSelected call.
     */
    private int mSelectedTabIndex = SelectedTabIndex.TAB_MACHINES.getValue();
    private View mFilterButton;
    private View mFilterContainer;
    private EditText mSearchText;
    /**
     * User sort chosen by the sort buttons; it is applied again to each new user result and saved
     * across recreation.
     */
    private int mUserSortOrder = UserDetails.User.SORT_USERNAME;

    /**
     * Last submitted search text per tab, null until a search is submitted or restored; refresh
     * and setFilterButtonBackground treat null and empty alike as no filter.
     */
    private String mSearchMachineText;
    private String mSearchUserText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_menu, container, false);

        mFilterContainer = layout.findViewById(R.id.filterContainer);
        mSearchText = layout.findViewById(R.id.searchText);
        mFilterButton = layout.findViewById(R.id.filter);

        mTabType = layout.findViewById(R.id.tabType);

        mMachinesTab = layout.findViewById(R.id.machineTab);
        mUsersTab = layout.findViewById(R.id.userTab);
        mScannedTab = layout.findViewById(R.id.scanTab);

        View sortByName = layout.findViewById(R.id.sortName);
        View sortByLogin = layout.findViewById(R.id.sortLogin);

        mScanProgressBar = layout.findViewById(R.id.progressBar);

        mFlipper = layout.findViewById(R.id.viewFlipper);
        mMachineList = layout.findViewById(R.id.machineList);
        mUserList = layout.findViewById(R.id.userList);
        RecyclerView scanList = layout.findViewById(R.id.scanList);

        View scanBarcode = layout.findViewById(R.id.scanBarcode);

        // Set theming for tabs
        View darkColour = mMachinesTab.findViewById(R.id.darkColour);
        darkColour.setBackgroundResource(R.color.darkBlue);

        View lightColour = mMachinesTab.findViewById(R.id.lightColour);
        lightColour.setBackgroundResource(R.color.blue);

        ImageView icon = mMachinesTab.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_machine);

        darkColour = mUsersTab.findViewById(R.id.darkColour);
        darkColour.setBackgroundResource(R.color.darkGreen);

        lightColour = mUsersTab.findViewById(R.id.lightColour);
        lightColour.setBackgroundResource(R.color.green);

        icon = mUsersTab.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_users);

        darkColour = mScannedTab.findViewById(R.id.darkColour);
        darkColour.setBackgroundResource(R.color.darkRed);

        lightColour = mScannedTab.findViewById(R.id.lightColour);
        lightColour.setBackgroundResource(R.color.red);

        icon = mScannedTab.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_barcode);

        // Each tab's tag carries its TabContainer; setSelected, setViewSelected and
        // setViewUnSelected cast the tag back, so only these three tab views may be passed to
        // them.
        mMachinesTab.setTag(new TabContainer(SelectedTabIndex.TAB_MACHINES.getValue(), layout.findViewById(R.id.selectorMachines), getResources().getString(R.string.computers)));
        mUsersTab.setTag(new TabContainer(SelectedTabIndex.TAB_USERS.getValue(), layout.findViewById(R.id.selectorUsers), getResources().getString(R.string.users)));
        mScannedTab.setTag(new TabContainer(SelectedTabIndex.TAB_BARCODESCAN.getValue(), layout.findViewById(R.id.selectorBarcodes), getResources().getString(R.string.scanned)));

        // Machine taps select the machine, highlight the user who last logged into it, and open
        // its details in the other pane.
        mMachineAdapter = new MachineAdapter(new MachineAdapter.OnItemClickedListener() {
            @Override
            public void onClicked(MachineList.Machine item) {
                // A machine with a null or empty id cannot be opened, so a toast is shown and no
                // selection changes.
                if(item.id != null && !item.id.equals("")) {
                    // Done first so the user list highlight follows the tapped machine; a machine
                    // with no matching user clears the user selection.
                    matchMachineToUser(item.id);
                    mMachineAdapter.setSelectedMachine(item);
                    mMachineAdapter.notifyDataSetChanged();
                    // The bundle carries the machine id and name; the casts below require the host
                    // activity to be a LoggingDualPaneActivity.
                    Bundle bundle = ContainerFragment.getInputBundle(item.id, item.name);
                    ((LoggingDualPaneActivity) getActivity()).setFragment(ContainerFragment.class.getCanonicalName(), bundle);
                    ((LoggingDualPaneActivity) getActivity()).hidePanel();
                }
                else {
                    ToastUtils.showToast(getActivity(), R.string.machineHasNoId, 8000);
                }
            }
        });

        mUserAdapter = new UserAdapter(new UserAdapter.OnItemClickedListener() {
            @Override
            public void onClicked(UserDetails.User item) {
                // A user is opened through the machine they last logged into; a user with no such
                // id gets a toast instead.
                if(item.mLastLoggedInPcID != null && !item.mLastLoggedInPcID.equals("")) {
                    // Highlights the machine whose id equals the user's last machine id, or clears
                    // the machine selection if none is listed.
                    matchUserToMachine(item.mLastLoggedInPcID);
                    mUserAdapter.setSelectedUser(item);
                    mUserAdapter.notifyDataSetChanged();
                    Bundle bundle = ContainerFragment.getInputBundle(item.mLastLoggedInPcID, item.mLastLoggedInPc);
                    ((LoggingDualPaneActivity) getActivity()).setFragment(ContainerFragment.class.getCanonicalName(), bundle);
                    ((LoggingDualPaneActivity) getActivity()).hidePanel();
                }
                else {
                    ToastUtils.showToast(getActivity(), R.string.userHasYetToLogIntoAMachine, 8000);
                }
            }
        });

        // Scanned machines open the same way but change no selection in the other two lists.
        mScanAdapter = new MachineAdapter(new MachineAdapter.OnItemClickedListener() {
            @Override
            public void onClicked(MachineList.Machine item) {
                if(item.id != null && !item.id.equals("")) {
                    mScanAdapter.setSelectedMachine(item);
                    mScanAdapter.notifyDataSetChanged();
                    Bundle bundle = ContainerFragment.getInputBundle(item.id, item.name);
                    ((LoggingDualPaneActivity) getActivity()).setFragment(ContainerFragment.class.getCanonicalName(), bundle);
                    ((LoggingDualPaneActivity) getActivity()).hidePanel();
                }
                else {
                    ToastUtils.showToast(getActivity(), R.string.machineHasNoId, 8000);
                }
            }
        });

        // Set up machine list
        mMachineList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMachineList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        mMachineList.setAdapter(mMachineAdapter);

        // Set up user list
        mUserList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mUserList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        mUserList.setAdapter(mUserAdapter);

        // Set up scan list
        scanList.setLayoutManager(new LinearLayoutManager(getActivity()));
        scanList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        scanList.setAdapter(mScanAdapter);

        scanBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBarCodeScan();
            }
        });

        // The order is stored as well as applied, so the observer and a recreation keep it.
        sortByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserSortOrder = UserDetails.User.SORT_USERNAME;
                mUserAdapter.sort(UserDetails.User.SORT_USERNAME);
                mUserAdapter.notifyDataSetChanged();
            }
        });

        sortByLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserSortOrder = UserDetails.User.SORT_LOGON;
                mUserAdapter.sort(UserDetails.User.SORT_LOGON);
                mUserAdapter.notifyDataSetChanged();
            }
        });

        mMachinesTab.setOnClickListener(mTabClickListener);
        mUsersTab.setOnClickListener(mTabClickListener);
        mScannedTab.setOnClickListener(mTabClickListener);

        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Any editor action hides the keyboard and submits the field's text as the filter for the
        // current tab only.
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ActivityUtils.hideKeyboard(getActivity());
                try {
                    // On the scan tab no search is sent and the stored texts stay as they were.
                    if (mSelectedTabIndex == SelectedTabIndex.TAB_MACHINES.getValue()) {
                        mSearchMachineText = mSearchText.getText().toString();
                        searchMachines(mSearchMachineText);
                    } else if (mSelectedTabIndex == SelectedTabIndex.TAB_USERS.getValue()) {
                        mSearchUserText = mSearchText.getText().toString();
                        searchUsers(mSearchUserText);
                    }
                    setFilterButtonBackground();
                } catch (ServerInteraction.InvalidRequestException e) {
                    Log.e(e);
                    getActivity().finish();
                }
                return true;
            }
        });
        mFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only toggles the search field's visibility; the stored filter stays in force.
                mSearchText.setVisibility(mSearchText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        final SwipeRefreshLayout machineSwipeLayout = layout.findViewById(R.id.swipe_container_machine_list);
        final SwipeRefreshLayout usersSwipeLayout = layout.findViewById(R.id.swipe_container_user_list);
        final SwipeRefreshLayout scanSwipeLayout = layout.findViewById(R.id.swipe_container_scan_list);

        machineSwipeLayout.setColorSchemeResources(R.color.darkBlue, R.color.blue,
                R.color.darkBlue, R.color.blue);

        usersSwipeLayout.setColorSchemeResources(R.color.darkGreen, R.color.green,
                R.color.darkGreen, R.color.green);

        scanSwipeLayout.setColorSchemeResources(R.color.darkRed, R.color.red,
                R.color.darkRed, R.color.red);

        // Each swipe reruns the current tab's search through refresh; the spinner is stopped after
        // 500 ms whether or not the response has arrived.
        machineSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        machineSwipeLayout.setRefreshing(false);
                    }
                }, 500); // delay to show the loading icon
            }
        });

        usersSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        usersSwipeLayout.setRefreshing(false);
                    }
                }, 500); // delay to show the loading icon
            }
        });

        scanSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        scanSwipeLayout.setRefreshing(false);
                    }
                }, 500); // delay to show the loading icon
            }
        });

        // View models are scoped to the fragment and observed with the view lifecycle owner, so a
        // recreated view reattaches to the same data without new observers piling up.
        mUserDetailsViewModel = ViewModelProviders.of(this).get(UserDetails.UserDetailsViewModel.class);
        mUserDetailsViewModel.mUserLiveData.observe(getViewLifecycleOwner(), new Observer<List<UserDetails.User>>() {
            @Override
            public void onChanged(List<UserDetails.User> users) {
                // The adapter takes the new list before sorting, so the sort acts on the fresh
                // results.
                mUserAdapter.setUsers(users);
                // Results come sorted by name; the chosen order is applied again, also after a recreation.
                mUserAdapter.sort(mUserSortOrder);
                mUserAdapter.notifyDataSetChanged();
            }
        });

        mMachineViewModel = ViewModelProviders.of(this).get(MachineList.MachineViewModel.class);
        mMachineViewModel.mMachineLiveData.observe(getViewLifecycleOwner(), new Observer<List<MachineList.Machine>>() {
            @Override
            public void onChanged(List<MachineList.Machine> machines) {
                // Machine results replace the adapter's list as they come, with no sorting.
                mMachineAdapter.setMachines(machines);
                mMachineAdapter.notifyDataSetChanged();
            }
        });

        mMachineAltIdViewModel = ViewModelProviders.of(this).get(MachineListByAltId.MachineAltIdViewModel.class);
        mMachineAltIdViewModel.mMachineLiveData.observe(getViewLifecycleOwner(), new Observer<List<MachineList.Machine>>() {
            @Override
            public void onChanged(List<MachineList.Machine> machines) {
                // A scan's result is taken once, so that a recreated view does not open it again
                if (machines == null) {
                    return;
                }
                mMachineAltIdViewModel.mMachineLiveData.setValue(null);
                // This will become available from a barcode scan
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mScanProgressBar.setVisibility(View.GONE);
                    }
                });

                // An empty result means the scanned contents matched no machine, so only a toast
                // is shown and the scanned list stays unchanged.
                if(machines.size() == 0)
                {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getActivity(), getResources().getString(R.string.scannedMachineCouldntBeFoundAtServer), Toast.LENGTH_LONG);
                        }
                    });
                }
                else {

                    // Copies the current list and appends each result whose id is not already in
                    // it; selected ends as the last result even if it was already present.
                    // Example: scanned [A, B] and results [B, C] give [A, B, C] with C selected.
                    MachineList.Machine selected = null;
                    ArrayList<MachineList.Machine> scannedMachines = new ArrayList<MachineList.Machine>(mScannedMachines);
                    for(MachineList.Machine machine : machines)
                    {
                        selected = machine;
                        boolean found = false;
                        for (MachineList.Machine scanned : mScannedMachines) {
                            // Compares result ids with stored ones by calling equals on the
                            // result's id, so each result here needs a non-null id.
                            if (machine.id.equals(scanned.id)) {
                                found = true;
                            }
                        }
                        if (!found)
                        {
                            scannedMachines.add(machine);
                        }
                    }

                    mScanAdapter.setMachines(scannedMachines);
                    mScannedMachines = scannedMachines;

                    // The list is non-empty here, so selected is set; the scanned machine is
                    // opened but, unlike a tap, the panel is not hidden.
                    if(selected != null) {
                        mScanAdapter.setSelectedMachine(selected);
                        mScanAdapter.notifyDataSetChanged();
                        Bundle bundle = ContainerFragment.getInputBundle(selected.id, selected.name);
                        ((LoggingDualPaneActivity) getActivity()).setFragment(ContainerFragment.class.getCanonicalName(), bundle);
                    }
                }
            }
        });

        // A fresh start loads both lists unfiltered; on recreation no search is sent and the
        // observers receive what the retained view models already hold.
        if(savedInstanceState == null) {
            try {
                searchUsers("");
                searchMachines("");
            } catch (ServerInteraction.InvalidRequestException e) {
                Log.e(e);
                getActivity().finish();
            }
        }
        else
        {
            // Restores the scanned list into both the field and the scan adapter so later merges
            // start from it.
            ArrayList<MachineList.Machine> machines = savedInstanceState.getParcelableArrayList("ScannedList");
            mScannedMachines = machines;
            mScanAdapter.setMachines(machines);
            // The restored tab index is applied by the setSelected call after this block.
            mSelectedTabIndex = BundleUtils.getSelectedTabIndex(savedInstanceState);

            MachineList.Machine machineSelected = savedInstanceState.getParcelable("SelectedMachine");
            mMachineAdapter.setSelectedMachine(machineSelected);
            mMachineAdapter.notifyDataSetChanged();

            UserDetails.User userSelected = savedInstanceState.getParcelable("SelectedUser");
            mUserAdapter.setSelectedUser(userSelected);
            mUserAdapter.notifyDataSetChanged();

            machineSelected = savedInstanceState.getParcelable("SelectedScanned");
            mScanAdapter.setSelectedMachine(machineSelected);
            mScanAdapter.notifyDataSetChanged();

            mSearchMachineText = savedInstanceState.getString("SearchMachineText");
            mSearchUserText = savedInstanceState.getString("SearchUserText");

            // The observer also sorts each new user result by this order.
            mUserSortOrder = BundleUtils.getUserSortOrder(savedInstanceState);
            // Only SORT_LOGON is reapplied here, as results arrive in name order; the user observer
            // applies the chosen order to each result as well.
            if(mUserSortOrder == UserDetails.User.SORT_LOGON) {
                mUserAdapter.sort(mUserSortOrder);
                mUserAdapter.notifyDataSetChanged();
            }
        }

        // Showing the selected tab also loads that tab's stored search text into the field and
        // sets the filter button colour.
        if(mSelectedTabIndex == SelectedTabIndex.TAB_MACHINES.getValue()) {
            setSelected(mMachinesTab);
        }
        else if(mSelectedTabIndex == SelectedTabIndex.TAB_USERS.getValue())
        {
            setSelected(mUsersTab);
        }
        else if(mSelectedTabIndex == SelectedTabIndex.TAB_BARCODESCAN.getValue())
        {
            setSelected(mScannedTab);
        }
        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the settings request is handled on OK; any non-OK result, whatever its request
        // code, hides the scan progress bar.
        if(resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_CODE_SETTINGS:
                    PermissionUtils.goToAppSettings(getActivity());
                    break;
            }
        }
        else {
            // Result not OK
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mScanProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Keys written here must match the ones read in onCreateView when savedInstanceState is
        // not null.
        BundleUtils.addSelectedTabIndexToBundle(bundle, mSelectedTabIndex);
        BundleUtils.addUserSortOrderToBundle(bundle, mUserSortOrder);
        bundle.putParcelable("SelectedMachine", mMachineAdapter.getSelectedMachine());
        bundle.putParcelable("SelectedUser", mUserAdapter.getSelectedUser());
        bundle.putParcelable("SelectedScanned", mScanAdapter.getSelectedMachine());
        bundle.putParcelableArrayList("ScannedList", mScannedMachines);
        bundle.putString("SearchMachineText", mSearchMachineText);
        bundle.putString("SearchUserText", mSearchUserText);
        // The field's current text is stored as well, through the BundleUtils string helper.
        BundleUtils.addStringToBundle(bundle, mSearchText.getText().toString());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The scan starts only if the camera permission is now held; a denial ends the flow
        // silently.
        switch (requestCode)
        {
            case REQUEST_CODE_PERMS_CAMERA:
            {
                if(PermissionUtils.hasPermissionForCamera(getActivity())) {
                    barCodeScan();
                }
                break;
            }
        }
    }

    /**
     * Sends a machine search; results reach mMachineAdapter through the machine observer, and a
     * rejected request throws to the caller.
     */
    private void searchMachines(String searchText) throws ServerInteraction.InvalidRequestException {
        MachineList.search(mMachineViewModel, new OnServerResponseListener(getActivity()), searchText);
    }

    /**
     * Sends a user search; results reach mUserAdapter through the user observer, sorted there by
     * mUserSortOrder.
     */
    private void searchUsers(String searchText) throws ServerInteraction.InvalidRequestException {
        UserDetails.search(mUserDetailsViewModel, new OnServerResponseListener(getActivity()), searchText);
    }

    /**
     * The rights check only shows a toast; setSelected runs for every tab click.
     */
    private View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkUserAccessRights(v);
            setSelected(v);
        }
    };

    private void checkUserAccessRights(View view)
    {
        if(mUsersTab == view)
        {
            // Masks the session rights with the flag value; a zero result means none of the flag's
            // bits are set. Example: rights 5 with a flag value of 2 gives 5 & 2 = 0, so the toast
            // appears.
            if((Session.getInstance().getAccessRights() & AccessRights.ACCESS_USER_DATA.getValue()) == 0)
            {
                ToastUtils.showToast(getActivity(), R.string.youDoNotHaveSufficientRightsToAccessUsers, Toast.LENGTH_SHORT);
            }
        }
    }

    private void setSelected(View view)
    {
        TabContainer tabContainer = (TabContainer) view.getTag();
        // Set before anything else so that setFilterButtonBackground below reads the newly chosen
        // tab.
        mSelectedTabIndex = tabContainer.mNumber;
        if (mMachinesTab == view) {
            mFilterContainer.setVisibility(View.VISIBLE);
            setViewSelected(mMachinesTab);
            setViewUnSelected(mUsersTab);
            setViewUnSelected(mScannedTab);
            // A null stored text shows an empty field.
            mSearchText.setText(mSearchMachineText);
            setFilterButtonBackground();
        } else if (mUsersTab == view) {
            mFilterContainer.setVisibility(View.VISIBLE);
            setViewSelected(mUsersTab);
            setViewUnSelected(mMachinesTab);
            setViewUnSelected(mScannedTab);
            mSearchText.setText(mSearchUserText);
            setFilterButtonBackground();
        } else {
            // The scan tab hides the filter area and keyboard and leaves the field text as it was.
            ActivityUtils.hideKeyboard(getActivity());
            mFilterContainer.setVisibility(View.GONE);
            setViewUnSelected(mUsersTab);
            setViewUnSelected(mMachinesTab);
            setViewSelected(mScannedTab);
        }
        // The tab index doubles as the flipper child index.
        mFlipper.setDisplayedChild(mSelectedTabIndex);
    }

    private void setViewSelected(FrameLayout view)
    {
        TabContainer tabContainer = (TabContainer) view.getTag();
        // mTabType shows the label of the tab passed here; setSelected calls this once, for the
        // chosen tab.
        mTabType.setText(tabContainer.mLabel);
        View selected = tabContainer.mSelected;
        selected.setVisibility(View.VISIBLE);
    }

    private void setViewUnSelected(FrameLayout view)
    {
        TabContainer tabContainer = (TabContainer) view.getTag();
        View selected = tabContainer.mSelected;
        // INVISIBLE keeps the indicator's space so the tab strip does not shift on selection.
        selected.setVisibility(View.INVISIBLE);
    }

    private void setFilterButtonBackground()
    {
        // The button takes the tab's colour only when that tab has a non-empty stored filter; for
        // example the machines tab with "lab" gets light blue, while the scan tab is always white.
        if (mSelectedTabIndex == SelectedTabIndex.TAB_MACHINES.getValue() && (mSearchMachineText != null && !mSearchMachineText.isEmpty()))
        {
            mFilterButton.setBackgroundResource(R.drawable.shape_circle_lightblue);
        }
        else if (mSelectedTabIndex == SelectedTabIndex.TAB_USERS.getValue() && (mSearchUserText != null && !mSearchUserText.isEmpty()))
        {
            mFilterButton.setBackgroundResource(R.drawable.shape_circle_lightgreen);
        }
        else
        {
            mFilterButton.setBackgroundResource(R.drawable.shape_circle_white);
        }
    }

    /**
     * Reruns the current tab's search with its stored filter, or with "" when that filter is null
     * or empty; on the scan tab nothing is sent.
     */
    private void refresh()
    {
        try {
            if (mSelectedTabIndex == SelectedTabIndex.TAB_MACHINES.getValue()) {
                if(mSearchMachineText != null && !mSearchMachineText.isEmpty()) {
                    searchMachines(mSearchMachineText);
                }
                else {
                    searchMachines("");
                }
            } else if (mSelectedTabIndex == SelectedTabIndex.TAB_USERS.getValue()) {
                if(mSearchUserText != null && !mSearchUserText.isEmpty()) {
                    searchUsers(mSearchUserText);
                }
                else {
                    searchUsers("");
                }
            }
            setFilterButtonBackground();
        } catch (ServerInteraction.InvalidRequestException e) {
            Log.e(e);
            getActivity().finish();
        }
    }

    /**
     * Walks every user in the adapter and keeps the last one whose last machine id equals
     * machineId; with no match the user selection is set to null.
     */
    private void matchMachineToUser(String machineId)
    {
        UserDetails.User selectedUser = null;

        for (int i = 0; i < mUserAdapter.getItemCount(); i++) {
            UserDetails.User user = mUserAdapter.getItemAtPosition(i);
            if (user.mLastLoggedInPcID != null && user.mLastLoggedInPcID.equals(machineId)) {
                selectedUser = user;
            }
        }

        mUserAdapter.setSelectedUser(selectedUser);
        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * Walks every machine in the adapter and keeps the last one whose id equals machineId; with no
     * match the machine selection is set to null.
     */
    private void matchUserToMachine(String machineId)
    {
        MachineList.Machine selectedMachine = null;

        for (int i = 0; i < mMachineAdapter.getItemCount(); i++) {
            MachineList.Machine machine = mMachineAdapter.getItemAtPosition(i);
            if (machine.id != null && machine.id.equals(machineId)) {
                selectedMachine = machine;
            }
        }

        mMachineAdapter.setSelectedMachine(selectedMachine);
        mMachineAdapter.notifyDataSetChanged();
    }

    /**
     * With the permission held the scan starts; if asking is still allowed the request is marked
     * as made and sent; otherwise the settings dialog is shown.
     */
    private void onBarCodeScan()
    {
        if(PermissionUtils.hasPermissionForCamera(getActivity())) {
            barCodeScan();
        }
        else {
            if (PermissionUtils.shouldAskForCameraPermission(getActivity())) {
                PermissionUtils.markedPermissionAsAskedForCamera(getActivity());
                PermissionUtils.requestPermissionsForCamera(this, REQUEST_CODE_PERMS_CAMERA);
            } else {
                displayGoToSettingsDialog();
            }
        }
    }

    /**
     * Shows the progress bar and starts the scanner; the result comes back in barcodeLauncher.
     */
    private void barCodeScan()
    {
        // Hidden again by a cancelled scan, by a failed lookup, by the alt-id result observer, or by
        // a non-OK activity result.
        mScanProgressBar.setVisibility(View.VISIBLE);

        ScanOptions options = new ScanOptions();
        // An empty prompt and no beep are set on the scanner.
        options.setPrompt("");
        options.setBeepEnabled(false);

        barcodeLauncher.launch(options);
    }

    /**
     * Opens DialogActivity with the permissions dialog as its action and the message in its
     * extras; the result returns under REQUEST_CODE_SETTINGS.
     */
    private void displayGoToSettingsDialog()
    {
        Intent intent = new Intent(getActivity(), DialogActivity.class);
        intent.setAction(PermissionsDialogFragment.class.getCanonicalName());
        Bundle bundle = BundleUtils.getBundleFromString(getString(R.string.onePermissionWereRejectedGoToApplicationSettings));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_SETTINGS);
    }

    /**
     * Registered as a field initializer so registration happens before the fragment is created,
     * which registerForActivityResult requires.
     */
    private final ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(),
            result -> {
                try {
                    // Null contents mean the scan was cancelled, so only the progress bar is
                    // hidden; otherwise the text is looked up and the answer arrives in the alt-id
                    // observer.
                    if (result.getContents() != null) {
                        final String id = result.getContents();
                        Log.e(getLoggingName(), id);
                        MachineListByAltId.search(mMachineAltIdViewModel, new OnServerResponseListener(getActivity()), id);
                    } else {
                        mScanProgressBar.setVisibility(View.GONE);
                    }
                }
                catch(Exception ex)
                {
                    // A failure here is logged and hides the progress bar.
                    Log.e(ex);
                    mScanProgressBar.setVisibility(View.GONE);
                }
            });

}
