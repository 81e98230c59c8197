/*
 * Lists software changes as rows of name, date and an operation icon chosen from the characters in
 * the change's opID. The list is set through setChanges and read by position while binding.
 */
package com.zalmetix.dna.console.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.beans.MachineDetails;

import java.util.ArrayList;
import java.util.List;

public class HistorySoftwareAdapter extends RecyclerView.Adapter<HistorySoftwareAdapter.ViewHolder> {
    private List<MachineDetails.Change> mChanges = new ArrayList<>();

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView change;
        TextView date;
        ImageView status;

        public ViewHolder(View itemView) {
            super(itemView);
            this.status = itemView.findViewById(R.id.status);
            this.change = itemView.findViewById(R.id.change);
            this.date = itemView.findViewById(R.id.date);
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_history_software, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        MachineDetails.Change change = this.mChanges.get(position);
        holder.change.setText(change.name);
        holder.date.setText(change.date);
        // The icon is cleared first because rows are reused; without this, a row whose opID
        // matches no case would keep the icon of the change it showed before.
        holder.status.setImageDrawable(null);
        if (change.opID != null) {
            // Tested by containment in this order, so an opID holding "1" or "4" shows the change
            // icon even if it also holds "2" or "3". A null or other opID shows no icon.
            if (change.opID.contains("1") || change.opID.contains("4")) {
                holder.status.setImageResource(R.drawable.ic_change);
            } else if (change.opID.contains("2")) {
                holder.status.setImageResource(R.drawable.ic_add);
            } else if (change.opID.contains("3")) {
                holder.status.setImageResource(R.drawable.ic_remove);
            }
        }
    }

    public int getItemCount() {
        return this.mChanges.size();
    }

    /**
     * Keeps the list by reference and notifies nothing, so the caller must refresh the view
     * afterwards; a null list would make getItemCount throw.
     */
    public void setChanges(List<MachineDetails.Change> changes) {
        this.mChanges = changes;
    }
}
