/*
 * Lists a machine's software changes in a vertical, divided RecyclerView, reading them from the
 * activity-scoped MachineDetailsViewModel that ContainerFragment fills. The list area stays
 * invisible until a non-empty software change list arrives. That list is then sorted and handed to
 * the adapter.
 */
package com.zalmetix.dna.console.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.adapter.HistorySoftwareAdapter;
import com.zalmetix.dna.console.beans.MachineDetails;
import com.zalmetix.library.view.SimpleDividerItemDecoration;

import java.util.Collections;

public class HistorySoftwareFragment extends RefreshablePage
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.fragment_history_software, container, false);

        RecyclerView recyclerView = rootView.findViewById( R.id.softwareChanges );

        final View parentContainer = rootView.findViewById( R.id.parentContainer );

        // Kept invisible until the observer below gets at least one software change, so an empty
        // list never shows.
        parentContainer.setVisibility( View.INVISIBLE );

        recyclerView.setLayoutManager( new LinearLayoutManager( getActivity() ) );
        recyclerView.addItemDecoration( new SimpleDividerItemDecoration( getActivity() ) );

        final HistorySoftwareAdapter adapter = new HistorySoftwareAdapter();

        recyclerView.setAdapter( adapter );

        MachineDetails.MachineDetailsViewModel machineDetailsVM = ViewModelProviders
                .of(getActivity()).get(MachineDetails.MachineDetailsViewModel.class);

        machineDetailsVM.changes.observe(getViewLifecycleOwner(), new Observer<MachineDetails.Changes>()
        {
            @Override
            public void onChanged(MachineDetails.Changes changes) {

                // A null or empty software list is ignored, leaving the adapter and the
                // container's visibility as they were.
                if( null != changes && null != changes.software && !changes.software.isEmpty() ) {

                    // Sorts in place using the elements' natural ordering. The list object belongs
                    // to the shared ViewModel value, so other observers of the same changes see it
                    // reordered too.
                    Collections.sort( changes.software );
                    adapter.setChanges( changes.software );
                    adapter.notifyDataSetChanged();
                    parentContainer.setVisibility( View.VISIBLE );
                }
            }
        });

        return rootView;
    }
}
