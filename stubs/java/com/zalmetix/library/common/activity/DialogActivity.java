// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.common.activity;

/**
 * A single pane shown as a dialog (see its theme in the manifest): the fragment that the intent's action
 * names, with the intent's extras as its arguments.
 */
public class DialogActivity extends LoggingSinglePaneActivity {
}
