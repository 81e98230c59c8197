/*
 * Shows one row per monitor with its name, resolution and refresh rate, hiding each field whose
 * value is blank. The list is fixed at construction and may be null, in which case no rows are
 * shown.
 */
package com.zalmetix.dna.console.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.beans.MachineDetails;
import com.zalmetix.library.view.LabeledTextView;

import java.util.List;

public class MonitorAdapter extends RecyclerView.Adapter<MonitorAdapter.ViewHolder> {
    /**
     * Held by reference from the constructor, so edits to that list appear on the next bind.
     */
    private final List<MachineDetails.Monitor> mMonitors;

    class ViewHolder extends RecyclerView.ViewHolder {
        LabeledTextView name;
        LabeledTextView refreshRate;
        LabeledTextView resolution;

        public ViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            this.resolution = itemView.findViewById(R.id.resolution);
            this.refreshRate = itemView.findViewById(R.id.refreshRate);
        }
    }

    public MonitorAdapter(List<MachineDetails.Monitor> monitors) {
        this.mMonitors = monitors;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_monitor, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        MachineDetails.Monitor monitor = this.mMonitors.get(position);
        setValueOrDisappear(monitor.name, holder.name);
        setValueOrDisappear(monitor.resolution, holder.resolution);
        setValueOrDisappear(monitor.refreshrate, holder.refreshRate);
    }

    public int getItemCount() {
        return this.mMonitors == null ? 0 : this.mMonitors.size();
    }

    /**
     * A null, empty or whitespace-only value hides the view; for example, "  " trims to "" and is
     * hidden. Otherwise the view is made visible again, since a reused row may have hidden it, and
     * the text is set. A hidden view keeps its old text.
     */
    private void setValueOrDisappear(String value, LabeledTextView view) {
        if (value == null || value.trim().equals("")) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(value);
        }
    }
}
