/*
 * Stand-in for the card form library (com.craftman.cardform), which no registry serves.
 * Only the members the app calls. A card form view built in code: the amount, card number,
 * expiry month and year, CVC, cardholder name and a Pay button that hands the listener a Card.
 */
package com.craftman.cardform;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardForm extends LinearLayout {
    private final TextView tvAmount;
    private final EditText etNumber;
    private final EditText etMonth;
    private final EditText etYear;
    private final EditText etCvc;
    private final EditText etName;
    private final Button btnPay;
    private OnPayBtnClickListner listener;

    public CardForm(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(0xFFFFFFFF);

        tvAmount = new TextView(context);
        tvAmount.setGravity(Gravity.CENTER);
        tvAmount.setTextSize(24);
        addView(tvAmount);
        etNumber = field(context, "Card number", InputType.TYPE_CLASS_NUMBER);
        LinearLayout row = new LinearLayout(context);
        etMonth = field(context, "MM", InputType.TYPE_CLASS_NUMBER);
        etYear = field(context, "YY", InputType.TYPE_CLASS_NUMBER);
        etCvc = field(context, "CVC", InputType.TYPE_CLASS_NUMBER);
        for (EditText et : new EditText[]{etMonth, etYear, etCvc}) {
            removeView(et);
            row.addView(et, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row);
        etName = field(context, "Cardholder name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        btnPay = new Button(context);
        btnPay.setText("Pay");
        btnPay.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(new Card(etNumber.getText().toString(), number(etMonth), number(etYear),
                        etCvc.getText().toString()));
            }
        });
        addView(btnPay);
    }

    private EditText field(Context context, String label, int inputType) {
        EditText et = new EditText(context);
        et.setHint(label);
        et.setContentDescription(label);
        et.setInputType(inputType);
        addView(et);
        return et;
    }

    private static int number(EditText et) {
        try {
            return Integer.parseInt(et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setAmount(String amount) { tvAmount.setText(amount); }

    public void setCardName(String name) { etName.setText(name); }

    public Button getBtnPay() { return btnPay; }

    public void setPayBtnClickListner(OnPayBtnClickListner listener) { this.listener = listener; }
}
