/*
 * Lists a machine's drives in a RecyclerView, one row per drive. Binding turns the numeric drive
 * type into a label from the string resources and picks a display name. It shows capacity and free
 * space only when they hold text. A null list gives zero rows.
 */
package com.zalmetix.dna.console.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.beans.MachineDetails;
import com.zalmetix.library.view.LabeledTextView;

import java.util.List;

public class StorageAdapterAdapter extends RecyclerView.Adapter<StorageAdapterAdapter.ViewHolder> {

    /**
     * Read on every bind and count; null counts as no rows.
     */
    private List<MachineDetails.Drive> mStorages;


    public StorageAdapterAdapter(List<MachineDetails.Drive> storages)
    {
        mStorages = storages;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View storageListItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_storage, parent, false);
        return new ViewHolder(storageListItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MachineDetails.Drive driveInfo = mStorages.get(position);

        // Any type other than 0, 1 or 2 leaves this empty, so the type view shows blank text
        // rather than being hidden.
        String driveType = "";

        if(driveInfo.driveType == 0) {
            // The label comes through the row's context, so it follows the app's current language
            // resources.
            driveType =  holder.itemView.getContext().getString(R.string.physicalDisk);
        }
        else if(driveInfo.driveType == 1) {
            driveType =  holder.itemView.getContext().getString(R.string.logicalDisk);
        }
        else if(driveInfo.driveType == 2) {
            driveType =  holder.itemView.getContext().getString(R.string.cdRom);
        }

        // The type view is always set and never hidden, unlike the capacity and free space fields.
        holder.type.setText(driveType);

        // Falls back to the drive field when name is null or empty. A name of only spaces is kept
        // as is, and the name view is never hidden.
        String driveName = (driveInfo.name == null || driveInfo.name.isEmpty()) ? driveInfo.drive : driveInfo.name;
        holder.name.setText(driveName);
        setValueOrDisappear(driveInfo.capacity, holder.capacity);
        setValueOrDisappear(driveInfo.freespace, holder.freeSpace);

    }

    @Override
    public int getItemCount() {
        if(mStorages == null) {
            return 0;
        }

        return mStorages.size();
    }

    /**
     * A value that is only whitespace counts as empty, so "  " hides the view just as null does. A
     * value shows the view again, as a re-used row may have hidden it.
     */
    private void setValueOrDisappear(String value, LabeledTextView view) {
        if(value == null || value.trim().equals("")) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(value);
        }
    }

    /**
     * Caches the type label and the three labeled fields of one drive row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView type;
        LabeledTextView name;
        LabeledTextView capacity;
        LabeledTextView freeSpace;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            type = itemView.findViewById(R.id.driveType);
            name = itemView.findViewById(R.id.name);
            capacity = itemView.findViewById(R.id.capacity);
            freeSpace = itemView.findViewById(R.id.freeSpace);
        }
    }
}
