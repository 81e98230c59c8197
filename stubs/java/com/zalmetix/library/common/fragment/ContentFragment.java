// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.common.fragment;

import android.os.Handler;
import android.os.Looper;

/**
 * A fragment shown in a pane, with a handler for posting to the main thread.
 */
public class ContentFragment extends LoggingFragment {
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
}
