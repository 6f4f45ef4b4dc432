/*
 * A labelled number field kept within minValue and maxValue and changed one step at a time by plus
 * and minus buttons. Every change goes through add or setValue and ends in updateValueText, which
 * shows the value as a whole number and greys out whichever button sits at a bound. setMin and
 * setMax keep min no greater than max by dragging the other bound along, then re-clamp the current
 * value with add(0).
 */
package com.norlenix.moveoutseattle.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenix.moveoutseattle.R;

import java.util.Locale;

/**
 * Поле целочисленного ввода с кнопками уменьшения/увеличения
 */
public class PropertyNumericUpDown extends LinearLayout implements View.OnClickListener {
    TextView tvTitle;
    TextView tvValue;
    ImageButton btnPlus;
    ImageButton btnMinus;

    /**
     * Default range, kept until the min and max attributes or setters change it; the value starts
     * at the minimum.
     */
    private float minValue = -10000;
    private float maxValue = 100000;
    private float value = minValue;
    private float step = 1.0f;

    // Initialize

    public PropertyNumericUpDown(Context context) {
        super(context);
        init(null);
    }

    public PropertyNumericUpDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PropertyNumericUpDown(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        View view = inflate(getContext(), R.layout.ui_property_numeric_updown, this);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvValue = view.findViewById(R.id.tvValue);
        btnPlus = view.findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(this);

        btnMinus = view.findViewById(R.id.btnMinus);
        btnMinus.setOnClickListener(this);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PropertyNumericUpDown);
            int n = a.getIndexCount();
            for (int i = 0; i < n; ++i) {
                try {
                    int attr = a.getIndex(i);
                    // 0 - max, 1 - min, 2 - title, 3 - value
                    if (attr == R.styleable.PropertyNumericUpDown_titleText)
                        setTitle(a.getString(attr));
                    else if (attr == R.styleable.PropertyNumericUpDown_min)
                        setMin(a.getFloat(attr, minValue));
                    else if (attr == R.styleable.PropertyNumericUpDown_max)
                        setMax(a.getFloat(attr, maxValue));
                    else if (attr == R.styleable.PropertyNumericUpDown_value)
                        setValue(a.getFloat(attr, value));

                } catch (Throwable e) {
                    a.recycle();
                    throw e;
                }
            }
            a.recycle();
        }
        updateValueText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMinus:
                add(-step);
                break;
            case R.id.btnPlus:
                add(step);
                break;
        }
    }

    // Public methods

    public void add(float delta) {
        // Clamps after adding, so from 9 with range 0..10, add(5) yields 10 rather than 14.
        value += delta;
        if (value < minValue)
            value = minValue;
        else if (value > maxValue)
            value = maxValue;
        updateValueText();
    }

    public void setMin(float minValue) {
        this.minValue = minValue;
        // Raising min past max lifts max too: range 0..10 with value 5 and setMin(20) becomes
        // 20..20, and add(0) then clamps the value to 20.
        if (this.minValue > maxValue)
            maxValue = this.minValue;
        add(0);
    }

    public void setMax(float maxValue) {
        this.maxValue = maxValue;
        if (this.maxValue < minValue)
            minValue = this.maxValue;
        add(0);
    }

    public void setTitle(String title) {
        this.tvTitle.setText(String.format("%s", title));
    }

    public void setValue(float value) {
        // Unlike add, a value above the range widens maxValue to it instead of being cut down,
        // while a value below minValue is raised to the minimum.
        if (value > maxValue)
            maxValue = value;
        else if (value < minValue)
            value = minValue;
        this.value = value;
        updateValueText();
    }

    public int getValue() {
        // Truncates toward zero, so 2.999 gives 2 even though updateValueText shows 3.
        return (int) value;
    }

    public float getValueFloat() {
        return value;
    }

    // Helpers

    private void updateValueText() {
        // At or past a bound the matching button is disabled and drawn at half opacity, so clicks
        // cannot push the value out of range.
        if (value < maxValue) {
            btnPlus.setAlpha(1.0f);
            btnPlus.setEnabled(true);
        } else {
            btnPlus.setAlpha(0.5f);
            btnPlus.setEnabled(false);
        }
        if (value > minValue) {
            btnMinus.setAlpha(1.0f);
            btnMinus.setEnabled(true);
        } else {
            btnMinus.setAlpha(0.5f);
            btnMinus.setEnabled(false);
        }
        // Rounds to hundredths, then integer division drops the fraction: 2.999 becomes 300 and
        // shows 3, 2.5 becomes 250 and shows 2, and -1.5 becomes -150 and shows -1.
        int d = Math.round(value * 100.0f);
        tvValue.setText(String.format(Locale.getDefault(), "%d", d / 100));
    }
}
