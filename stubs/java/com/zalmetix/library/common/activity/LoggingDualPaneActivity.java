// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.common.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A menu panel (a drawer) beside a content pane. The intent's action names both fragments as
 * "MenuFragmentClass|ContentFragmentClass".
 */
public class LoggingDualPaneActivity extends AbstractPaneActivity {
    protected DrawerLayout mMenuPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMenuPanel = new DrawerLayout(this);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_PANE_ID);
        mMenuPanel.addView(content, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout menu = new FrameLayout(this);
        menu.setId(MENU_PANE_ID);
        menu.setBackgroundColor(Color.WHITE);
        int menuWidth = (int) (320 * getResources().getDisplayMetrics().density);
        mMenuPanel.addView(menu, new DrawerLayout.LayoutParams(
                menuWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        setContentView(mMenuPanel);
        if (savedInstanceState == null) {
            String[] fragments = getIntent().getAction().split("\\|");
            showFragment(MENU_PANE_ID, fragments[0], getIntent().getExtras());
            showFragment(CONTENT_PANE_ID, fragments[1], getIntent().getExtras());
        }
    }

    public void hidePanel() {
        mMenuPanel.closeDrawers();
    }
}
