/*
 * Lists machines by name and marks the selected one with a blue background and a visible chevron.
 * The owner sets the list and the selection separately and can read both back. A row tap passes
 * the tapped machine to the listener but does not change the selection itself.
 */
package com.zalmetix.dna.console.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.beans.MachineList;

import java.util.ArrayList;
import java.util.List;

public class MachineAdapter extends RecyclerView.Adapter<MachineAdapter.ViewHolder> {
    private List<MachineList.Machine> mMachines = new ArrayList<>();
    private final OnItemClickedListener mListener;
    /**
     * Matched to rows by id, not by reference, so a selection is still highlighted after the list
     * is replaced with new objects for the same machine.
     */
    private MachineList.Machine mSelectedMachine;

    public interface OnItemClickedListener {
        void onClicked(MachineList.Machine machine);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View chevron;
        TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            this.text = itemView.findViewById(R.id.text);
            this.chevron = itemView.findViewById(R.id.chevron);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // A row tapped while its list changes, before it is laid out again, has no
                    // position and opens nothing.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mListener.onClicked(mMachines.get(position));
                }
            });
        }
    }

    public MachineAdapter(OnItemClickedListener listener) {
        this.mListener = listener;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_machine, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        MachineList.Machine machine = this.mMachines.get(position);
        // Both branches set the background and the chevron because rows are reused; with no
        // selection, every row is plain white.
        if (this.mSelectedMachine == null || !this.mSelectedMachine.id.equals(machine.id)) {
            holder.itemView.setBackgroundResource(android.R.color.white);
            holder.chevron.setVisibility(View.GONE);
        } else {
            holder.itemView.setBackgroundResource(R.color.blue);
            holder.chevron.setVisibility(View.VISIBLE);
        }
        holder.text.setText(machine.name);
    }

    public int getItemCount() {
        return this.mMachines.size();
    }

    /**
     * Returns null past the end instead of throwing: with three machines, position 3 gives 3 > 2
     * and null. A negative position still reaches List.get and throws.
     */
    public MachineList.Machine getItemAtPosition(int position) {
        if (position > this.mMachines.size() - 1) {
            return null;
        }
        return this.mMachines.get(position);
    }

    /**
     * Kept by reference. Neither this setter nor setSelectedMachine notifies, so the caller must
     * refresh the view after changing the list or the selection.
     */
    public void setMachines(List<MachineList.Machine> machines) {
        this.mMachines = machines;
    }

    public void setSelectedMachine(MachineList.Machine machine) {
        this.mSelectedMachine = machine;
    }

    public MachineList.Machine getSelectedMachine() {
        return this.mSelectedMachine;
    }
}
