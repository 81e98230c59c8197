/*
 * Shows a machine's network adapters in a RecyclerView, one inflated row per adapter. Each row's
 * holder looks up its labeled fields once. Binding then copies the adapter's strings into those
 * fields and hides any field whose value is null or blank, so a row shows only what that adapter
 * reports. The IP address field is the only one built from a list, and it is joined one address
 * per line. The list passed to the constructor is kept by reference and read on every bind, and a
 * null list gives zero rows.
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

public class NetworkAdapterAdapter extends RecyclerView.Adapter<NetworkAdapterAdapter.ViewHolder> {

    /**
     * The caller's own list, which each bind and each count read. Null counts as no rows, so
     * onBindViewHolder is never reached with it.
     */
    private final List<MachineDetails.NetworkAdapter> mNetworkAdapters;


    public NetworkAdapterAdapter(List<MachineDetails.NetworkAdapter> networkAdapters)
    {
        mNetworkAdapters = networkAdapters;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the row gets its layout params.
        View networkAdapterListItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_network_adapter, parent, false);
        return new ViewHolder(networkAdapterListItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MachineDetails.NetworkAdapter networkAdapter = mNetworkAdapters.get(position);

        // The order of these calls does not matter, since each one sets both the visibility and
        // the text of only its own field.
        setValueOrDisappear(networkAdapter.name, holder.name);
        setValueOrDisappear(networkAdapter.macaddress, holder.macAddress);
        setValueOrDisappear(networkAdapter.defaultipgateway, holder.gateway);
        setValueOrDisappear(networkAdapter.dnsserver, holder.dnsServer);
        setValueOrDisappear(networkAdapter.dhcpserver, holder.dhcpserver);
        setValueOrDisappear(networkAdapter.ipsubnet, holder.subnet);

        // An adapter with no IP addresses hides the field. Otherwise the field shows, with every
        // address on its own line.
        if(networkAdapter.ipaddresses.size() == 0)
            holder.ipAddress.setVisibility(View.GONE);
        else
        {
            holder.ipAddress.setVisibility(View.VISIBLE);
            // Every address gets a trailing newline, the last one included, so the addresses "a"
            // and "b" give "a\nb\n".
            String addressString = "";
            for(String address: networkAdapter.ipaddresses) {
                addressString += address + "\n";
            }
            holder.ipAddress.setText(addressString);
        }

        setValueOrDisappear(networkAdapter.adapterType, holder.adapterType);
    }

    @Override
    public int getItemCount() {
        // With a null list the RecyclerView asks for no rows, so the get in onBindViewHolder is
        // never called on null.
        if(mNetworkAdapters == null) {
            return 0;
        }

        return mNetworkAdapters.size();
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
     * Holds the row's field views, found once when the row is inflated so that binding does no
     * view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        LabeledTextView name;
        LabeledTextView macAddress;
        LabeledTextView gateway;
        LabeledTextView dhcpserver;
        LabeledTextView subnet;
        LabeledTextView dnsServer;
        LabeledTextView ipAddress;
        LabeledTextView adapterType;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            macAddress = itemView.findViewById(R.id.macAddress);
            gateway = itemView.findViewById(R.id.gateway);
            // The view id dhcpServer goes into the field dhcpserver, and ipAddresses goes into
            // ipAddress, so the ids and field names differ in case and number.
            dhcpserver = itemView.findViewById(R.id.dhcpServer);
            subnet = itemView.findViewById(R.id.subnet);
            dnsServer = itemView.findViewById(R.id.dnsServer);
            ipAddress = itemView.findViewById(R.id.ipAddresses);
            adapterType = itemView.findViewById(R.id.adapterType);
        }
    }
}
