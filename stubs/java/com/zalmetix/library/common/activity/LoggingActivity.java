// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.common.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.common.util.NetworkUtils;

/**
 * Base of every activity: logs its creation and hands the application context to NetworkUtils.
 */
public class LoggingActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getClass().getSimpleName(), "onCreate");
        NetworkUtils.setContext(getApplicationContext());
    }
}
