// Stand-in for the maker's shared library (com.zalmetix.library), which can't be had: written for this
// project from its callers.
package com.zalmetix.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A value with a small label above it; the label is the layout's android:label.
 */
public class LabeledTextView extends LinearLayout {
    private final TextView mValue;

    public LabeledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(createLabel(context, attrs));
        mValue = new TextView(context);
        mValue.setTextColor(Color.BLACK);
        addView(mValue);
    }

    static TextView createLabel(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.label});
        TextView label = new TextView(context);
        label.setText(attributes.getText(0));
        label.setTextSize(12);
        label.setTextColor(Color.DKGRAY);
        attributes.recycle();
        return label;
    }

    public void setText(CharSequence text) {
        mValue.setText(text);
    }

    public CharSequence getText() {
        return mValue.getText();
    }

    public void setSingleLine(boolean singleLine) {
        mValue.setSingleLine(singleLine);
    }

    public void setTextColor(int color) {
        mValue.setTextColor(color);
    }
}
