package com.norlenix.moveoutseattle.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.Order;
import com.norlenix.moveoutseattle.model.Service;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Row for one service: a toggle, a title, a price, and a +/- counter shown only for multicount
 * services.
 */
public class ServiceItem extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    TextView tvTitle;
    TextView tvPrice;
    ToggleButton toggleButton;
    TextView tvValue;
    ImageButton btnPlus;
    ImageButton btnMinus;

    private Long mServiceId= null;
    private String mTitle = "";
    private boolean mIsMulticount = false;
    private boolean mIsTemporal = false;
    private int mGroupId = 0;
    private int mMinCount = 0;
    private int mMaxCount = 9;
    private int mCount = 0;
    /**
     * Stays -1 until setData, so before then the price label shows a negative one-cent amount.
     */
    private int mPriceCent= -1;     // minor dollar unit: cents
    private int mStepCount = 1;

    // external listener notified whenever the toggle button changes its checked state
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = null;

    // constructors
    public ServiceItem(Context context) {
        super(context);
        init(null);
    }
    public ServiceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    public ServiceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        View view = inflate(getContext(), R.layout.ui_service, this);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setOnClickListener(this);
        toggleButton = view.findViewById(R.id.toggleButton);
        toggleButton.setOnCheckedChangeListener(this);

        tvValue = view.findViewById(R.id.tvValue);
        tvPrice = view.findViewById(R.id.tvPrice);
        btnPlus = view.findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(this);
        btnMinus = view.findViewById(R.id.btnMinus);
        btnMinus.setOnClickListener(this);
        // mIsMulticount is still false here, so the counter starts hidden.
        updateValueText();
    }

    /**
     * change the count and update the display accordingly
     * @param number positive add, negative deduct
     */
    public void add(int number) {

        // Clamps the count into [mMinCount, mMaxCount]; add(0) is used to re-clamp after a bound
        // changes.
        mCount += number;
        if (mCount < mMinCount) {
            mCount = mMinCount;
        } else if (mCount > mMaxCount) {
            mCount = mMaxCount;
        }
        updateValueText();
    }

    /**
     *
     * @param min minimum counts should be set, by default it is 0.
     */
    public void setMin(int min) {

        // Raising the minimum above the maximum pulls the maximum up, so the range never becomes
        // empty.
        mMinCount= min;
        if (mMinCount > mMaxCount) {
            mMaxCount = mMinCount;
        }
        add(0);
    }

    /**
     *
     * @param max maximum counts should be set, by default is 9.
     */
    public void setMax(int max) {

        mMaxCount = max;
        if (mMaxCount < mMinCount) {
            mMinCount = mMaxCount;
        }
        add(0);
    }

    /**
     * set the counts
     * @param cnt specific count number
     */
    public void setValue(int cnt) {
        // Unlike add, this widens the range to include cnt instead of clamping. The toggle is left
        // alone, so an unchecked item can hold a count and still yield no order.
        if (cnt > mMaxCount) {
            mMaxCount = cnt;
        } else if (cnt < mMinCount) {
            mMinCount = cnt;
        }
        mCount = cnt;
        updateValueText();
    }

    /**
     * Used to handle the events for + and - buttons as well
     * as the tvTitle whose value can be toggled.
     * @param v view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlus: {
                add(mStepCount);
                // From 0, the add makes the count 1 (with a step of 1). setChecked(true) then
                // finds the count above 0 and does not add the step again.
                if (mCount > 0) {
                    setChecked(true);
                }
                break;
            }
            case R.id.btnMinus: {
                add(-mStepCount);
                // onCheckedChanged sees a count of 0 here and subtracts nothing. With a minimum
                // above 0 the count never reaches 0, so this never unchecks.
                if (mCount <= 0) {
                    setChecked(false);
                }
                break;
            }
            default:{
                // click on the title to toggle the box checked status.
                setChecked(!toggleButton.isChecked());
                break;
            }
        }
    }

    /**
     * format the display for tvValue according to the counts and keep maximum 2 digits of cents
     */
    private void updateValueText() {

        if (mIsMulticount) {
            // multicount items can increase or decrease the counts by tapping on the buttons.
            tvValue.setVisibility(VISIBLE);
            btnPlus.setVisibility(VISIBLE);
            btnMinus.setVisibility(VISIBLE);
        } else {
            // single count items can only be toggled one way for checked or unchecked status.
            // It is equivalent to the counts 0 and 1.
            tvValue.setVisibility(GONE);
            btnPlus.setVisibility(GONE);
            btnMinus.setVisibility(GONE);
        }
        tvTitle.setText(mTitle);
        tvValue.setText(String.format(Locale.getDefault(),"%d", mCount));

        // format the price in US currency
        NumberFormat fmt = NumberFormat.getCurrencyInstance(Locale.US);
        // For example, 1250 cents × 3 = 3750, shown as $37.50. Counts of 0 or 1 show the unit
        // price.
        if (mCount > 1) {
            tvPrice.setText(fmt.format(mPriceCent * mCount/100f));
        } else {
            tvPrice.setText(fmt.format(mPriceCent/100f));

        }

        // enable/disable the '+' button depending on if >= max counts
        if (mCount < mMaxCount) {
            btnPlus.setAlpha(1.0f);
            btnPlus.setEnabled(true);
        } else {
            btnPlus.setAlpha(0.5f);
            btnPlus.setEnabled(false);
        }

        // enable/disable the '-' button depending on if <= min counts
        if (mCount > mMinCount) {
            btnMinus.setAlpha(1.0f);
            btnMinus.setEnabled(true);
        } else {
            btnMinus.setAlpha(0.5f);
            btnMinus.setEnabled(false);
        }
    }

    /**
     * OnCheckedChangeListener used to listen to the events on the Toggle Buttons
     * Counts start from the step count on a checked item and reset back to the
     * minimum on an unchecked item.
     * All the available selections are displayed in grayed-out text color by default.
     * Any OR All items of selections are then set to blue text color whenever "checked".
     *
     * @param buttonView view for toggleButton
     * @param isChecked true for checked status
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            // checked
            if (mCount <= 0) {
                // by default, to start from the step count once the item checked
                add(mStepCount);
            }
            // checked item is shown in blue color
            tvValue.setTextColor(getResources().getColor(R.color.blue));
            tvPrice.setTextColor(getResources().getColor(R.color.blue));
        } else {
            // unchecked
            if (mCount > 0) {
                // reset the counts once the item is unchecked
                add(-mCount);
            }
            // unchecked item is changed back to grayed-out color
            tvValue.setTextColor(getResources().getColor(R.color.grey_dark));
            tvPrice.setTextColor(getResources().getColor(R.color.grey_dark));
        }
        // Runs after the count update, so the listener sees the new count.
        if (onCheckedChangeListener != null) {
            // pass the event on to the external listener
            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    /**
     * add listener to ToggleButton onCheckedChangeListener
     * @param onCheckedChangeListener the external handler can do the event handling.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * programmatically set the checked status for the toggleButton
     * @param isChecked checked true for checked
     */
    public void setChecked(boolean isChecked) {
        Log.d("TAG", String.format("item setChecked %b",isChecked));

        // CompoundButton notifies onCheckedChanged only when the state actually changes.
        toggleButton.setChecked(isChecked);
    }

    /**
     * set tag for toggleButton
     * @param tag the content for tag used as an object in general
     */
    public void setToggleButtonTag(Object tag) {
        toggleButton.setTag(tag);
    }

    /**
     * set the item data from the service; the service id is used as the item's tag
     * @param service service
     */
    public void setData(Service service) {
        mServiceId = service.getId();
        // The row's own tag is the service id; the toggle's tag is set separately through
        // setToggleButtonTag.
        setTag(service.getId());
        mIsMulticount = service.isMulticount();
        mIsTemporal = service.isTemporal();
        mTitle = service.getName();
        mPriceCent = service.getPrice();
        mGroupId = service.getGroupId();

        // Count and checked state are not reset, so a reused row keeps its previous selection.
        updateValueText();
    }

    public Order getOrder() {
        // An order is returned only when the toggle is checked and the count is at least 1. The
        // flags are passed as 1 or 0.
        if (toggleButton.isChecked()) {
            if (mCount >= 1) {
                int temporalFlag = mIsTemporal ? 1 : 0;
                int multicountFlag = mIsMulticount ? 1 : 0;
                return new Order(mServiceId, mTitle, mPriceCent, temporalFlag, multicountFlag, mGroupId, mCount);
            }
        }
        return null;
    }
}
