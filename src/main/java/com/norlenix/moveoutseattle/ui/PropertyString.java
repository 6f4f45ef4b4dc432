/*
 * A labelled single-line input: the layout is inflated, a title is read from the optional XML
 * attribute, and setTitle applies it. setTitle also picks the keyboard type and length limit by
 * comparing the title with the phone, ZIP code and full name strings. The typed text lives only in
 * the EditText, which getValue and setValue read and write directly.
 */
package com.norlenix.moveoutseattle.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenix.moveoutseattle.R;

public class PropertyString extends LinearLayout {
    TextView tvTitle;
    EditText editText;
    /**
     * Tracks the last title passed to setTitle, not the typed text.
     */
    private String value = "";

    public PropertyString(Context context) {
        super(context);
        init(null);
    }

    public PropertyString(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PropertyString(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        inflate(getContext(), R.layout.ui_property_string, this);
        tvTitle = findViewById(R.id.tvTitle);
        editText = findViewById(R.id.editText);
        // Default hint; setTitle swaps in the title as hint only when the title view is GONE.
        editText.setHint(R.string.type_here);

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PropertyString);
            int count = ta.getIndexCount();

            try {
                for (int i = 0; i < count; ++i) {
                    int attr = ta.getIndex(i);

                    // Only the title attribute is read; any other attribute is ignored.
                    if (attr == R.styleable.PropertyString_titleText) {
                        this.value = ta.getString(attr);
                    }
                }
            } finally {
                ta.recycle();
            }
        }
        // Runs even without attributes, so a widget with no title still gets plain text input and
        // the 40-character filter.
        setTitle(value);
    }

    public void setTitle(String text) {
        this.value = text;
        tvTitle.setText(String.format("%s", text));
        if (tvTitle.getVisibility()==GONE) {
            editText.setHint(text);
        }
        // Default cap of 40 characters. A title equal to the zip_code string, for example, gives a
        // numeric keyboard and at most 5 characters, while phone allows 15.
        int maxLen = 40;
        // The title is matched exactly against resource strings, so any other wording falls
        // through to plain text input.
        if (text.equals(getResources().getString(R.string.phone))) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            maxLen = 15;
        } else if (text.equals(getResources().getString(R.string.zip_code))) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            maxLen = 5;
        } else if (text.equals(getResources().getString(R.string.full_name))) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // setFilters replaces any earlier filters, so calling setTitle again resets the limit
        // instead of adding another.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLen);
        editText.setFilters(filterArray);
    }

    public String getValue() {
        return editText.getText().toString();
    }

    public void setValue(String value) {
        editText.setText(value);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * A read-only field keeps its text, and getValue still returns it.
     */
    public void setReadOnly(boolean readOnly) {
        editText.setEnabled(!readOnly);
        editText.setFocusable(!readOnly);
    }
}
