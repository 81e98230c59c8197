package com.zalmetix.dna.console.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetix.dna.console.R;
import com.zalmetix.library.common.fragment.LoggingFragment;
import com.zalmetix.library.common.util.BundleUtils;
import com.zalmetix.library.view.LabeledTextView;

import java.util.ArrayList;

/**
 * Fragment to display software information in popup dialog.
 */
public class SoftwareItemInventory extends LoggingFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_software, container, false);
        LabeledTextView mName = view.findViewById(R.id.name);
        LabeledTextView mPublisher = view.findViewById(R.id.publisher);
        LabeledTextView mVersion = view.findViewById(R.id.version);

        ArrayList<String> softwareList = BundleUtils.getStringArrayListFromBundle(getArguments());

        mName.setText(softwareList.get(0));
        mPublisher.setText(softwareList.get(1));
        mVersion.setText(softwareList.get(2));

        return view;
    }
}
