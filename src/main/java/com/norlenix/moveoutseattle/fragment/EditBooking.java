/*
 * Displays a booking's date, time, price, customer details, services and attachments, and lets the
 * user update the booking. init must supply the user and the booking before the view is created,
 * because onViewCreated reads both. For a future booking, the header button saves the comment,
 * sends the edit, then uploads attachments, storing the server's copy after each reply and going
 * back when done. For a past booking, the same button opens the order screen with this booking.
 * One progress indicator spans both requests.
 */
package com.norlenix.moveoutseattle.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.API.Config;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.AttachmentList;
import com.norlenix.moveoutseattle.model.Booking;
import com.norlenix.moveoutseattle.model.OrderList;
import com.norlenix.moveoutseattle.model.User;
import com.norlenix.moveoutseattle.ui.AttachmentListView;
import com.norlenix.moveoutseattle.ui.PropertyViewString;

import java.text.NumberFormat;
import java.util.Locale;

public class EditBooking extends Fragment implements View.OnClickListener {
    User mUser;
    Booking mBooking;

    PropertyViewString propertyDate, propertyZipCode, propertyTime, propertyPrice, propertyFullName, propertyAddress,
            propertyCity, propertyPhone;
    LinearLayout serviceContainer;
    AttachmentListView attachmentListView;

    public void init(User user, Booking booking) {
        mUser = user;
        mBooking = booking;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_edit_booking, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachmentListView = view.findViewById(R.id.attachmentListView);
        // Sends the attachment view's attach and photo button clicks to this fragment's onClick.
        attachmentListView.onAttachClick = this;
        attachmentListView.onPhotoClick = this;
        serviceContainer = view.findViewById(R.id.serviceContainer);

        propertyDate = view.findViewById(R.id.propertyDate);
        propertyZipCode = view.findViewById(R.id.propertyZipCode);
        propertyTime = view.findViewById(R.id.propertyTime);
        propertyPrice = view.findViewById(R.id.propertyPrice);
        propertyFullName = view.findViewById(R.id.propertyFullName);
        propertyAddress = view.findViewById(R.id.propertyAddress);
        propertyCity = view.findViewById(R.id.propertyCity);
        propertyPhone = view.findViewById(R.id.propertyPhone);

        propertyDate.setText(mBooking.getDateString());
        propertyTime.setText(mBooking.getTime());
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        // The price is held in cents: 12550 / 100f = 125.5, which formats as "$125.50".
        propertyPrice.setText(format.format(mBooking.getOrderList().getPrice() / 100f));
        propertyFullName.setText(mUser.getFullName());
        propertyAddress.setText(mUser.getAddress());
        propertyCity.setText(mUser.getCity());
        propertyPhone.setText(mUser.getPhone());
        propertyZipCode.setText(mUser.getZipCode());

        OrderList orderList = mBooking.getOrderList();
        AttachmentList attList = mBooking.getAttachmentList();
        // Adds one centred grey line of text for each ordered service, under the existing content.
        if(orderList!=null)
            for(int i=0; i<orderList.size(); i++) {
                TextView tvSer = new TextView(getContext());
                tvSer.setText(orderList.get(i).getDescription());
                tvSer.setGravity(Gravity.CENTER_HORIZONTAL);
                tvSer.setTextColor(getResources().getColor(R.color.grey_dark));
                serviceContainer.addView(tvSer);
            }

        if(attList!=null) {
            for (int i = 0; i < attList.size(); i++)
                attachmentListView.addUrl(attList.get(i).getUrl());
        }

        // Only a future booking lets the user edit the comment and attachments; a past one is
        // shown read-only.
        attachmentListView.setComment(mBooking.getComment());
        if(mBooking.isFuture()) {
            // The header's action button sends clicks to onClick as btnHeadSave; only its label
            // differs between future and past bookings.
            MainActivity.getInstance().setHeader(true, false, false,
                    getResources().getString(R.string.order_details), getString(R.string.add_comment),  null, null, this);
            attachmentListView.setEnabled(true);
        }
        else {
            MainActivity.getInstance().setHeader(true, false, false,
                    getResources().getString(R.string.order_details), getString(R.string.reorder),  null, null, this);
            attachmentListView.setEnabled(false);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // attachments
            case R.id.btnAttachToOrder:
                attachmentListView.startPickImage(this);
                break;

            case R.id.btnPhotoToOrder:
                attachmentListView.startTakePhoto(this);
                break;

            // save booking
            case R.id.btnHeadSave:
                if(mBooking.isFuture()) {
                    // The comment is copied into the booking before the request, because
                    // callEditBooking sends mBooking as it stands.
                    mBooking.setComment(attachmentListView.getComment());
                    callEditBooking();
                }
                else
                    MainActivity.getInstance().showOrderFragment(mBooking);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // image picker request
        if (requestCode == Config.PICK_ATTACHMENT) {
            // Only image-pick results are forwarded to the attachment view.
            attachmentListView.onFinishPickImage(requestCode, resultCode, data);
        }
    }

    private void callEditBooking() {
        // The progress indicator shown here is hidden by either error callback or after the
        // attachment upload succeeds.
        Api.getInstance().showProgress(getContext(), getContext().getString(R.string.progress_edit_booking), getContext().getString(R.string.progress_wait));
        Api.getInstance().editBooking(getContext(), mBooking, new Api.CompletionJsonHandler() {
            @Override
            public void onSuccess(JsonObject contentAsJson) {
                // The server's copy of the booking replaces the local fields and is saved before
                // attachments are uploaded, so a failed upload still leaves the edit stored
                // locally.
                mBooking.setDataFromJson(contentAsJson.get("booking").getAsJsonObject());
                User.getInstance().setBooking(mBooking);
                User.getInstance().save(getContext());
                callSendAttachments();
            }

            @Override
            public void onError(int status, String err) {
                // On failure the user stays on this screen and can try again.
                Toast.makeText(EditBooking.this.getContext(), err, Toast.LENGTH_LONG).show();
                Api.getInstance().hideProgress();
            }
        });
    }

    private void callSendAttachments() {
        // Runs only after the edit succeeded, so attachments are sent to the updated booking.
        attachmentListView.sendAttachmentsToBooking(mBooking, new Api.CompletionJsonHandler() {
            @Override
            public void onSuccess(JsonObject contentAsJson) {
                Toast.makeText(EditBooking.this.getContext(), R.string.info_booking_updated_ok, Toast.LENGTH_SHORT).show();

                // The upload reply holds the booking again, with its attachments, and it is stored
                // before the screen closes.
                mBooking.setDataFromJson(contentAsJson.get("booking").getAsJsonObject());
                User.getInstance().setBooking(mBooking);
                User.getInstance().save(getContext());
                MainActivity.getInstance().onBackPressed();
                Api.getInstance().hideProgress();
            }

            @Override
            public void onError(int status, String err) {
                Toast.makeText(EditBooking.this.getContext(), err, Toast.LENGTH_LONG).show();
                Api.getInstance().hideProgress();
            }
        });
    }
}
