/*
 * A labelled on/off row whose state lives in the ToggleButton: getValue and setValue read and
 * write its checked flag, and a click anywhere on the row toggles it. The title and the initial
 * checked state can come from XML attributes, which are read once in init.
 */
package com.norlenix.moveoutseattle.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norlenix.moveoutseattle.R;

/**
 * Переключатель
 */
public class PropertyBoolean extends LinearLayout implements View.OnClickListener {
    TextView tvTitle;
    /**
     * Used only as the default when the XML value attribute is read; getValue reads the toggle,
     * not this field.
     */
    private boolean value = false;
    ToggleButton toggleButton;

    // Initialize
    public PropertyBoolean(Context context) {
        super(context);
        init(null);
    }

    public PropertyBoolean(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PropertyBoolean(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        View view = inflate(getContext(), R.layout.ui_property_boolean, this);
        // inflate with this as root returns this view, so the listener covers the whole row and
        // taps on the label toggle too.
        view.setOnClickListener(this);
        tvTitle = view.findViewById(R.id.tvTitle);
        toggleButton = view.findViewById(R.id.toggleButton);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PropertyBoolean);
            int n = a.getIndexCount();
            for (int i = 0; i < n; ++i) {
                try {
                    int attr = a.getIndex(i);
                    // 0 - title, 1 - checked state
                    if (attr == R.styleable.PropertyBoolean_titleText)
                        setTitle(a.getString(attr));
                    else if (attr == R.styleable.PropertyBoolean_value)
                        toggleButton.setChecked(a.getBoolean(attr, value));

                } catch (Throwable e) {
                    // Recycling before rethrowing returns the TypedArray even when reading an
                    // attribute fails; the normal path recycles once after the loop.
                    a.recycle();
                    throw e;
                }
            }
            a.recycle();
        }
    }

    // Public methods

    public void setTitle(String title) {
        // A colon is appended, so a title of "Fragile" shows as "Fragile:".
        tvTitle.setText(String.format("%s:", title));
    }

    public boolean getValue() {
        return toggleButton.isChecked();
    }

    public void setValue(boolean checked) {
        this.toggleButton.setChecked(checked);
    }


    public ToggleButton getToggleButton() {
        return toggleButton;
    }

    @Override
    public void onClick(View v) {
        // Flips the checked state, the same effect as tapping the button itself.
        toggleButton.toggle();
    }
}
