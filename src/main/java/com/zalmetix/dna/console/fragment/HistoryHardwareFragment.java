/*
 * Shows a machine's hardware changes grouped by category in a two-column grid, reading them from
 * the activity-scoped MachineDetailsViewModel. Tapping a grid item opens DialogActivity with its
 * action set to HistoryCategoryFragment's canonical class name. The extras hold a "values" list of
 * the category, the machine id and the item's device id, which HistoryCategoryFragment reads by
 * position to search that device's history.
 */
package com.zalmetix.dna.console.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.adapter.HistoryHardwareCategoryCountAdapter;
import com.zalmetix.dna.console.beans.MachineDetails;
import com.zalmetix.library.common.activity.DialogActivity;

import java.util.ArrayList;

public class HistoryHardwareFragment extends RefreshablePage
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.fragment_history_hardware, container, false);

        RecyclerView recyclerView = rootView.findViewById( R.id.hardwareChanges );
        // The span count of 2 lays the category items out two per row.
        recyclerView.setLayoutManager( new GridLayoutManager( getActivity(), 2 ) );

        final HistoryHardwareCategoryCountAdapter adapter = new HistoryHardwareCategoryCountAdapter( getActivity(),
                new HistoryHardwareCategoryCountAdapter.OnItemClickedListener()
                {
                    @Override
                    public void onClicked( String hardwareCategory, MachineDetails.HardwareChange item )
                    {
                        Intent intent = new Intent( getActivity(), DialogActivity.class );
                        Bundle outputBundle = new Bundle();

                        // If either the category or the item is null, nothing is sent and no
                        // dialog opens.
                        if( null != hardwareCategory && null != item )
                        {
                            // The order is the contract with HistoryCategoryFragment: index 0
                            // becomes its title, 1 the machine id and 2 the device id passed to
                            // CategoryChanges.search.
                            ArrayList<String> outputParameters = new ArrayList<>();
                            outputParameters.add( hardwareCategory );
                            outputParameters.add( getMachineId() );
                            outputParameters.add( item.deviceID );
                            // This uses the literal "values" key instead of BundleUtils, matching
                            // the getStringArrayList("values") read in HistoryCategoryFragment.
                            outputBundle.putStringArrayList("values", outputParameters );
                            intent.putExtras(outputBundle);
                            intent.setAction( HistoryCategoryFragment.class.getCanonicalName() );
                            startActivity( intent );
                        }
                    }
                } );

        recyclerView.setAdapter( adapter );

        // The activity scope gives this page the instance ContainerFragment filled, so no fetch is
        // made here.
        MachineDetails.MachineDetailsViewModel machineDetailsViewModel = ViewModelProviders
                .of(getActivity()).get(MachineDetails.MachineDetailsViewModel.class);

        machineDetailsViewModel.changes.observe(getViewLifecycleOwner(), new Observer<MachineDetails.Changes>()
        {
            @Override
            public void onChanged(MachineDetails.Changes changes) {

                // Null or empty hardware changes are ignored, so the grid keeps its previous
                // contents instead of being cleared.
                if( null != changes && null != changes.hardware && !changes.hardware.isEmpty() ) {

                    adapter.setHardwareChanges( changes.hardware );
                    adapter.notifyDataSetChanged();
                }
            }
        });

        return rootView;
    }
}
