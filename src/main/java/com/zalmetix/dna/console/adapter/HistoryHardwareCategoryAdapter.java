/*
 * Lists the individual hardware changes of one category, each row showing the name, new value,
 * date and an operation icon, plus the old value in brackets when there is one. The list comes in
 * through setChanges. Binding picks the icon from the characters contained in the change's opID.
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

public class HistoryHardwareCategoryAdapter extends RecyclerView.Adapter<HistoryHardwareCategoryAdapter.ViewHolder> {
    private List<MachineDetails.Change> mChanges = new ArrayList<>();

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView change;
        TextView date;
        ImageView status;
        TextView newValue;
        TextView oldValue;

        public ViewHolder(View itemView) {
            super(itemView);
            this.status = itemView.findViewById(R.id.status);
            this.change = itemView.findViewById(R.id.change);
            this.oldValue = itemView.findViewById(R.id.oldValue);
            // The new value goes to the view with id value; oldValue is the separate bracketed
            // view.
            this.newValue = itemView.findViewById(R.id.value);
            this.date = itemView.findViewById(R.id.date);
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_history_hardware, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        MachineDetails.Change change = this.mChanges.get(position);
        holder.change.setText(change.name);
        // Both branches set the visibility because row views are reused.
        if (change.oldValue == null || change.oldValue.equals("")) {
            holder.oldValue.setVisibility(View.GONE);
            holder.oldValue.setText("");
        } else {
            holder.oldValue.setVisibility(View.VISIBLE);
            holder.oldValue.setText("(" + change.oldValue + ")");
        }
        holder.newValue.setText(change.value);
        holder.date.setText(change.date);
        // Tested by containment in this order: "1" or "4" gives the change icon, otherwise "2" the
        // add icon, otherwise "3" the remove icon. A null or other opID leaves the icon unchanged.
        if (change.opID != null) {
            if (change.opID.contains("1") || change.opID.contains("4")) {
                holder.status.setImageResource(R.drawable.ic_change);
            } else if (change.opID.contains("2")) {
                holder.status.setImageResource(R.drawable.ic_add);
                // For an added item the old-value slot is forced visible and shows the bracketed
                // "new" string in place of whatever was set above.
                holder.oldValue.setVisibility(View.VISIBLE);
                holder.oldValue.setText(holder.itemView.getContext().getResources().getString(R.string.newInBrackets));
            } else if (change.opID.contains("3")) {
                holder.status.setImageResource(R.drawable.ic_remove);
            }
        }
    }

    public int getItemCount() {
        return this.mChanges.size();
    }

    /**
     * Keeps the list by reference without notifying, so the caller must refresh the view
     * afterwards.
     */
    public void setChanges(List<MachineDetails.Change> changes) {
        this.mChanges = changes;
    }
}
