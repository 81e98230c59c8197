// Stand-in for the maker's logging library (com.zalmetix.decatur.log), which can't be had: written for
// this project from its callers; it hands the messages on to android.util.Log.
package com.zalmetix.decatur.log;

public class Log {
    private static final String TAG = "DNA";

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(Throwable throwable) {
        android.util.Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
