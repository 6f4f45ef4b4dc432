/*
 * Final review screen of a booking before payment. It shows the booking's date, time, price and
 * services together with the user's contact details, and lets the user add a comment, pick images
 * or take photos. Pressing next checks the contact fields and hands the booking and collected
 * attachments to the pay screen.
 */
package com.norlenix.moveoutseattle.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlenix.moveoutseattle.API.Config;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.Booking;
import com.norlenix.moveoutseattle.model.OrderList;
import com.norlenix.moveoutseattle.model.User;
import com.norlenix.moveoutseattle.ui.AttachmentListView;
import com.norlenix.moveoutseattle.ui.PropertyViewString;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public class ConfirmBookingDetails extends Fragment implements View.OnClickListener {

    AttachmentListView attachmentListView;
    LinearLayout serviceContainer;

    PropertyViewString propertyDate;
    PropertyViewString propertyZipCode;
    PropertyViewString propertyTime;
    PropertyViewString propertyPrice;
    PropertyViewString propertyFullName;
    PropertyViewString propertyAddress;
    PropertyViewString propertyCity;
    PropertyViewString propertyPhone;

    /**
     * Set by init; onViewCreated reads mBooking and mUser without null checks, so init must be
     * called before the view is created.
     */
    Booking mBooking;
    User mUser;
    Map<String, Bitmap> mAttachments;

    public ConfirmBookingDetails() {

    }

    /**
     * Stores the references only; the views read them later in onViewCreated.
     */
    public void init(User user, Booking booking,
                     Map<String,Bitmap> attachments){

        mUser = user;
        mBooking = booking;
        mAttachments = attachments;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.f_edit_booking, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        attachmentListView = view.findViewById(R.id.attachmentListView);

        // This fragment receives the attachment list's attach and photo clicks and routes them by
        // view id in onClick.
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
        // The price is divided by 100 as cents, so 12345 is shown as $123.45.
        propertyPrice.setText(format.format(mBooking.getOrderList().getPrice() / 100f));

        propertyFullName.setText(mUser.getFullName());
        propertyAddress.setText(mUser.getAddress());
        propertyCity.setText(mUser.getCity());
        propertyPhone.setText(mUser.getPhone());
        propertyZipCode.setText(mUser.getZipCode());

        OrderList services = mBooking.getOrderList();
        // One centered, dark grey TextView is added per service, in list order.
        if (services != null) {
            for (int i=0; i<services.size(); ++i) {
                TextView result = new TextView(getContext());
                result.setText(services.get(i).getDescription());
                result.setGravity(Gravity.CENTER_HORIZONTAL);
                result.setTextColor(getResources().getColor(R.color.grey_dark));

                serviceContainer.addView(result);
            }
        }

        attachmentListView.setComment(mBooking.getComment());
        // Map keys are ignored here; only the bitmaps are added, in the map's iteration order.
        if (mAttachments != null) {
            for (Map.Entry<String, Bitmap> entry : mAttachments.entrySet()) {
                attachmentListView.addBitmap(entry.getValue());
            }
        }

        // Passing this fragment as a header listener lets the header's next button reach onClick.
        MainActivity.getInstance()
                .setHeader(true, false, false,
                        getResources().getString(R.string.order_details),
                        null, ConfirmBookingDetails.this, null);


        attachmentListView.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAttachToOrder:
                attachmentListView.startPickImage(ConfirmBookingDetails.this);
                break;
            case R.id.btnPhotoToOrder:
                attachmentListView.startTakePhoto(ConfirmBookingDetails.this);
                break;
            case R.id.btnHeadNext:
                // Name, address, city and phone must be non-empty; the zip code is not checked.
                if (!propertyFullName.getText().isEmpty()
                        && !propertyAddress.getText().isEmpty()
                        && !propertyCity.getText().isEmpty()
                        && !propertyPhone.getText().isEmpty()) {

                    // The comment is copied back into the booking before navigation so the pay
                    // screen receives it.
                    mBooking.setComment(attachmentListView.getComment());

                    // The attachments passed on come from the list view's map, which includes
                    // images added on this screen.
                    MainActivity.getInstance().showPayFragment(mBooking, attachmentListView.getMap());
                } else {
                    Toast.makeText(getContext(), "You need to fill all fields", Toast.LENGTH_LONG).show();
                }
                break;
        }
        return;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the attachment-pick request code is forwarded to the list view; other results stop
        // here.
        if (requestCode == Config.PICK_ATTACHMENT) {
            attachmentListView.onFinishPickImage(requestCode, resultCode, intent);
        }
    }
}
