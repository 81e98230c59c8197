/*
 * Shows the change history of one hardware device in a dialog page. It reads a title, a machine id
 * and a device id from the "values" string list that HistoryHardwareFragment puts in its intent.
 * CategoryChanges.search then fills a ViewModel scoped to this fragment, and an observer pushes
 * each change list into the adapter. A header row above the list, built from the item views,
 * labels the columns.
 */
package com.zalmetix.dna.console.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.adapter.HistoryHardwareCategoryAdapter;
import com.zalmetix.dna.console.beans.CategoryChanges;
import com.zalmetix.dna.console.beans.MachineDetails;
import com.zalmetix.dna.console.beans.OnServerResponseListener;
import com.zalmetix.dna.console.utils.ServerInteraction;
import com.zalmetix.library.common.fragment.LoggingFragment;

import java.util.ArrayList;
import java.util.List;

public class HistoryCategoryFragment extends LoggingFragment
{
    /**
     * The adapter is created near the end of onCreateView and is filled only by the LiveData
     * observer.
     */
    private HistoryHardwareCategoryAdapter mAdapter;

    /**
     * Scoped to this fragment rather than the activity, so each opened history page holds its own
     * search result.
     */
    private CategoryChanges.CategoryChangesViewModel mCategoryChangesViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.fragment_history_category, container, false);

        RecyclerView recyclerView = rootView.findViewById( R.id.changes );

        TextView title = rootView.findViewById( R.id.title );
        ImageView status = rootView.findViewById( R.id.status );
        TextView change = rootView.findViewById( R.id.change );
        TextView oldValue = rootView.findViewById( R.id.oldValue );
        TextView value = rootView.findViewById( R.id.value );
        TextView date = rootView.findViewById( R.id.date );

        Bundle inputBundle = getArguments();

        // The "values" key and the order title, machine id, device id must match what
        // HistoryHardwareFragment adds. A list with fewer than three entries throws
        // IndexOutOfBoundsException.
        ArrayList<String> parameters = inputBundle.getStringArrayList("values");

        title.setText( parameters.get(0) );
        String machineId = parameters.get(1);
        String deviceId = parameters.get(2);

        mCategoryChangesViewModel = ViewModelProviders
                .of(this).get(CategoryChanges.CategoryChangesViewModel.class);

        // This observer is registered before mAdapter is created. That is safe only because
        // LiveData delivers once the fragment's view is started, which is after onCreateView returns.
        mCategoryChangesViewModel.mChangeLiveData.observe(getViewLifecycleOwner(), new Observer<List<MachineDetails.Change>>()
        {
            @Override
            public void onChanged(List<MachineDetails.Change> changes) {

                // A null list is skipped; an empty list is passed on and clears the shown changes.
                if( null != changes ) {
                    mAdapter.setChanges( changes );
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // The search runs only on first creation; a recreated view observes whatever result the
        // ViewModel still holds.
        if( savedInstanceState == null ) {

            try
            {
                CategoryChanges.search(
                        mCategoryChangesViewModel,
                        new OnServerResponseListener(getActivity()),
                        machineId,
                        deviceId);
            }
            catch (ServerInteraction.InvalidRequestException e) {

                // A request rejected before sending is logged and the hosting activity is
                // finished, returning the view without the header labels or adapter set up below.
                Log.e(e);
                getActivity().finish();
                return rootView;
            }
        }

        // The header reuses the row views, so the status icon is hidden, keeping its space. The
        // old-value label is wrapped in parentheses to match how rows show the previous value.
        status.setVisibility( View.INVISIBLE );
        change.setText( getResources().getString( R.string.change) );
        oldValue.setText( "(" + getResources().getString( R.string.oldValue) + ")"  );
        value.setText(getResources().getString( R.string.value) );
        date.setText(getResources().getString( R.string.date) );

        recyclerView.setLayoutManager( new LinearLayoutManager( getActivity() ) );

        // Uses a vertical LinearLayoutManager so changes stack one per row.
        mAdapter = new HistoryHardwareCategoryAdapter();
        recyclerView.setAdapter( mAdapter );

        return rootView;
    }
}
