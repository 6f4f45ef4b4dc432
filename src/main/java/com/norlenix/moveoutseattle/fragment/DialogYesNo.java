/*
 * Shows a yes/no AlertDialog and reports the answer when it is dismissed. onClick records a
 * positive answer, and onDismiss passes it to the handler given to init. An AlertDialog button
 * dismisses the dialog after its click callback, so the answer is recorded before onDismiss runs.
 */
package com.norlenix.moveoutseattle.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.norlenix.moveoutseattle.R;

public class DialogYesNo extends DialogFragment implements DialogInterface.OnClickListener {
    String mTitle;
    String mText;

    boolean isPositive = false;
    DismissDialogHandler mHandler;

    public void init(String title, String text, DismissDialogHandler handler) {
        this.mTitle = title;
        this.mHandler = handler;
        this.mText = text;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setPositiveButton(R.string.yes, this)
                .setNegativeButton(R.string.no, this)
                .setMessage(mText)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The No button, back and tapping outside all leave isPositive false.
        if(which==DialogInterface.BUTTON_POSITIVE)
            isPositive = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The handler is optional; without init, dismissal reports nothing.
        if(mHandler!=null)
            mHandler.onDismiss(isPositive);
    }


    /**
     * Callback shared with DialogTerms; it receives true only for a positive answer.
     */
    public static interface DismissDialogHandler {
        public void onDismiss(Boolean isPositive);
    }
}
