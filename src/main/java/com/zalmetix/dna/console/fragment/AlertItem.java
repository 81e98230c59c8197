/*
 * Shows one alert's details: it reads a four-string list from the fragment arguments and fills
 * three labelled text views. The order is description, date raised, alert text, then a numeric
 * level. The level supplies both a prefix for the message and the message's colour.
 */
package com.zalmetix.dna.console.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.utils.AlertsTextComposer;
import com.zalmetix.library.common.fragment.LoggingFragment;
import com.zalmetix.library.common.util.BundleUtils;
import com.zalmetix.library.view.LabeledTextView;

import java.util.ArrayList;

public class AlertItem extends LoggingFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.fragment_alert, container, false);

        LabeledTextView description = rootView.findViewById( R.id.description );
        LabeledTextView dateRaised = rootView.findViewById( R.id.dateRaised);
        LabeledTextView alertText = rootView.findViewById( R.id.message);

        // The description may be long, so it is allowed to wrap onto several lines instead of
        // being cut to one.
        description.setSingleLine( false );

        Bundle inputBundle = getArguments();

        // The list must hold at least four entries in the order AlertsFragment adds them, or the
        // get calls below throw IndexOutOfBoundsException.
        ArrayList<String> data = BundleUtils.getStringArrayListFromBundle( inputBundle );

        description.setText( data.get(0) );
        dateRaised.setText( data.get(1) );
        alertText.setText( data.get(2) );
        // The fourth string must be a decimal integer; otherwise Integer.parseInt throws
        // NumberFormatException before the level prefix and colour are applied.
        int alertLevel = Integer.parseInt(data.get(3));

        // The level's text goes before the alert text set above, and the level's colour colours
        // both.
        alertText.setText( AlertsTextComposer.getText(getActivity(), alertLevel) + ": " + data.get(2));
        alertText.setTextColor( AlertsTextComposer.getColor(getActivity(), alertLevel));

        return rootView;
    }
}
