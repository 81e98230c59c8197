// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.common.activity;

/**
 * Base of the launcher activity; the subclass sets sInitialized once the app has started.
 */
public abstract class AbstractSplashActivity extends LoggingActivity {
    protected static boolean sInitialized;
}
