// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers from the device's active network. LoggingActivity hands it the application context.
 */
public class NetworkUtils {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static boolean hasInternetAccess() {
        if (sContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
