/*
 * A labelled drop-down of strings. setItems installs an adapter built from the given array,
 * getValue returns the selected entry as a String, and selectString moves the selection to the
 * entry that matches a given text once both sides are normalized. Only the title can be set from
 * XML.
 */
package com.norlenix.moveoutseattle.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlenix.moveoutseattle.R;

/**
 * Выпадающий список
 */
public class PropertySpinner extends LinearLayout {
    TextView tvTitle;
    Spinner dropdown;

    // Initialize

    public PropertySpinner(Context context) {
        super(context);
        init(null);
    }

    public PropertySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PropertySpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        View view = inflate(getContext(), R.layout.ui_property_spinner, this);
        tvTitle = view.findViewById(R.id.tvTitle);
        dropdown = view.findViewById(R.id.spinner);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PropertySpinner);
            int n = a.getIndexCount();
            for (int i = 0; i < n; ++i) {
                try {
                    int attr = a.getIndex(i);
                    // 0 - title
                    if (attr == R.styleable.PropertySpinner_titleText)
                        setTitle(a.getString(attr));

                } catch (Throwable e) {
                    a.recycle();
                    throw e;
                }
            }
            a.recycle();
        }
    }

    // Public methods

    public void setTitle(String title) {
        tvTitle.setText(String.format("%s", title));
    }

    public String getValue() {
        // The cast relies on the adapter holding strings, as the one built by setItems does.
        return (String) dropdown.getSelectedItem();
    }

    /**
     * Установить список значений
     *
     * @param items список значений
     */
    public void setItems(String[] items) {
        // Each call builds a fresh adapter over the given array, so selectString searches only the
        // most recent list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_dropdown, items);
        dropdown.setAdapter(adapter);
    }

    /**
     * Отметить нужное значение из списка
     *
     * @param value значение
     */
    public void selectString(String value) {
        // normalize dashes, spaces and decimal separators before comparing
        String str = value.replace('\u2013', '_').replace('-', '_').replace(" ", "").replace(".", ",");
        // Reads the current adapter, so an adapter must have been set, for example by setItems,
        // before this is called.
        Adapter adapter = dropdown.getAdapter();
        for (int i = 0, n = adapter.getCount(); i < n; i++) {
            String item = (String) adapter.getItem(i);
            // Entries get the same normalization as the target, so "3 - 4.5" in the list matches
            // "3-4,5" passed in, since both become "3_4,5".
            item = item.replace('\u2013', '_').replace('-', '_').replace(" ", "").replace(".", ",");
            if (item != null && item.equals(str)) {
                // The first match wins and ends the loop; with no match the current selection is
                // left as it was.
                dropdown.setSelection(i);
                break;
            }
        }
    }
}
