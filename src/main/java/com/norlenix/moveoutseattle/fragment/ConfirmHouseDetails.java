/*
 * Variant of the house editing screen used inside the booking flow. It carries a booking and its
 * attachments through unchanged. Pressing next saves any profile edits through the update-profile
 * API and then opens the booking details confirmation with that booking. When nothing changed,
 * saveChanges calls the success handler at once, so navigation happens without a request.
 */
package com.norlenix.moveoutseattle.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.Booking;

import java.util.Map;

public class ConfirmHouseDetails extends EditHouse {

    Booking mBooking;
    Map<String, Bitmap> mAttachments;

    public ConfirmHouseDetails() {

    }

    /**
     * Must be called before the user presses next, since the success handler forwards these two
     * fields.
     */
    public void initBooking(Booking booking,
                            Map<String,Bitmap> attachments){

        mBooking = booking;
        mAttachments = attachments;

    }

    @Override
    public void onClick(View v) {
        // Only the header's next button is handled here; every other click goes to EditHouse.
        if (v.getId() == R.id.btnHeadNext) {
            saveChanges(new Api.CompletionVoidHandler() {
                @Override
                public void onSuccess() {
                    MainActivity.getInstance().showConfirmBookingDetailsFragment(mBooking, mAttachments);
                }

                @Override
                public void onError(int code, String message) {
                    // A failed save shows the message and stays on this screen.
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void init(View view) {
        super.init(view);

        // Passes this fragment as two of the header's listeners so header button clicks reach
        // onClick.
        MainActivity.getInstance().setHeader(
                true, false, false,
                getResources().getString(R.string.house_details), this, this, null
        );
    }

    @Override
    protected void onWillSaveChanges(final Api.CompletionVoidHandler onFinish)
    {
        // Sends the edited user to the server. On success, resetModel runs before updateFields so
        // the fields show the saved data; on error, the fields are refreshed and the error is
        // forwarded. A null onFinish is allowed in both cases.
        Api.getInstance().updateProfile(getContext(), editableUser, new Api.CompletionJsonHandler() {
            @Override
            public void onSuccess(JsonObject response) {

                resetModel();
                updateFields();

                if(onFinish != null){
                    onFinish.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                updateFields();
                if(onFinish != null){
                    onFinish.onError(code, message);
                }
            }
        }, true);
    }
}
