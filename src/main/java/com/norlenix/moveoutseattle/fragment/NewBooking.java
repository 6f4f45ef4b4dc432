/*
 * Shows the cleaning order form. It builds one toggleable row per service from the shared service
 * list into three groups, takes a date with a morning or midday slot, asks for exactly one home
 * access choice and two agreements, and checks all of them when the next button is pressed. If
 * every check passes, it packs the choices into a Booking and hands it, with the attachment
 * bitmaps, to the main activity's confirm screen, keeping both in fields. When the fragment starts
 * again with a booking set, onStart re-checks the stored services and counts and re-adds the
 * bitmaps. The user singleton supplies the stored terms agreement and home access, and is updated
 * with the chosen access, bedrooms and bathrooms.
 */
package com.norlenix.moveoutseattle.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.norlenix.moveoutseattle.API.Config;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.Booking;
import com.norlenix.moveoutseattle.model.Interval;
import com.norlenix.moveoutseattle.model.Order;
import com.norlenix.moveoutseattle.model.OrderList;
import com.norlenix.moveoutseattle.model.Service;
import com.norlenix.moveoutseattle.model.ServiceList;
import com.norlenix.moveoutseattle.model.User;
import com.norlenix.moveoutseattle.ui.AttachmentListView;
import com.norlenix.moveoutseattle.ui.PropertyBoolean;
import com.norlenix.moveoutseattle.ui.ServiceItem;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for its own clicks and checked changes. The Integer tag on each toggle
 * button tells onCheckedChanged which group a change belongs to.
 */
public class NewBooking extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    ScrollView scrollView = null;
    TextView tvServiceList = null;

    TextView tvExtrasServiceList = null;
    TextView tvInsidesServiceList = null;

    TextView tvOrderDate  = null;
    /**
     * Stays null until a day is picked in the date dialog, and a null value blocks the next step.
     * Only the hour is reset to 0 when a day is picked, so minutes and seconds keep the time of
     * the pick.
     */
    Calendar mOrderDate = null;
    Button btnOrderDate = null;
    RadioButton btnOrderTimeAM = null;
    RadioButton btnOrderTimePM = null;
    LinearLayout servicesListLayout = null;
    LinearLayout extrasListLayout = null;
    LinearLayout insidesListLayout = null;

    ToggleButton dirtyToggleButton;
    TextView tvDirtyAgree;

    TextView tvAccess = null;
    PropertyBoolean i_will_be_home = null;
    PropertyBoolean i_will_leave_a_key = null;
    PropertyBoolean i_will_provide_an_access_code = null;

    ToggleButton toggleButton;
    TextView tvLink;

    AttachmentListView attachmentListView;
    /**
     * Set by setBooking or by a next press that passes every check, read in onStart to restore the
     * checked services, and cleared on detach.
     */
    Booking mBooking;
    /**
     * Holds the attachment view's map from the last next press that passed every check. onStart
     * adds the bitmaps back to the view and then drops the reference.
     */
    Map<String, Bitmap> mAttachments;

    /**
     * Only has an effect if it is called before onStart, because onStart is where the stored
     * orders are applied to the rows.
     */
    public void setBooking(Booking bookingModel) {
        mBooking = bookingModel;
    }

    @Override
    public void onDetach() {
        Log.i("TAG", "NewBooking onDetach");
        mBooking = null;
        // Empties the map itself rather than only dropping the reference.
        if (mAttachments != null)
            mAttachments.clear();
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.f_booking, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvDirtyAgree = view.findViewById(R.id.dirtyText);

        dirtyToggleButton = view.findViewById(R.id.toggleDirtyAgree);

        // Only checking the box clears the error set by validation; unchecking it again does not
        // bring the error back.
        dirtyToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    tvDirtyAgree.setError(null);
                }
            }
        });

        toggleButton =view.findViewById(R.id.toggleIsAgree);

        // If the terms were accepted before, the box starts checked and its container is hidden.
        // No listener is attached in that case, so the stored agreement is not written again from
        // this screen.
        if(User.getInstance().isTermsAgree()){
            toggleButton.setChecked(true);
            View container = view.findViewById(R.id.containerIsAgree);
            container.setVisibility(View.GONE);
        } else {
            // Every change, unchecking included, is written to the user singleton and saved right
            // away.
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // tvLink is only assigned further down, but this listener runs only on
                        // later user toggles, after onViewCreated has finished.
                        tvLink.setError(null);
                    }
                    User.getInstance().setTermsAgree(isChecked);
                    User.getInstance().save(getContext());
                }
            });
        }

        tvLink = view.findViewById(R.id.tvLink);
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());
        scrollView = view.findViewById(R.id.bookingScrollView);
        tvAccess = view.findViewById(R.id.tvAccess);
        i_will_be_home = view.findViewById(R.id.i_will_be_home);
        // Tag 779 marks all three access toggles as one group, which onCheckedChanged keeps to a
        // single choice. The service rows get 777, 778 or 776 below.
        i_will_be_home.getToggleButton().setTag(779);
        i_will_leave_a_key = view.findViewById(R.id.i_will_leave_a_key);
        i_will_leave_a_key.getToggleButton().setTag(779);
        i_will_provide_an_access_code = view.findViewById(R.id.i_will_provide_an_access_code);
        i_will_provide_an_access_code.getToggleButton().setTag(779);

        i_will_be_home.getToggleButton().setOnCheckedChangeListener(this);
        i_will_leave_a_key.getToggleButton().setOnCheckedChangeListener(this);
        i_will_provide_an_access_code.getToggleButton().setOnCheckedChangeListener(this);

        tvServiceList = view.findViewById(R.id.tvServiceList);
        tvExtrasServiceList = view.findViewById(R.id.tvExtrasList);
        tvInsidesServiceList = view.findViewById(R.id.tvInsidesList);

        tvOrderDate = view.findViewById(R.id.tvOrderDate);

        attachmentListView = view.findViewById(R.id.attachmentListView);
        // The attachment view's buttons report to this fragment's onClick, which tells them apart
        // by view id.
        attachmentListView.onAttachClick = this;
        attachmentListView.onPhotoClick = this;

        btnOrderTimeAM = view.findViewById(R.id.btnOrderTimeAM);
        btnOrderTimePM = view.findViewById(R.id.btnOrderTimePM);

        servicesListLayout = view.findViewById(R.id.serviceList);
        extrasListLayout = view.findViewById(R.id.extrasList);
        insidesListLayout = view.findViewById(R.id.insidesList);

        List<Service> list = ServiceList.getInstance().getList();

        for (int i = 0; i < list.size(); i++) {
            Service service = list.get(i);

            ServiceItem item = new ServiceItem(getContext());
            item.setData(service);

            // Group 0 goes to the main list with tag 777, group 1 to the extras with 778, and
            // group 2 to the insides with 776. A row with any other group id is built and given
            // the listener but is added to no layout.
            switch (service.getGroupId()) {
                case 0:
                    item.setToggleButtonTag(777);
                    servicesListLayout.addView(item);
                    break;

                case 1:
                    item.setToggleButtonTag(778);
                    extrasListLayout.addView(item);
                    break;

                case 2:
                    item.setToggleButtonTag(776);
                    insidesListLayout.addView(item);
                    break;
            }

            item.setOnCheckedChangeListener(this);
        }

        btnOrderDate = view.findViewById(R.id.btnOrderDate);
        btnOrderDate.setOnClickListener(this);

        // On a recreated view a date picked earlier is still in mOrderDate, so the button shows it
        // again; on first creation nothing happens.
        onDateSelected();

        // Passes this fragment to the header as a click listener.
        MainActivity.getInstance().setHeader(true, false, false,
                this.getResources().getString(R.string.order_cleaning), null, this, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The stored booking's orders set the checked state and counts of the rows built in
        // onViewCreated.
        if(mBooking != null) {
            OrderList orderList = mBooking.getOrderList();

            if (orderList != null)
                setOrderList(orderList);
        }

        if(mAttachments != null){
            // Only the bitmaps are added; the map keys are not used.
            Iterator<Map.Entry<String, Bitmap>> it = mAttachments.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, Bitmap> pair = it.next();
                attachmentListView.addBitmap(pair.getValue());
            }
            // The view holds them now: a later start of the same view must not add them again.
            mAttachments = null;
        }

        // 0 = at home, 1 = key left, 2 = access code
        switch (User.getInstance().getHomeAccess()){
            // A stored value other than 0, 1 or 2 leaves all three access toggles off, so the user
            // must choose one before moving on.
            case 0:
                i_will_be_home.setValue(true);
                break;

            case 1:
                i_will_leave_a_key.setValue(true);
                break;

            case 2:
                i_will_provide_an_access_code.setValue(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The attachment buttons, the header's next button and the date button all arrive here and
        // are told apart by view id.
        switch (v.getId()) {
            case R.id.btnAttachToOrder:
                attachmentListView.startPickImage(this);
                break;

            case R.id.btnPhotoToOrder:
                attachmentListView.startTakePhoto(this);
                break;

            case R.id.btnHeadNext:

                // Clears every error from an earlier attempt, so after this press only the first
                // failing check is marked.
                tvLink.setError(null);
                tvExtrasServiceList.setError(null);
                tvInsidesServiceList.setError(null);
                tvServiceList.setError(null);
                tvOrderDate.setError(null);

                OrderList orderList = getOrderList();
                // The slot defaults to 08:00 to 11:00, and a checked PM button switches it to
                // 11:00 to 14:00.
                Interval orderTime = new Interval("08:00", "11:00");

                if (btnOrderTimePM.isChecked())
                    orderTime = new Interval("11:00", "14:00");

                String hints = attachmentListView.getComment();

                // The checks run in this order: a main service, the dirty agreement, a date, a
                // home access choice, then the terms. The first failure shows a toast, marks its
                // field, scrolls and returns without building a booking.
                if (!orderList.hasService()) {
                    Toast.makeText(getContext(), getString(R.string.select_a_service), Toast.LENGTH_LONG).show();
                    tvServiceList.setError(getString(R.string.select_a_service));
                    // Posting runs the scroll after the pending layout pass, so it uses the view's
                    // position once the error is shown.
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.smoothScrollTo(0, tvServiceList.getTop());
                        }
                    });
                    return;
                }

                if(!dirtyToggleButton.isChecked()){
                    Toast.makeText(getContext(), getString(R.string.error_not_agree_dirty), Toast.LENGTH_LONG).show();
                    tvDirtyAgree.setError(getString(R.string.error_not_agree_dirty));
                    scrollView.post(new Runnable() {
                        public void run() {
                            // Scrolls to 100 pixels below the bottom of the agreement text so the
                            // toggle under it is in view.
                            scrollView.smoothScrollTo(0, tvDirtyAgree.getBottom() + 100);
                        }
                    });
                    return;
                }

                if (mOrderDate == null) {
                    Toast.makeText(getContext(), getString(R.string.select_meeting_point), Toast.LENGTH_LONG).show();
                    tvOrderDate.setError(getString(R.string.select_meeting_point));
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    return;
                }

                if(!i_will_be_home.getValue() && !i_will_leave_a_key.getValue() && !i_will_provide_an_access_code.getValue()){
                    Toast.makeText(getContext(), R.string.select_home_access, Toast.LENGTH_LONG).show();
                    tvAccess.setError(getString(R.string.select_home_access));
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    return;
                }

                if(!toggleButton.isChecked()){
                    Toast.makeText(getContext(), getString(R.string.error_not_agree_terms), Toast.LENGTH_LONG).show();
                    tvLink.setError(getString(R.string.you_must_read));
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    return;
                }


                // Reached only once every check above has passed.
                mBooking = new Booking(orderList, orderTime, hints, mOrderDate, i_will_be_home.getValue(), i_will_leave_a_key.getValue(), i_will_provide_an_access_code.getValue());
                mAttachments = attachmentListView.getMap();

                // For each main-group order, the first character of the service name must be a
                // digit or parseInt throws, and the name must be at least 13 characters long or
                // substring throws.
                for(int i=0; i< orderList.size(); i++){
                    Order order = orderList.get(i);
                    if(order.getServiceGroup()==0){
                       String roomNumber = order.getServiceName().substring(0, 1);
                       int room = Integer.parseInt(roomNumber);
                       User.getInstance().setBedrooms(room);

                       String bathNumber = order.getServiceName().substring(12, 13);
                       // The character at index 12 is used as a bathroom count only when it is a
                       // digit; otherwise the bathroom fields are left alone.
                       if(TextUtils.isDigitsOnly(bathNumber)){
                           int bath = Integer.parseInt(bathNumber);
                           // Resets the breakdown only when the total differs. For example, 1 full
                           // plus 1 half with a parsed 2 is kept, while a parsed 3 gives 3 full, 0
                           // half and 0 with shower.
                           if(bath != User.getInstance().getFullBathrooms() + User.getInstance().getBathroomsWithShower() + User.getInstance().getHalfBathrooms()){
                               User.getInstance().setFullBathrooms(bath);
                               User.getInstance().setHalfBathrooms(0);
                               User.getInstance().setBathroomsWithShower(0);
                           }
                       }
                    }
                }

                // The same Booking and map stay in the fields, so onStart can restore the form if
                // this fragment starts again.
                MainActivity.getInstance().showConfirmHouseDetailsFragment(mBooking, mAttachments);

                break;

            case R.id.btnOrderDate:
                DialogDate dialogDate = new DialogDate();
                dialogDate.init(getString(R.string.date), getString(R.string.set_meeting_point), new OnDateSelected() {
                    @Override
                    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, int type, boolean selected) {
                        if (selected) {

                            // Starts from the current time. The picked year, month and day then
                            // replace the date parts, and the hour is set to 0.
                            mOrderDate = Calendar.getInstance();
                            mOrderDate.set(Calendar.HOUR_OF_DAY, 0);
                            mOrderDate.set(Calendar.YEAR, date.getYear());
                            mOrderDate.set(Calendar.MONTH, date.getMonth());
                            mOrderDate.set(Calendar.DAY_OF_MONTH, date.getDay());

                            btnOrderDate.setText(Config.americanDateFormat.format(mOrderDate.getTime()));
                            // The first branch wins. A type ending in 1 allows only PM. Otherwise
                            // a nonzero tens digit allows only AM, and any other type allows both
                            // with AM checked. For example, 11 gives PM only, 20 gives AM only and
                            // 0 gives both.
                            if (type % 10 == 1) {
                                btnOrderTimePM.setChecked(true);
                                btnOrderTimePM.setEnabled(true);
                                btnOrderTimePM.setAlpha(1f);
                                btnOrderTimeAM.setEnabled(false);
                                btnOrderTimeAM.setAlpha(0.5f);
                            } else if (type % 100 >= 10) {
                                btnOrderTimeAM.setChecked(true);
                                btnOrderTimeAM.setEnabled(true);
                                btnOrderTimeAM.setAlpha(1f);
                                btnOrderTimePM.setEnabled(false);
                                btnOrderTimePM.setAlpha(0.5f);
                            } else {
                                btnOrderTimeAM.setChecked(true);
                                btnOrderTimeAM.setEnabled(true);
                                btnOrderTimeAM.setAlpha(1f);
                                btnOrderTimePM.setEnabled(true);
                                btnOrderTimePM.setAlpha(1f);
                            }

                            tvOrderDate.setError(null);
                            NewBooking.this.onDateSelected();
                        }
                    }
                });
                MainActivity.getInstance().showDialogFragment(dialogDate);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tags are compared as boxed Integers, so a toggle's tag must be an Integer for any
        // branch to match. For group 0, every main row is unchecked and then the changed one is
        // set back to its new state, so at most one main service stays checked.
        if (buttonView.getTag().equals(777)) {

            for (int i = 0; i < servicesListLayout.getChildCount(); i++) {
                if (servicesListLayout.getChildAt(i) instanceof ServiceItem) {
                    ((ServiceItem) servicesListLayout.getChildAt(i)).setChecked(false);
                }
            }

            buttonView.setChecked(isChecked);
            tvServiceList.setError(null);

        } else if (buttonView.getTag().equals(778)) {

            // Extras allow any number of checked rows, so only the error is cleared.
            tvExtrasServiceList.setError(null);

        } else if (buttonView.getTag().equals(776)) {

            // Insides follow the same single-choice rule as the main services.
            for (int i = 0; i < insidesListLayout.getChildCount(); i++) {
                if (insidesListLayout.getChildAt(i) instanceof ServiceItem) {
                    ((ServiceItem) insidesListLayout.getChildAt(i)).setChecked(false);
                }
            }

            buttonView.setChecked(isChecked);
            tvInsidesServiceList.setError(null);

        } else if(isChecked && buttonView.getTag().equals(779)){

            // Only checking an access toggle is handled; unchecking one does nothing, so all three
            // can end up off, and the next press then rejects the form.
            tvAccess.setError(null);

           // Each of the three blocks turns off its toggle unless it is the one that changed, in
           // which case it stores that toggle's index. For example, checking the key toggle turns
           // off home and code and stores 1.
           if(buttonView != i_will_be_home.getToggleButton()){
               i_will_be_home.getToggleButton().setChecked(false);
           } else {
               User.getInstance().setHomeAccess(0);
           }

            if(buttonView != i_will_leave_a_key.getToggleButton()){
                i_will_leave_a_key.getToggleButton().setChecked(false);
            } else {
                User.getInstance().setHomeAccess(1);
            }

            if(buttonView != i_will_provide_an_access_code.getToggleButton()){
                i_will_provide_an_access_code.getToggleButton().setChecked(false);
            } else {
                User.getInstance().setHomeAccess(2);
            }
       }
    }

    /**
     * Shows the picked date on the date button in the format set in Config, and does nothing while
     * no date is picked.
     */
    private void onDateSelected() {
        if (mOrderDate != null) {
            btnOrderDate.setText(Config.americanDateFormat.format(mOrderDate.getTime()));
        }
    }

    private OrderList getOrderList() {
        // Asks every ServiceItem row, in the order main, extras, insides, for its order and passes
        // each one to setOrder.
        OrderList list = new OrderList();
        for (int i = 0; i < servicesListLayout.getChildCount(); i++) {
            if (servicesListLayout.getChildAt(i) instanceof ServiceItem) {
                list.setOrder(((ServiceItem) servicesListLayout.getChildAt(i)).getOrder());
            }
        }

        for (int i = 0; i < extrasListLayout.getChildCount(); i++) {
            if (extrasListLayout.getChildAt(i) instanceof ServiceItem) {
                list.setOrder(((ServiceItem) extrasListLayout.getChildAt(i)).getOrder());
            }
        }

        for (int i = 0; i < insidesListLayout.getChildCount(); i++) {
            if (insidesListLayout.getChildAt(i) instanceof ServiceItem) {
                list.setOrder(((ServiceItem) insidesListLayout.getChildAt(i)).getOrder());
            }
        }

        return list;
    }

    /**
     * Each row's own tag is read as a Long service id, which is separate from the Integer group
     * tag on its toggle; any other tag type throws ClassCastException.
     */
    private void setOrderList(OrderList list) {

        for (int i = 0; i < servicesListLayout.getChildCount(); i++) {
            if (servicesListLayout.getChildAt(i) instanceof ServiceItem) {
                ServiceItem serviceItem = ((ServiceItem) servicesListLayout.getChildAt(i));
                serviceItem.setChecked(false);
                if (list.getOrderByServiceId((Long) serviceItem.getTag()) != null) {
                    serviceItem.setChecked(true);
                    // The main loop stops at the first row whose id is in the list, so at most one
                    // main row ends up checked and the rows after it keep their state.
                    break;
                }
            }
        }

        // Extras and insides check every row that has a matching order and restore its count from
        // that order.
        for (int i = 0; i < extrasListLayout.getChildCount(); i++) {
            if (extrasListLayout.getChildAt(i) instanceof ServiceItem) {
                ServiceItem serviceItem = ((ServiceItem) extrasListLayout.getChildAt(i));
                serviceItem.setChecked(false);
                Order order = list.getOrderByServiceId((Long) serviceItem.getTag());
                if (order != null) {
                    serviceItem.setChecked(true);
                    serviceItem.setValue(order.getCount());
                }
            }
        }

        for (int i = 0; i < insidesListLayout.getChildCount(); i++) {
            if (insidesListLayout.getChildAt(i) instanceof ServiceItem) {
                ServiceItem serviceItem = ((ServiceItem) insidesListLayout.getChildAt(i));
                serviceItem.setChecked(false);
                Order order = list.getOrderByServiceId((Long) serviceItem.getTag());
                if (order != null) {
                    serviceItem.setChecked(true);
                    serviceItem.setValue(order.getCount());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the attachment pick result is passed to the attachment view. Other results go only
        // to super.
        if (requestCode == Config.PICK_ATTACHMENT) {
            attachmentListView.onFinishPickImage(requestCode, resultCode, data);
        }
    }

}
