/*
 * Hosts the machine-detail screen: a row of five tab views swaps a child page into
 * R.id.fragmentContainer, while a progress bar covers the wait for data. On first creation it asks
 * the server to fill the activity-scoped MachineDetailsViewModel for the machine id from its
 * arguments, and shows the hardware-inventory page. The child pages observe that same ViewModel.
 * Observers here hide the progress bar once fetching reports done. They also enable or dim each
 * tab, judging the fetched data together with the session's access-right bit flags. The selected
 * tab index is saved and restored, so selectTab can tell when a tap would only reload the current
 * page.
 */
package com.zalmetix.dna.console.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.beans.MachineDetails;
import com.zalmetix.dna.console.beans.OnServerResponseListener;
import com.zalmetix.dna.console.beans.Session;
import com.zalmetix.dna.console.utils.AccessRights;
import com.zalmetix.dna.console.utils.ServerInteraction;
import com.zalmetix.library.common.activity.AbstractPaneActivity;
import com.zalmetix.library.common.fragment.ContentFragment;
import com.zalmetix.library.common.util.BundleUtils;

public class ContainerFragment extends ContentFragment
{
    /**
     * These are the argument keys written by getInputBundle; getIdFromBundle reads the id back
     * under the same key.
     */
    private static final String BUNDLE_ID = "id";
    private static final String BUNDLE_NAME = "name";

    private String mMachineId;

    private MachineDetails.MachineDetailsViewModel mMachineDetailsViewModel;

    /**
     * Holds a SelectedTabIndex value from 0 to 4. Its default of 0 matches the hardware-inventory
     * page added on first creation, so tapping that tab first does not replace it.
     */
    private int mSelectedTabIndex;

    private View mTabHardwareInventory;
    private View mTabSoftwareInventory;
    private View mTabHardwareHistory;
    private View mTabSoftwareHistory;
    private View mTabAlerts;

    private View mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.fragment_container, container, false);

        mTabHardwareInventory = rootView.findViewById( R.id.tabHardwareInventory );
        mTabSoftwareInventory = rootView.findViewById( R.id.tabSoftwareInventory );
        mTabHardwareHistory =  rootView.findViewById( R.id.tabHardwareHistory );
        mTabSoftwareHistory = rootView.findViewById( R.id.tabSoftwareHistory );
        mTabAlerts = rootView.findViewById( R.id.tabAlerts );
        mProgressBar = rootView.findViewById( R.id.progressBar );

        // One listener serves all five tabs; selectTab tells them apart by comparing the clicked
        // view with each tab field.
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectTab( v );
            }
        };

        mTabHardwareInventory.setOnClickListener( clickListener );
        mTabSoftwareInventory.setOnClickListener( clickListener );
        mTabSoftwareHistory.setOnClickListener( clickListener );
        mTabHardwareHistory.setOnClickListener( clickListener );
        mTabAlerts.setOnClickListener( clickListener );

        // getArguments must be a bundle like the one getInputBundle builds. On null arguments
        // getIdFromBundle throws NullPointerException.
        mMachineId = getIdFromBundle( getArguments() );

        // This is scoped to the activity so that every child page, which also asks the activity's
        // provider, gets this same instance and its data.
        mMachineDetailsViewModel = ViewModelProviders.of(getActivity())
                .get(MachineDetails.MachineDetailsViewModel.class);

        // The bar is hidden only on a true value; null or false leaves it in whatever state it
        // has.
        mMachineDetailsViewModel.dataFetched.observe( getViewLifecycleOwner(), new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean dataFetched) {

                if( null != dataFetched && dataFetched ) {
                    mProgressBar.setVisibility( View.GONE );
                }
            }
        });

        // On recreation the child fragment manager restores the current page itself, and only the
        // tab index is read back. Fetching and adding the first page happen only when there is no
        // saved state.
        if( savedInstanceState == null ) {

            showProgressBar();
            // An invalid request is logged and the activity is finished. The early return skips
            // adding the first page and setting up the tab states.
            try {
                MachineDetails.refresh(
                        mMachineDetailsViewModel,
                        new OnServerResponseListener(getActivity()),
                        mMachineId);
            } catch (ServerInteraction.InvalidRequestException e) {

                Log.e(e);
                getActivity().finish();
                return rootView;
            }
            setContentFragment( new InventoryHardwareFragment() );
        } else {

            // This reads the int written by addIntToBundle in onSaveInstanceState, so both must
            // keep using BundleUtils' single int slot.
            mSelectedTabIndex = BundleUtils.getIntFromBundle( savedInstanceState );
        }

        // The rights are read once and captured by the observers below. A change to the session's
        // rights therefore shows only when this view is created again.
        final int accessRights = Session.getInstance().getAccessRights();

        // Hardware inventory needs either the hardware bit or the user-data bit. For example,
        // rights holding only ACCESS_USER_DATA still enable it. With neither bit, the tab is
        // dimmed to 0.2 alpha and disabled.
        if( ( accessRights & AccessRights.ACCESS_HARDWARE.getValue() ) == 0
                && ( accessRights & AccessRights.ACCESS_USER_DATA.getValue() ) == 0 ) {

            mTabHardwareInventory.setAlpha(0.2f );
            mTabHardwareInventory.setEnabled( false );
        }
        else {

            mTabHardwareInventory.setAlpha(1.0f );
            mTabHardwareInventory.setEnabled( true );
        }

        // Software inventory is re-judged on every details update. It needs at least one program
        // and the software bit, so a machine with an empty program list gets a dimmed tab even
        // with full rights.
        mMachineDetailsViewModel.details.observe(getViewLifecycleOwner(), new Observer<MachineDetails.Details>()
        {
            @Override
            public void onChanged(MachineDetails.Details details) {

                if( null != details && null != details.software && null != details.software.programs
                        && !details.software.programs.isEmpty()
                        && ( accessRights & AccessRights.ACCESS_SOFTWARE.getValue() ) != 0) {

                    mTabSoftwareInventory.setAlpha(1.0f );
                    mTabSoftwareInventory.setEnabled( true );
                } else {

                    mTabSoftwareInventory.setAlpha(0.2f );
                    mTabSoftwareInventory.setEnabled( false );
                }
            }
        });

        // Hardware history needs a non-empty hardware change list and both the hardware and the
        // history bits; missing either bit dims the tab.
        mMachineDetailsViewModel.changes.observe(getViewLifecycleOwner(), new Observer<MachineDetails.Changes>()
        {
            @Override
            public void onChanged(MachineDetails.Changes changes) {

                if( null != changes && null != changes.hardware && !changes.hardware.isEmpty()
                && ( accessRights & AccessRights.ACCESS_HARDWARE.getValue() ) != 0
                && ( accessRights & AccessRights.ACCESS_HISTORY.getValue() ) != 0) {

                    mTabHardwareHistory.setAlpha(1.0f );
                    mTabHardwareHistory.setEnabled( true );
                } else {

                    mTabHardwareHistory.setAlpha(0.2f );
                    mTabHardwareHistory.setEnabled( false );
                }
            }
        });

        mMachineDetailsViewModel.changes.observe(getViewLifecycleOwner(), new Observer<MachineDetails.Changes>()
        {
            @Override
            public void onChanged(MachineDetails.Changes changes) {

                if( null != changes && null != changes.hardware && !changes.hardware.isEmpty()
                        && ( accessRights & AccessRights.ACCESS_HARDWARE.getValue() ) != 0
                        && ( accessRights & AccessRights.ACCESS_HISTORY.getValue() ) != 0) {

                    mTabHardwareHistory.setAlpha(1.0f );
                    mTabHardwareHistory.setEnabled( true );
                } else {

                    mTabHardwareHistory.setAlpha(0.2f );
                    mTabHardwareHistory.setEnabled( false );
                }

                // Software history follows the same rule with the software bit: non-empty software
                // changes plus the software and history bits.
                if( null != changes && null != changes.software && !changes.software.isEmpty()
                && ( accessRights & AccessRights.ACCESS_SOFTWARE.getValue() ) != 0
                && ( accessRights & AccessRights.ACCESS_HISTORY.getValue() ) != 0) {

                    mTabSoftwareHistory.setAlpha(1.0f );
                    mTabSoftwareHistory.setEnabled( true );
                } else {

                    mTabSoftwareHistory.setAlpha(0.2f );
                    mTabSoftwareHistory.setEnabled( false );
                }
            }
        });

        // Alerts need at least one alert and the alerting bit; an empty list dims the tab whatever
        // the rights.
        mMachineDetailsViewModel.alerts.observe(getViewLifecycleOwner(), new Observer<MachineDetails.Alerts>()
        {
            @Override
            public void onChanged(MachineDetails.Alerts alerts) {

                if( null != alerts && null != alerts.alerts && !alerts.alerts.isEmpty()
                        && ( accessRights & AccessRights.ACCESS_ALERTING.getValue() ) != 0) {

                    mTabAlerts.setAlpha(1.0f );
                    mTabAlerts.setEnabled( true );
                } else {

                    mTabAlerts.setAlpha(0.2f );
                    mTabAlerts.setEnabled( false );
                }
            }
        });

        return rootView;
    }

    /**
     * Builds the arguments this fragment expects, putting the machine id and name as plain strings
     * under the shared keys.
     */
    public static Bundle getInputBundle( String id, String name )
    {
        Bundle args = new Bundle();
        args.putString( BUNDLE_ID , id );
        args.putString( BUNDLE_NAME, name );
        return args;
    }

    private String getIdFromBundle( Bundle bundle )
    {
        return bundle.getString( BUNDLE_ID);
    }

    @Override
    public void onSaveInstanceState(Bundle outState )
    {
        super.onSaveInstanceState( outState );
        // Saves only the tab index; the machine id is read again from the arguments, which the
        // framework keeps across recreation.
        BundleUtils.addIntToBundle( outState, mSelectedTabIndex );
    }

    /**
     * Each tab gets a fixed int so the selection fits in a Bundle. The values must stay distinct
     * and 0 must remain the hardware-inventory page.
     */
    private enum SelectedTabIndex
    {
        TAB_HARDWARE_INVENTORY(0),
        TAB_SOFTWARE_INVENTORY(1),
        TAB_HARDWARE_HISTORY(2),
        TAB_SOFTWARE_HISTORY(3),
        TAB_ALERTS(4);

        private int value;

        SelectedTabIndex(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Tapping the tab already selected returns early, so the shown page is not torn down and
     * rebuilt. Any other tab records its index first and then swaps in a new page instance. A view
     * that is none of the five tabs changes nothing.
     */
    private void selectTab( View view )
    {
        if( view == mTabHardwareInventory ) {

            if( mSelectedTabIndex == SelectedTabIndex.TAB_HARDWARE_INVENTORY.getValue() ) {
                return;
            }
            mSelectedTabIndex = SelectedTabIndex.TAB_HARDWARE_INVENTORY.getValue();
            setContentFragment( new InventoryHardwareFragment() );
        } else if( view == mTabSoftwareInventory ) {

            if( mSelectedTabIndex == SelectedTabIndex.TAB_SOFTWARE_INVENTORY.getValue() ) {
                return;
            }
            mSelectedTabIndex = SelectedTabIndex.TAB_SOFTWARE_INVENTORY.getValue();
            setContentFragment( new InventorySoftwareFragment() );
        } else if( view == mTabHardwareHistory ) {

            if( mSelectedTabIndex == SelectedTabIndex.TAB_HARDWARE_HISTORY.getValue() ) {
                return;
            }
            mSelectedTabIndex = SelectedTabIndex.TAB_HARDWARE_HISTORY.getValue();
            setContentFragment( new HistoryHardwareFragment() );
        } else if( view == mTabSoftwareHistory ) {

            if( mSelectedTabIndex == SelectedTabIndex.TAB_SOFTWARE_HISTORY.getValue() ) {
                return;
            }
            mSelectedTabIndex = SelectedTabIndex.TAB_SOFTWARE_HISTORY.getValue();
            setContentFragment( new HistorySoftwareFragment() );
        } else if( view == mTabAlerts ) {

            if( mSelectedTabIndex == SelectedTabIndex.TAB_ALERTS.getValue() ) {
                return;
            }
            mSelectedTabIndex = SelectedTabIndex.TAB_ALERTS.getValue();
            setContentFragment( new AlertsFragment() );
        }
    }

    private void showProgressBar()
    {
        mProgressBar.setVisibility( View.VISIBLE );
    }

    /**
     * The page goes through the child fragment manager, so it belongs to this fragment and is
     * restored with it. replace removes whatever page the container held before.
     */
    private void setContentFragment( RefreshablePage refreshablePage )
    {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentContainer, refreshablePage );
        transaction.commit();
    }

    public String getMachineId()
    {
        return mMachineId;
    }

    /**
     * The activity must be an AbstractPaneActivity or the cast throws ClassCastException. Back
     * replaces this pane with ServerInfoFragment and returns true instead of leaving the default
     * back handling to run.
     */
    @Override
    public boolean onBack()
    {
        AbstractPaneActivity paneActivity = (AbstractPaneActivity) getActivity();
        paneActivity.setFragment(ServerInfoFragment.class.getCanonicalName(), null);
        return true;
    }
}
