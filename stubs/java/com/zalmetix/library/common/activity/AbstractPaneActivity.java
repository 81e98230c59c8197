// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.common.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalmetix.library.common.fragment.LoggingFragment;

/**
 * An activity whose content pane shows one fragment, named by its class name.
 */
public abstract class AbstractPaneActivity extends LoggingActivity {
    /**
     * Fixed ids (this library ships no resources), so that the fragment manager finds the panes again
     * after a recreation.
     */
    protected static final int CONTENT_PANE_ID = 0x00d0a001;
    protected static final int MENU_PANE_ID = 0x00d0a002;

    /**
     * Replaces the content pane's fragment with a new instance of the named class.
     */
    public void setFragment(String fragmentClassName, Bundle arguments) {
        showFragment(CONTENT_PANE_ID, fragmentClassName, arguments);
    }

    protected void showFragment(int paneId, String fragmentClassName, Bundle arguments) {
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), fragmentClassName);
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(paneId, fragment).commit();
    }

    /**
     * Back is offered to the shown fragment first.
     */
    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(CONTENT_PANE_ID);
        if (shown instanceof LoggingFragment && ((LoggingFragment) shown).onBack()) {
            return;
        }
        super.onBackPressed();
    }
}
