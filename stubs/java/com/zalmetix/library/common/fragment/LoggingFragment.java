// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.common.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalmetix.decatur.log.Log;

/**
 * Base of every fragment: logs its creation under its logging name, and may take Back.
 */
public class LoggingFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getLoggingName(), "onCreate");
    }

    /**
     * @return true when the fragment has handled Back itself
     */
    public boolean onBack() {
        return false;
    }

    public String getLoggingName() {
        return getClass().getSimpleName();
    }
}
