// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetix.library.common.util.BundleUtils;

/**
 * Shows the message it is given (BundleUtils.getBundleFromString) in a DialogActivity; OK finishes it
 * with RESULT_OK, Cancel with RESULT_CANCELED.
 */
public class PermissionsDialogFragment extends LoggingFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(getActivity());
        message.setText(BundleUtils.getStringFromBundle(getArguments()));
        layout.addView(message);
        layout.addView(button(android.R.string.ok, Activity.RESULT_OK));
        layout.addView(button(android.R.string.cancel, Activity.RESULT_CANCELED));
        return layout;
    }

    private Button button(int text, final int result) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(result);
                getActivity().finish();
            }
        });
        return button;
    }
}
