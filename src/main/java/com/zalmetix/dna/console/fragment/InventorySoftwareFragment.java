/*
 * Lists the installed programs of the machine held in the activity-scoped MachineDetails view
 * model, and opens a dialog for a tapped program. One adapter is created together with its click
 * listener. Each details emission swaps in the program list and reveals the page.
 */
package com.zalmetix.dna.console.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.adapter.InventorySoftwareAdapter;
import com.zalmetix.dna.console.beans.MachineDetails;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.library.common.util.BundleUtils;

import java.util.ArrayList;

/**
 * Software details page.
 */
public class InventorySoftwareFragment extends RefreshablePage
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_inventory_software, container, false);
        RecyclerView softwareDetails = view.findViewById(R.id.softwareDetails);
        final View parentContainer = view.findViewById(R.id.parentContainer);
        parentContainer.setVisibility(View.INVISIBLE);

        softwareDetails.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The tap handler packs name, publisher and version, in that order, into a string list.
        // SoftwareItemInventory reads them back at index 0, 1 and 2, so the order must match. The
        // intent action carries SoftwareItemInventory's canonical class name.
        final InventorySoftwareAdapter softwareAdapter = new InventorySoftwareAdapter(new InventorySoftwareAdapter.OnItemClickedListener()
        {
            @Override
            public void onClicked(@NonNull MachineDetails.Program program)
            {
                Intent intent = new Intent(getActivity(), DialogActivity.class);
                ArrayList<String> outputParameters = new ArrayList<>();
                outputParameters.add(program.name);
                outputParameters.add(program.publisher);
                outputParameters.add(program.version);
                Bundle bundle = new Bundle();
                BundleUtils.addStringArrayListToBundle(bundle, outputParameters);
                intent.putExtras(bundle);
                intent.setAction(SoftwareItemInventory.class.getCanonicalName());
                getActivity().startActivity(intent);
            }
        });
        softwareDetails.setAdapter(softwareAdapter);

        MachineDetails.MachineDetailsViewModel model = ViewModelProviders.of(getActivity()).get(MachineDetails.MachineDetailsViewModel.class);
        model.details.observe(getViewLifecycleOwner(), new Observer<MachineDetails.Details>()
        {
            @Override
            public void onChanged(@Nullable MachineDetails.Details details)
            {
                if(details != null)
                {

                    // Only a non-empty program list updates the adapter and reveals the container.
                    // A null software block or an empty list leaves the previous list and
                    // visibility as they were. notifyDataSetChanged follows so the RecyclerView
                    // rebinds its rows to the new list.
                    if (details.software != null && !details.software.programs.isEmpty()) {
                        softwareAdapter.setSoftwareList(details.software.programs);
                        softwareAdapter.notifyDataSetChanged();
                        parentContainer.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        return view;
    }

}
