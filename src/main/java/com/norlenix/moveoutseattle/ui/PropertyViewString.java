/*
 * A display-only pair of labels: a title shown with a trailing colon and a value text below or
 * beside it. Both can come from XML attributes, which are read after inflation and then applied
 * through setTitle and setText. The getters read the views back, not the cached fields.
 */
package com.norlenix.moveoutseattle.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenix.moveoutseattle.R;

public class PropertyViewString extends LinearLayout {
    TextView tvTitle;
    TextView tvText;
    /**
     * Both fields start empty so that init can apply them even when no attributes are given.
     */
    private String title = "";
    private String text = "";


    public PropertyViewString(Context context) {
        super(context);
        init(null);
    }

    public PropertyViewString(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PropertyViewString(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        View view = inflate(getContext(), R.layout.ui_property_view_string, this);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvText = view.findViewById(R.id.tvText);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PropertyViewString);
            int count = ta.getIndexCount();

            try {
                for (int i = 0; i < count; ++i) {
                    int attr = ta.getIndex(i);

                    // The title and text attributes fill their fields. Other attributes are
                    // ignored.
                    if (attr == R.styleable.PropertyViewString_titleText) {
                        this.title = ta.getString(attr);
                    } else if (attr == R.styleable.PropertyViewString_text) {
                        this.text = ta.getString(attr);
                    }
                }
            } finally {
                ta.recycle();
            }
        }
        // Applied after the attribute loop so that XML values reach the views; with no attributes
        // the title shows just ":".
        setTitle(title);
        setText(text);
    }

    public void setTitle(String text) {
        this.title = text;
        // A title "Phone" is displayed as "Phone:".
        tvTitle.setText(String.format("%s:", text));
    }

    public void setText(String text) {
        this.text = text;
        tvText.setText(String.format("%s", text));
    }
    public String getTitle() {
        // Returns the displayed text, so the result includes the colon added by setTitle, e.g.
        // "Phone:" rather than "Phone".
        return tvTitle.getText().toString();
    }

    public String getText() {
        // Reads the view rather than the cached field, so it reflects whatever setText last
        // displayed.
        return tvText.getText().toString();
    }
}
