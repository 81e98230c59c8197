/*
 * Shows one program's name, publisher and version from a string list stored in the fragment
 * arguments.
 */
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
        LabeledTextView name = view.findViewById(R.id.name);
        LabeledTextView publisher = view.findViewById(R.id.publisher);
        LabeledTextView version = view.findViewById(R.id.version);

        // The list must hold at least three entries, in the order name, publisher, version, as
        // InventorySoftwareFragment builds it. With fewer entries, get throws
        // IndexOutOfBoundsException.
        ArrayList<String> softwareList = BundleUtils.getStringArrayListFromBundle(getArguments());

        name.setText(softwareList.get(0));
        publisher.setText(softwareList.get(1));
        version.setText(softwareList.get(2));

        return view;
    }
}
