/*
 * Shows machine alerts as rows of description, raised date, and a status text and colour derived
 * from the numeric alert level. The owner supplies the list through setAlerts and a listener
 * through the constructor. Each row tap is turned back into its alert by adapter position and
 * handed to that listener.
 */
package com.zalmetix.dna.console.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.beans.MachineDetails;
import com.zalmetix.dna.console.utils.AlertsTextComposer;

import java.util.ArrayList;
import java.util.List;

public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.ViewHolder> {
    /**
     * Binding and row clicks both read this list; it starts empty, so the count is zero until
     * setAlerts is called.
     */
    private List<MachineDetails.Alert> mAlerts = new ArrayList<>();
    private final OnItemClickedListener mListener;

    public interface OnItemClickedListener {
        void onClicked(MachineDetails.Alert alert);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView change;
        TextView date;
        TextView status;

        public ViewHolder(View itemView) {
            super(itemView);
            this.change = itemView.findViewById(R.id.change);
            this.date = itemView.findViewById(R.id.date);
            this.status = itemView.findViewById(R.id.status);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // A row tapped while its list changes, before it is laid out again, has no
                    // position and opens nothing.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The position indexes the current list, so the listener gets the alert shown
                    // in the tapped row.
                    mListener.onClicked(mAlerts.get(position));
                }
            });
        }
    }

    public AlertsAdapter(OnItemClickedListener listener) {
        this.mListener = listener;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_alerts, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        MachineDetails.Alert alert = this.mAlerts.get(position);
        holder.change.setText(alert.description);
        holder.date.setText(alert.dateraised);
        // The level arrives as text. A null or non-numeric value makes parseInt throw; the
        // exception is logged, the description and date stay set, and the status view is left as
        // it was.
        try {
            int alertLevel = Integer.parseInt(alert.alertlevel);
            Context context = holder.itemView.getContext();
            holder.status.setText(AlertsTextComposer.getText(context, alertLevel));
            holder.status.setTextColor(AlertsTextComposer.getColor(context, alertLevel));
        } catch (Exception e) {
            Log.e(e);
        }
    }

    public int getItemCount() {
        return this.mAlerts.size();
    }

    /**
     * Keeps the given list by reference and signals no change, so the caller must refresh the view
     * after calling this.
     */
    public void setAlerts(List<MachineDetails.Alert> alerts) {
        this.mAlerts = alerts;
    }
}
