/*
 * Sets the inherited sInitialized flag and starts the single-pane activity with the login
 * fragment's canonical class name as its intent action. It then finishes at once, so the splash
 * screen does not stay on the back stack.
 */
package com.zalmetix.dna.console.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zalmetix.dna.console.fragment.LoginFragment;
import com.zalmetix.library.common.activity.AbstractSplashActivity;
import com.zalmetix.library.common.activity.LoggingSinglePaneActivity;

public class SplashActivity extends AbstractSplashActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInitialized = true;
        Intent intent = new Intent(this, LoggingSinglePaneActivity.class);
        intent.setAction(LoginFragment.class.getCanonicalName());
        startActivity(intent);
        finish();
    }
}
