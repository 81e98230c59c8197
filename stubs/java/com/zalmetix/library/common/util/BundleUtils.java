// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.common.util;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Puts single values into bundles under fixed keys, and reads them back.
 */
public class BundleUtils {
    private static final String BUNDLE_STRING_LIST = "stringList";
    private static final String BUNDLE_INT = "int";
    private static final String BUNDLE_STRING = "string";

    public static void addStringArrayListToBundle(Bundle bundle, ArrayList<String> list) {
        bundle.putStringArrayList(BUNDLE_STRING_LIST, list);
    }

    public static ArrayList<String> getStringArrayListFromBundle(Bundle bundle) {
        return bundle.getStringArrayList(BUNDLE_STRING_LIST);
    }

    public static void addIntToBundle(Bundle bundle, int value) {
        bundle.putInt(BUNDLE_INT, value);
    }

    public static int getIntFromBundle(Bundle bundle) {
        return bundle.getInt(BUNDLE_INT);
    }

    public static void addStringToBundle(Bundle bundle, String value) {
        bundle.putString(BUNDLE_STRING, value);
    }

    public static String getStringFromBundle(Bundle bundle) {
        return bundle.getString(BUNDLE_STRING);
    }

    public static Bundle getBundleFromString(String value) {
        Bundle bundle = new Bundle();
        addStringToBundle(bundle, value);
        return bundle;
    }
}
