/*
 * Rows are inflated from listitem_software in onCreateViewHolder and filled from mSoftwareList in
 * onBindViewHolder. Each ViewHolder installs one click handler that looks up the tapped row's
 * current adapter position in that same list, so the listener gets the Program the row shows at
 * the moment of the tap. setSoftwareList swaps the list, and getItemCount reports the new size at
 * once, so the caller must notify before the next layout for the rows to match.
 */
package com.zalmetix.dna.console.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.beans.MachineDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed programs by name and version and reports clicks to the listener.
 */
public class InventorySoftwareAdapter extends RecyclerView.Adapter<InventorySoftwareAdapter.ViewHolder> {
    /**
     * Starts empty so the adapter shows no rows until setSoftwareList is called; a null passed
     * there would make getItemCount throw.
     */
    private List<MachineDetails.Program> mSoftwareList = new ArrayList<>();
    private final OnItemClickedListener mListener;

    public interface OnItemClickedListener {
        void onClicked(MachineDetails.Program program);
    }

    /**
     * Not static, so the click handler can reach the adapter's list and listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView version;

        public ViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            this.version = itemView.findViewById(R.id.version);
            // Installed once per holder rather than on each bind, so a recycled row still reports
            // the item it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // A row tapped while its list changes, before it is laid out again, has no
                    // position and opens nothing.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mListener.onClicked(mSoftwareList.get(position));
                }
            });
        }
    }

    public InventorySoftwareAdapter(OnItemClickedListener listener) {
        this.mListener = listener;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for its layout params, with attachToRoot false because RecyclerView
        // adds the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_software, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        MachineDetails.Program program = this.mSoftwareList.get(position);
        holder.name.setText(program.name);
        holder.version.setText(program.version);
    }

    public int getItemCount() {
        return this.mSoftwareList.size();
    }

    /**
     * Stores the list by reference without notifying; the caller triggers the refresh.
     */
    public void setSoftwareList(List<MachineDetails.Program> softwareList) {
        this.mSoftwareList = softwareList;
    }
}
