/*
 * Extends the library BundleUtils with typed put and get helpers for two ints kept in an Android
 * Bundle under private keys: the selected tab index and the user sort order.
 */
package com.zalmetix.dna.console.utils;

import android.os.Bundle;

public class BundleUtils extends com.zalmetix.library.common.util.BundleUtils {
	private static final String BUNDLE_SELECTED_TAB_INDEX = "selectedTabIndex";
	private static final String BUNDLE_USER_SORT_ORDER = "userSortOrder";
	
	public static void addSelectedTabIndexToBundle(Bundle bundle, final int selectedTabIndex) {
		bundle.putInt(BUNDLE_SELECTED_TAB_INDEX, selectedTabIndex);
    }
	
	public static int getSelectedTabIndex(final Bundle bundle) {
        // Returns -1 when the key is absent, so -1 means nothing was saved and cannot also serve
        // as a real tab index.
        return bundle.getInt(BUNDLE_SELECTED_TAB_INDEX, -1);
    }
	
	public static void addUserSortOrderToBundle(Bundle bundle, final int sortOrder) {
        bundle.putInt(BUNDLE_USER_SORT_ORDER, sortOrder);
    }
	
	public static int getUserSortOrder(final Bundle bundle) {
        // Uses the same -1 default for a missing key as getSelectedTabIndex.
        return bundle.getInt(BUNDLE_USER_SORT_ORDER, -1);
    }
	
	
}
