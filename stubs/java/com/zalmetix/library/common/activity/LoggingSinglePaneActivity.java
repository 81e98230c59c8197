// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.common.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Shows the fragment whose class name is the intent's action, with the intent's extras as its arguments.
 */
public class LoggingSinglePaneActivity extends AbstractPaneActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_PANE_ID);
        setContentView(content);
        if (savedInstanceState == null) {
            setFragment(getIntent().getAction(), getIntent().getExtras());
        }
    }
}
