/*
 * Shows a machine's hardware inventory and its owner, taken from the activity-scoped
 * MachineDetails view model. onCreateView binds every label and list once and gives the four lists
 * vertical layout managers. It then applies the session's access bits: without hardware access the
 * hardware block is dimmed, and without user-data access the owner block is removed. The observer
 * fills labels and lists on each details emission and hides list sections with nothing to show.
 * The page is revealed only after data has arrived.
 */
package com.zalmetix.dna.console.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.adapter.MonitorAdapter;
import com.zalmetix.dna.console.adapter.NetworkAdapterAdapter;
import com.zalmetix.dna.console.adapter.StorageAdapterAdapter;
import com.zalmetix.dna.console.adapter.VideoAdapterAdapter;
import com.zalmetix.dna.console.beans.MachineDetails;
import com.zalmetix.dna.console.beans.Session;
import com.zalmetix.dna.console.utils.AccessRights;
import com.zalmetix.library.view.LabeledTextView;

/**
 * Hardware details page.
 */
public class InventoryHardwareFragment extends RefreshablePage
{
    /**
     * Label and list references are bound once in onCreateView and rewritten by the observer on
     * every details update.
     */
    private LabeledTextView mCpu;
    private LabeledTextView mClockSpeed;
    private LabeledTextView mRam;
    private LabeledTextView mManufacturer;
    private LabeledTextView mBIOSManufacturer;
    private LabeledTextView mSystemLanguage;
    private LabeledTextView mOsName;
    private LabeledTextView mModel;
    private LabeledTextView mDepartment;
    private LabeledTextView mLastUpdate;
    private LabeledTextView mOwnerName;
    private LabeledTextView mOwnerDepartment;
    private View mVideoAdapterSection;
    private RecyclerView mVideoAdapterContainer;
    private RecyclerView mMonitorContainer;
    private View mNetworkAdapterSection;
    private RecyclerView mNetworkAdapterContainer;
    private View mStorageSection;
    private RecyclerView mStorageContainer;
    /**
     * Wraps the whole page, so partly filled content is shown or hidden as one unit.
     */
    private View mParentContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_inventory_hardware, container, false);

        FrameLayout hardwareDetailsSection = view.findViewById(R.id.hardwareDetailsSection);
        FrameLayout ownerSection = view.findViewById(R.id.ownerSection);
        mCpu = view.findViewById(R.id.cpu);
        mClockSpeed = view.findViewById(R.id.clockSpeed);
        mRam = view.findViewById(R.id.ram);
        mBIOSManufacturer = view.findViewById(R.id.biosManufacturer);
        mManufacturer = view.findViewById(R.id.manufacturer);
        mModel = view.findViewById(R.id.model);
        mSystemLanguage = view.findViewById(R.id.systemLanguage);
        mOsName = view.findViewById(R.id.osName);
        mDepartment = view.findViewById(R.id.department);
        mLastUpdate = view.findViewById(R.id.lastUpdate);
        mOwnerName = view.findViewById(R.id.ownerName);
        mOwnerDepartment = view.findViewById(R.id.ownerDepartment);
        mVideoAdapterSection = view.findViewById(R.id.videoSection);
        mVideoAdapterContainer = view.findViewById(R.id.videoAdapterContainer);
        mMonitorContainer = view.findViewById(R.id.monitorContainer);
        mNetworkAdapterSection = view.findViewById(R.id.networkSection);
        mNetworkAdapterContainer = view.findViewById(R.id.networkAdapterContainer);
        mStorageSection = view.findViewById(R.id.storageSection);
        mStorageContainer = view.findViewById(R.id.storageAdapterContainer);
        mParentContainer = view.findViewById(R.id.parentContainer);
        // Hidden until the observer receives non-null details; INVISIBLE keeps its space in the
        // layout while hidden.
        mParentContainer.setVisibility(View.INVISIBLE);
        // A RecyclerView shows no items until it has a layout manager; a default
        // LinearLayoutManager stacks entries vertically.
        mVideoAdapterContainer.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMonitorContainer.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNetworkAdapterContainer.setLayoutManager(new LinearLayoutManager(getActivity()));
        mStorageContainer.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Access rights form a bit mask, and a right is granted when ANDing with its flag value
        // gives non-zero. For example, rights holding only the user-data bit dim the hardware
        // block but keep the owner block.
        int accessRights = Session.getInstance().getAccessRights();
        if ((AccessRights.ACCESS_HARDWARE.getValue() & accessRights) == 0)
        {
            // Data is still bound into this section later; only its opacity changes, to 0.2.
            hardwareDetailsSection.setAlpha(0.2f); // dim the section when hardware access is not granted
        }
        if ((AccessRights.ACCESS_USER_DATA.getValue() & accessRights) == 0)
        {
            // GONE frees the owner block's space, but the observer still writes its labels.
            ownerSection.setVisibility(View.GONE);
        }

        // ViewModelProviders.of with the activity returns the instance shared by that activity's
        // fragments, so the software page sees the same details. Observing with the view lifecycle
        // owner ends updates when this view is destroyed, and it delivers the current value on
        // registration if one is set.
        MachineDetails.MachineDetailsViewModel model = ViewModelProviders.of(getActivity()).get(MachineDetails.MachineDetailsViewModel.class);
        model.details.observe(getViewLifecycleOwner(), new Observer<MachineDetails.Details>()
        {
            @Override
            public void onChanged(@Nullable MachineDetails.Details details)
            {
                // A null emission leaves the previous content and visibility untouched.
                if(details != null)
                {
                    mCpu.setText(details.hardware.mProcessor);

                    // A clock speed of "2400" is shown as "2400 MHz". A null or empty value gives
                    // an empty label rather than a bare unit.
                    String clockSpeed = "";
                    if (details.hardware.mClockSpeed != null && !details.hardware.mClockSpeed.isEmpty())
                    {
                        clockSpeed = details.hardware.mClockSpeed + " MHz";
                    }
                    mClockSpeed.setText(clockSpeed);
                    mRam.setText(details.hardware.mRam);
                    mManufacturer.setText(details.hardware.mMotherboardManufacturer);
                    mModel.setText(details.hardware.mModel);
                    mBIOSManufacturer.setText(details.hardware.mManufacturer);
                    mSystemLanguage.setText(details.hardware.mSystemLanguage);
                    mOsName.setText(details.hardware.mOS);

                    // Every list used below must be non-null, since size() is called on it
                    // directly. The video block covers both adapters and monitors, so it hides
                    // only when both are empty. With one adapter and no monitors it stays visible
                    // with an empty monitor list.
                    if ((details.hardware.mVideoAdapters.size() == 0) && (details.hardware.mMonitors.size() == 0))
                    {
                        mVideoAdapterSection.setVisibility(View.GONE);
                    }
                    else
                    {
                        mVideoAdapterSection.setVisibility(View.VISIBLE);
                        // A new adapter is built on each emission and replaces the earlier one.
                        VideoAdapterAdapter videoAdapterAdapter = new VideoAdapterAdapter(details.hardware.mVideoAdapters);
                        mVideoAdapterContainer.setAdapter(videoAdapterAdapter);
                        MonitorAdapter monitorAdapter = new MonitorAdapter(details.hardware.mMonitors);
                        mMonitorContainer.setAdapter(monitorAdapter);
                    }

                    if (details.hardware.mNetworkAdapters.size() == 0)
                    {
                        mNetworkAdapterSection.setVisibility(View.GONE);
                    }
                    else
                    {
                        mNetworkAdapterSection.setVisibility(View.VISIBLE);
                        NetworkAdapterAdapter networkAdapterAdapter = new NetworkAdapterAdapter(details.hardware.mNetworkAdapters);
                        mNetworkAdapterContainer.setAdapter(networkAdapterAdapter);
                    }

                    if (details.hardware.mStorage.storages.size() == 0)
                    {
                        mStorageSection.setVisibility(View.GONE);
                    }
                    else
                    {
                        mStorageSection.setVisibility(View.VISIBLE);
                        StorageAdapterAdapter storageAdapterAdapter = new StorageAdapterAdapter(details.hardware.mStorage.storages);
                        mStorageContainer.setAdapter(storageAdapterAdapter);
                    }

                    // details.owner must be non-null here. Owner labels are filled even when the
                    // owner block was removed for lack of rights.
                    mDepartment.setText(details.hardware.mDepartment);
                    mLastUpdate.setText(details.hardware.mLastUpdated);
                    mOwnerName.setText(details.owner.name);
                    mOwnerDepartment.setText(details.owner.department);

                    // Revealed last, so every field is populated before the page becomes visible.
                    mParentContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }

}
