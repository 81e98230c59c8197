// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * The camera permission: the system prompt is asked for once; after that the app's settings screen is
 * the way to grant it.
 */
public class PermissionUtils {
    private static final String PREFS = "permissions";
    private static final String ASKED_FOR_CAMERA = "askedForCamera";

    public static boolean hasPermissionForCamera(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldAskForCameraPermission(Activity activity) {
        return !activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ASKED_FOR_CAMERA, false);
    }

    public static void markedPermissionAsAskedForCamera(Activity activity) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(ASKED_FOR_CAMERA, true).apply();
    }

    public static void requestPermissionsForCamera(Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[] {Manifest.permission.CAMERA}, requestCode);
    }

    public static void goToAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
