/*
 * Shows a user agreement with a link, a toggle and a Continue button. When the dialog is
 * dismissed, it reports whether the toggle was on through the same handler interface that
 * DialogYesNo uses.
 */
package com.norlenix.moveoutseattle.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norlenix.moveoutseattle.R;

public class DialogTerms extends DialogFragment implements View.OnClickListener {
    Button btnContinue;
    ToggleButton toggleButton;
    TextView tvLink;

    /**
     * Stays false unless Continue is pressed with the toggle checked, so dismissing with back or
     * by tapping outside reports false.
     */
    boolean isPositive = false;
    DialogYesNo.DismissDialogHandler mHandler;

    @Override
    public void onClick(View v) {
        // The toggle is read only when Continue is pressed; dismiss() then leads to onDismiss,
        // which reports the value.
        isPositive = toggleButton.isChecked();
        this.dismiss();
    }

    public void init(DialogYesNo.DismissDialogHandler handler) {
        mHandler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("User Agreement");
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.dialog_terms, null);

        btnContinue = v.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
        toggleButton = v.findViewById(R.id.toggleButton);
        tvLink = v.findViewById(R.id.tvLink);
        // Without this movement method, links in tvLink would not respond to taps.
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(v);
        return builder.create();
    }



    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The handler is optional; without init, dismissal reports nothing.
        if(mHandler!=null)
            mHandler.onDismiss(isPositive);
    }


}
