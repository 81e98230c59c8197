// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.common.util;

import android.view.View;

/**
 * Enables a view, or disables and dims it.
 */
public class ViewUtils {
    public static void enableView(View view) {
        view.setEnabled(true);
        view.setAlpha(1.0f);
    }

    public static void disableView(View view) {
        view.setEnabled(false);
        view.setAlpha(0.5f);
    }
}
