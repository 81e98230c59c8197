/*
 * Opens the menu panel's left drawer after the panel's first layout pass, but only on a fresh
 * start when a menu panel exists; a restored activity keeps the drawer state it had.
 */
package com.zalmetix.dna.console.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewTreeObserver;

import com.zalmetix.library.common.activity.LoggingDualPaneActivity;

public class DNAConsoleDualPaneExtentionActivity extends LoggingDualPaneActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && this.mMenuPanel != null) {
            this.mMenuPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // The listener removes itself before opening, so only the first layout pass
                    // opens the drawer and later passes leave it alone.
                    mMenuPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mMenuPanel.openDrawer(Gravity.LEFT);
                }
            });
        }
    }
}
