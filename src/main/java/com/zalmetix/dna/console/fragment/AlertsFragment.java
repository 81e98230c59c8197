/*
 * Lists a machine's alerts in a vertical RecyclerView, reading them from the activity-scoped
 * MachineDetailsViewModel that ContainerFragment fills from the server. The list area stays
 * invisible until a non-empty alert list arrives. Tapping an alert opens DialogActivity with its
 * action set to AlertItem's canonical class name. The intent extras carry the alert's four fields
 * as a string list, in the order AlertItem reads them back.
 */
package com.zalmetix.dna.console.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.adapter.AlertsAdapter;
import com.zalmetix.dna.console.beans.MachineDetails;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.library.common.util.BundleUtils;

import java.util.ArrayList;

public class AlertsFragment extends RefreshablePage
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.fragment_alerts, container, false);

        RecyclerView recyclerView = rootView.findViewById( R.id.alerts );
        final View parentContainer = rootView.findViewById( R.id.parentContainer );

        // INVISIBLE keeps the layout space but hides the list until the observer below receives at
        // least one alert.
        parentContainer.setVisibility( View.INVISIBLE );

        recyclerView.setLayoutManager( new LinearLayoutManager( getActivity() ) );

        final AlertsAdapter adapter = new AlertsAdapter( new AlertsAdapter.OnItemClickedListener() {
            @Override
            public void onClicked( MachineDetails.Alert alert)
            {
                Intent intent = new Intent( getActivity(), DialogActivity.class );
                // The order here is the contract with AlertItem, which reads index 0 as the
                // description, 1 as the date, 2 as the text and 3 as the level, parsed as an
                // integer. Reordering or adding entries here must be matched there.
                ArrayList<String> outputParameters = new ArrayList<>();
                outputParameters.add( alert.description );
                outputParameters.add( alert.dateraised );
                outputParameters.add( alert.alerttext );
                outputParameters.add( alert.alertlevel );

                Bundle outputBundle = new Bundle();
                BundleUtils.addStringArrayListToBundle( outputBundle, outputParameters );
                intent.putExtras(outputBundle);
                intent.setAction( AlertItem.class.getCanonicalName() );
                getActivity().startActivity( intent );
            }
        } );
        recyclerView.setAdapter( adapter );

        // The ViewModel is taken from the activity, not this fragment, so this page sees the same
        // instance ContainerFragment passed to MachineDetails.refresh.
        MachineDetails.MachineDetailsViewModel machineDetailsVM = ViewModelProviders
                .of(getActivity()).get(MachineDetails.MachineDetailsViewModel.class);

        // Using the view lifecycle owner ties the observer to this view, so a recreated view
        // registers a fresh observer instead of stacking duplicates.
        machineDetailsVM.alerts.observe( getViewLifecycleOwner(), new Observer<MachineDetails.Alerts>() {
            @Override
            public void onChanged(MachineDetails.Alerts alerts)
            {
                // A null or empty alert list is ignored, so the adapter keeps its previous alerts
                // and the container stays hidden if none ever arrived.
                if( null != alerts && null != alerts.alerts && !alerts.alerts.isEmpty() ) {
                    adapter.setAlerts(alerts.alerts);
                    adapter.notifyDataSetChanged();
                    parentContainer.setVisibility( View.VISIBLE );
                }
            }
        });

        return rootView;
    }
}
