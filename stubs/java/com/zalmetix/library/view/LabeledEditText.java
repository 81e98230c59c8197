// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * An edit field with a small label above it; the label is the layout's android:label, and the layout's
 * android:inputType is the field's.
 */
public class LabeledEditText extends LinearLayout {
    private final EditText mEdit;

    public LabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(LabeledTextView.createLabel(context, attrs));
        mEdit = new EditText(context);
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.inputType});
        mEdit.setInputType(attributes.getInt(0, InputType.TYPE_CLASS_TEXT));
        attributes.recycle();
        mEdit.setSingleLine(true);
        addView(mEdit);
    }

    public Editable getText() {
        return mEdit.getText();
    }

    public void setText(CharSequence text) {
        mEdit.setText(text);
    }

    public void setSelection(int index) {
        mEdit.setSelection(index);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEdit.addTextChangedListener(watcher);
    }
}
