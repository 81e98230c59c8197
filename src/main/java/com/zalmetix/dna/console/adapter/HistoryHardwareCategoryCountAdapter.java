/*
 * Shows a fixed, sorted list of hardware categories with the number of recorded changes in each.
 * The constructor maps device IDs to localized category names and sorts those names into the row
 * order. setHardwareChanges then indexes incoming changes by the same names, so each row finds its
 * change by looking up its own name. Tapping a row hands the listener the category name and its
 * change, which is null when the category has none.
 */
package com.zalmetix.dna.console.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.beans.MachineDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class HistoryHardwareCategoryCountAdapter extends RecyclerView.Adapter<HistoryHardwareCategoryCountAdapter.ViewHolder> {
    /**
     * Maps a device ID to a localized category name; it is filled once in the constructor and read
     * by setHardwareChanges.
     */
    private HashMap<String, String> mKeyToTranslationMap = new HashMap<>();
    private final OnItemClickedListener mListener;
    /**
     * Holds the row order, one entry per map value, sorted, so the row count and positions stay
     * fixed whatever changes arrive.
     */
    private ArrayList<String> mSortedTranslations = new ArrayList<>();
    /**
     * Maps a category name to its change and is rebuilt on each setHardwareChanges call; rows with
     * no entry show no count.
     */
    private HashMap<String, MachineDetails.HardwareChange> mTranslationToChange = new HashMap<>();

    public interface OnItemClickedListener {
        void onClicked(String category, MachineDetails.HardwareChange hardwareChange);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView category;
        TextView changes;

        public ViewHolder(View itemView) {
            super(itemView);
            this.category = itemView.findViewById(R.id.hardwareCategory);
            this.changes = itemView.findViewById(R.id.changes);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // A row tapped while its list changes, before it is laid out again, has no
                    // position and opens nothing.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The category passed on is the row's localized name, not the device ID.
                    String category = mSortedTranslations.get(position);
                    MachineDetails.HardwareChange change = getHardwareChangeAt(position);
                    mListener.onClicked(category, change);
                }
            });
        }
    }

    /**
     * Category names are read from resources once here, so they keep the language in effect when
     * the adapter is built.
     */
    public HistoryHardwareCategoryCountAdapter(Context context, OnItemClickedListener listener) {
        this.mListener = listener;
        // Keys are hardware device IDs as reported in the change data
        this.mKeyToTranslationMap.put("30748", context.getResources().getString(R.string.systemSlot));
        this.mKeyToTranslationMap.put("30931", context.getResources().getString(R.string.systemOverview));
        this.mKeyToTranslationMap.put("30768", context.getResources().getString(R.string.biosManufacturer));
        this.mKeyToTranslationMap.put("30771", context.getResources().getString(R.string.processor));
        this.mKeyToTranslationMap.put("30772", context.getResources().getString(R.string.floppyDrive));
        this.mKeyToTranslationMap.put("30773", context.getResources().getString(R.string.cdromDrive));
        this.mKeyToTranslationMap.put("30774", context.getResources().getString(R.string.physicalDisk));
        this.mKeyToTranslationMap.put("30777", context.getResources().getString(R.string.keyboard));
        this.mKeyToTranslationMap.put("30780", context.getResources().getString(R.string.logicalDrive));
        this.mKeyToTranslationMap.put("30782", context.getResources().getString(R.string.monitor));
        this.mKeyToTranslationMap.put("30815", context.getResources().getString(R.string.motherboardManufacturer));
        this.mKeyToTranslationMap.put("30793", context.getResources().getString(R.string.networkAdapter));
        this.mKeyToTranslationMap.put("30808", context.getResources().getString(R.string.videoAdapter));
        this.mKeyToTranslationMap.put("30807", context.getResources().getString(R.string.soundCard));
        this.mKeyToTranslationMap.put("30802", context.getResources().getString(R.string.memorySlot));
        this.mKeyToTranslationMap.put("30804", context.getResources().getString(R.string.pointingDevice));
        this.mKeyToTranslationMap.put("30816", context.getResources().getString(R.string.printer));
        this.mKeyToTranslationMap.put("30796", context.getResources().getString(R.string.usbInterface));
        this.mKeyToTranslationMap.put("30797", context.getResources().getString(R.string.parallelPort));
        this.mKeyToTranslationMap.put("30798", context.getResources().getString(R.string.serialPort));
        this.mKeyToTranslationMap.put("30799", context.getResources().getString(R.string.infraredDevice));
        this.mKeyToTranslationMap.put("30801", context.getResources().getString(R.string.modem));
        // Every map value is copied, so two IDs with the same translation would give two identical
        // rows.
        for (String translation : this.mKeyToTranslationMap.values()) {
            this.mSortedTranslations.add(translation);
        }
        // Uses natural String order, which compares character codes, so the sort is case-sensitive
        // and not locale-aware.
        Collections.sort(this.mSortedTranslations);
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_history_hardware_count, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        String category = this.mSortedTranslations.get(position);
        if (category != null) {
            holder.category.setText(category);
        }
        // Rows with no matching change show no count, also when the row is re-used.
        MachineDetails.HardwareChange change = getHardwareChangeAt(position);
        holder.changes.setText(change != null ? change.count : null);
    }

    public int getItemCount() {
        return this.mSortedTranslations.size();
    }

    /**
     * A change whose deviceID is not in the map is stored under a null key, and no row ever reads
     * it. When two changes share a category, the later one wins. Nothing is notified, so the
     * caller must refresh the view.
     */
    public void setHardwareChanges(ArrayList<MachineDetails.HardwareChange> hardwareChanges) {
        this.mTranslationToChange.clear();
        for (MachineDetails.HardwareChange change : hardwareChanges) {
            this.mTranslationToChange.put(this.mKeyToTranslationMap.get(change.deviceID), change);
        }
    }

    /**
     * Looks up the change through the row's name. For example, if row 3 holds the keyboard name,
     * this returns the change with deviceID "30777", or null if none came in.
     */
    private MachineDetails.HardwareChange getHardwareChangeAt(int position) {
        return this.mTranslationToChange.get(this.mSortedTranslations.get(position));
    }
}
