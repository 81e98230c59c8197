/*
 * Lists a machine's video adapters in a RecyclerView, one row per adapter with a name field and a
 * RAM field. Both fields are set directly from the adapter and are never hidden. A null list gives
 * zero rows.
 */
package com.zalmetix.dna.console.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.beans.MachineDetails;
import com.zalmetix.library.view.LabeledTextView;

import java.util.List;

public class VideoAdapterAdapter extends RecyclerView.Adapter<VideoAdapterAdapter.ViewHolder> {

    /**
     * Read on every bind and count; null counts as no rows.
     */
    private final List<MachineDetails.VideoAdapter> mVideoAdapters;


    public VideoAdapterAdapter(List<MachineDetails.VideoAdapter> videoAdapters)
    {
        mVideoAdapters = videoAdapters;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View videoAdapterListItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_video_adapter, parent, false);
        return new ViewHolder(videoAdapterListItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MachineDetails.VideoAdapter videoAdapter = mVideoAdapters.get(position);

        holder.name.setText(videoAdapter.name);
        holder.ram.setText(videoAdapter.ram);

    }

    @Override
    public int getItemCount() {
        if(mVideoAdapters == null) {
            return 0;
        }

        return mVideoAdapters.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LabeledTextView name;
        LabeledTextView ram;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            ram = itemView.findViewById(R.id.ram);
        }
    }
}
