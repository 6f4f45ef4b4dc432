/*
 * Drives the app end to end under Robolectric: helpers first seed a profile and bookings on the
 * server through post, then each test clicks through the screens and waits on current() until the
 * expected fragment has a view. The first test takes a new order from the service form through
 * house details and booking details to payment. Along the way it checks validation, a morning that
 * is already booked, one attachment surviving an activity restart, and the booking saved once
 * paid. The second test checks that the recent list splits coming and past bookings and that edits
 * to a coming one reach the server. The third reorders a past booking.
 */
package com.norlenix.moveoutseattle.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Config;
import com.norlenix.moveoutseattle.AppTest;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.User;
import com.norlenix.moveoutseattle.ui.PropertyNumericUpDown;
import com.norlenix.moveoutseattle.ui.PropertyViewString;
import com.norlenix.moveoutseattle.ui.ServiceItem;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class OrderJobsTest extends AppTest {

    /** A weekday at least the given number of days ahead. */
    static Calendar weekday(int daysAhead) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        // Weekend days are skipped forward one day at a time, so the result is a weekday at least
        // daysAhead days out. For example, if today plus 3 is a Saturday, the loop adds two more
        // days and returns the Monday.
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    static String booking(String date, String start, String end, int serviceId) {
        // Builds a send_booking body in lenient JSON (unquoted keys, single quotes) holding one
        // order of the given service at price 23900, which the order test later shows as $239.00,
        // with count 1 and only the be-home access option set.
        return "{booking:{meetingDate:'" + date + "',interval:{start:'" + start + "',end:'" + end + "'},comment:'',"
                + "orderList:[{service:{id:" + serviceId + ",price:23900,name:'2 Bedroom / 1 Bath',groupId:0,isMulticount:0},count:1}],"
                + "homeAccess_beHome:1,homeAccess_leaveKey:0,homeAccess_provideCode:0}}";
    }

    void profile() throws Exception {
        // Fills the user fields the order flow reads; the full name set here is expected again on
        // the booking-details and payment screens.
        post("user/update_profile", "{user:{fullName:'Ann Lee',address:'1 Pine St',city:'Seattle',zipCode:'98101',phone:'2065550100'}}", "{}");
    }

    /** Hands the fragment an image, as the gallery picker would. */
    void pickImage(int button) {
        click(button);
        // The click must have started an activity for result; its intent is checked as
        // ACTION_GET_CONTENT and answered with RESULT_OK and a 40x30 bitmap in the "data" extra.
        // idle() lets the fragment handle that result before the caller asserts.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        Intent result = new Intent();
        result.putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        idle();
    }

    ServiceItem item(int list, int index) {
        // Casts the child at the given index of the list container; indexes follow the order in
        // which the form added its rows.
        return (ServiceItem) ((android.view.ViewGroup) activity.findViewById(list)).getChildAt(index);
    }

    @Test
    public void orderGoesThroughHouseAndBookingDetailsToPayment() throws Exception {
        signedIn("order@example.com");
        profile();
        Calendar day = weekday(3);
        String date = Config.sqlDateFormat.format(day.getTime());
        // The 08:00-11:00 slot of the chosen day is booked beforehand, so the date dialog later
        // finds that morning taken.
        post("user/send_booking", booking(date, "08:00", "11:00", 2), "{paymentToken:'earlier'}");
        launch();
        click(R.id.btnOrderCleaning);
        // The wait ends only once the order form is current and its view exists; reading form
        // fields earlier would find no views.
        waitFor("order form", () -> current() instanceof NewBooking && current().getView() != null);
        NewBooking form = (NewBooking) current();

        click(R.id.btnHeadNext);
        // Next with no service checked stays on the form and puts the select_a_service error on
        // the service list header.
        assertEquals(activity.getString(R.string.select_a_service), form.tvServiceList.getError().toString());

        // Two main-service rows are checked, yet the price and the saved order list asserted below
        // count a single main service, plus the extra (raised to 2 by its plus button) and the
        // inside item.
        item(R.id.serviceList, 0).setChecked(true);
        item(R.id.serviceList, 1).setChecked(true);
        item(R.id.extrasList, 0).setChecked(true);
        item(R.id.extrasList, 0).findViewById(R.id.btnPlus).performClick();
        item(R.id.insidesList, 0).setChecked(true);
        form.dirtyToggleButton.setChecked(true);
        form.i_will_be_home.performClick();
        form.toggleButton.setChecked(true);

        click(R.id.btnOrderDate);
        DialogDate dialog = (DialogDate) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // The dialog is found by its "dialog" tag, and the wait holds until it has loaded the busy
        // days, so the day is picked only once the booked morning is known.
        waitFor("busy dates", () -> dialog.mDisabledDays != null);
        ((MaterialCalendarView) dialog.getView().findViewById(R.id.calendarView)).setSelectedDate(CalendarDay.from(day));
        dialog.getView().findViewById(R.id.btnOk).performClick();
        idle();
        // the morning of that day is booked already: only the afternoon is left
        assertTrue(form.btnOrderTimePM.isChecked());
        assertFalse(form.btnOrderTimeAM.isEnabled());

        pickImage(R.id.btnAttachToOrder);
        ((EditText) activity.findViewById(R.id.tbComment)).setText("Key under the mat");
        click(R.id.btnHeadNext);
        waitFor("house details", () -> current() instanceof ConfirmHouseDetails && current().getView() != null);
        // back on the form, the app is left and opened again: the one attachment stays one
        click(R.id.btnHeadBack);
        // Leaving house details asks first; the positive button must return to the very same form
        // instance, which the wait checks with ==.
        DialogYesNo leave = (DialogYesNo) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) leave.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("order form", () -> current() == form && form.getView() != null);
        controller.pause().stop().restart().resume();
        idle();
        assertEquals(1, form.attachmentListView.size());
        click(R.id.btnHeadNext);
        waitFor("house details", () -> current() instanceof ConfirmHouseDetails && current().getView() != null);
        assertEquals(2, User.getInstance().getBedrooms());
        ((PropertyNumericUpDown) activity.findViewById(R.id.propertyLevels)).findViewById(R.id.btnPlus).performClick();
        click(R.id.btnHeadNext);
        waitFor("booking details", () -> current() instanceof ConfirmBookingDetails && current().getView() != null);
        assertEquals(1, post("user/update_profile", "{user:{}}", "{}").getAsJsonObject("dataPublic")
                .getAsJsonObject("user").get("levels").getAsInt());
        // 2 Bedroom / 1 Bath 239.00 + 2 inside windows 12.00 + inside fridge 35.00
        assertEquals("$286.00", property(R.id.propertyPrice));
        assertEquals("Ann Lee", property(R.id.propertyFullName));

        click(R.id.btnHeadNext);
        waitFor("payment", () -> current() instanceof Pay && current().getView() != null);
        Pay pay = (Pay) current();
        // views matches text or content description anywhere under the payment view, so the total
        // only has to appear somewhere on that screen.
        assertTrue(views(pay.getView(), "$286.00").size() > 0);
        assertEquals("Ann Lee", field(pay, "Cardholder name").getText().toString());
        // This number differs from the accepted one below only in its last digit; the form rejects
        // it with the card validation toast.
        field(pay, "Card number").setText("4111111111111112");
        field(pay, "MM").setText("12");
        field(pay, "YY").setText("49");
        field(pay, "CVC").setText("123");
        pay.cardForm.getBtnPay().performClick();
        assertEquals(activity.getString(R.string.error_card_validation), ShadowToast.getTextOfLatestToast());

        field(pay, "Card number").setText("4111111111111111");
        // The pay button stays disabled while the token request is pending. After idle, the error
        // callback posted to the main looper runs, shows its toast and enables the button again.
        pay.cardForm.getBtnPay().performClick();
        assertFalse(pay.cardForm.getBtnPay().isEnabled());
        idle();
        // the payment stand-in answers unpaid
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no payment was made"));
        assertTrue(pay.cardForm.getBtnPay().isEnabled());

        // the gateway's paid answer, played here among the tests only
        pay.onEncryptionFinished(new EncryptTransactionResponse("paid-token"));
        // The paid answer leads back to Main. get_booking then lists the earlier morning booking
        // and the new one, with the new one at index 1; its 11:00 start is the afternoon slot the
        // form picked by itself.
        waitFor("main", () -> current() instanceof Main && current().getView() != null);
        JsonArray saved = post("user/get_booking", "{}", "{}").getAsJsonObject("dataPublic").getAsJsonArray("bookingList");
        JsonObject booking = saved.get(1).getAsJsonObject();
        assertEquals(date, booking.get("meetingDate").getAsString());
        assertEquals("11:00", booking.getAsJsonObject("interval").get("start").getAsString());
        assertEquals("Key under the mat", booking.get("comment").getAsString());
        assertEquals(3, booking.getAsJsonArray("orderList").size());
        assertEquals(1, booking.getAsJsonArray("attachmentList").size());
        // The server id must match the second coming booking held in the local user's booking
        // list.
        assertEquals(booking.get("id").getAsLong(), (long) User.getInstance().getBookingList().getComingList().get(1).getId());
    }

    String property(int id) {
        return ((PropertyViewString) activity.findViewById(id)).getText();
    }

    static ArrayList<View> views(View root, String text) {
        ArrayList<View> out = new ArrayList<>();
        // Every view under root whose text or content description matches is added; the list is
        // empty when none match.
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return out;
    }

    static EditText field(Pay pay, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Looks up by content description only and takes the first match, so a label that is not
        // present makes get(0) throw.
        pay.getView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return (EditText) found.get(0);
    }

    void openRecent() {
        click(R.id.btnRecentCleaning);
        // A null callGetBooking is taken as no fetch in flight, so the two lists are filled before
        // their counts are read.
        waitFor("recent cleanings", () -> current() instanceof RecentCleanings && ((RecentCleanings) current()).callGetBooking == null);
    }

    void openRow(int list, int position) {
        ListView listView = activity.findViewById(list);
        // The row view is built from the adapter, and its position is passed as both position and
        // id.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        waitFor("booking", () -> current() instanceof EditBooking && current().getView() != null);
    }

    @Test
    public void recentCleaningsSplitsComingAndPastAndEditsAComingOne() throws Exception {
        signedIn("recent@example.com");
        profile();
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -30);
        // One coming booking about nine days ahead on a weekday and one past booking 30 days back,
        // one for each list.
        post("user/send_booking", booking(Config.sqlDateFormat.format(weekday(9).getTime()), "08:00", "11:00", 2), "{paymentToken:'t'}");
        post("user/send_booking", booking(Config.sqlDateFormat.format(past.getTime()), "11:00", "14:00", 2), "{paymentToken:'t'}");
        launch();
        synchronized (backend) {
            // the list is left and opened again, then closed, while its first fetch waits on the server
            click(R.id.btnRecentCleaning);
            controller.pause().stop().restart().resume();
            click(R.id.btnHeadBack);
        }
        // each fetch logs "API: getBooking", and its answer or failure "API: getBooking --…"
        waitFor("the fetches to end", () -> 2 * logged("API: getBooking --") == logged("API: getBooking"));
        assertEquals(0, logged("RecentCleanings --"));
        openRecent();
        assertEquals(1, ((ListView) activity.findViewById(R.id.listViewComing)).getCount());
        assertEquals(1, ((ListView) activity.findViewById(R.id.listViewLast)).getCount());

        openRow(R.id.listViewComing, 0);
        // For a coming booking the head save button reads add_comment; for a past one it reads
        // reorder, as the last test checks.
        assertEquals(activity.getString(R.string.add_comment), text(R.id.btnHeadSave));
        EditBooking edit = (EditBooking) current();
        edit.attachmentListView.setComment("Call first");
        pickImage(R.id.btnAttachToOrder);
        // the camera writes the photo to the file it was handed and returns an empty result
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The storage permission is granted before the click so the camera path can hand out a
        // file.
        click(R.id.btnPhotoToOrder);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        // The test writes a 4000x3000 JPEG as picture.jpg in external storage, because the
        // camera's result intent carries no data and the app must read the photo from that file.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "picture.jpg"))) {
            Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        // One attachment from the gallery and one from the camera.
        assertEquals(2, edit.attachmentListView.size());
        click(R.id.btnHeadSave);
        waitFor("back on the list", () -> current() instanceof RecentCleanings);
        JsonObject saved = post("user/get_booking", "{}", "{}").getAsJsonObject("dataPublic").getAsJsonArray("bookingList").get(0).getAsJsonObject();
        assertEquals("Call first", saved.get("comment").getAsString());
        assertEquals(2, saved.getAsJsonArray("attachmentList").size());
        // get returns the HTTP status of the first stored attachment's URL, which must answer 200.
        assertEquals(200, get(saved.getAsJsonArray("attachmentList").get(0).getAsJsonObject().get("url").getAsString()));
    }

    @Test
    public void pastBookingReordersWithItsServices() throws Exception {
        signedIn("reorder@example.com");
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -10);
        post("user/send_booking", booking(Config.sqlDateFormat.format(past.getTime()), "08:00", "11:00", 3), "{paymentToken:'t'}");
        launch();
        openRecent();
        openRow(R.id.listViewLast, 0);
        assertEquals(activity.getString(R.string.reorder), text(R.id.btnHeadSave));
        // A past booking offers no attach button.
        assertFalse(shown(R.id.btnAttachToOrder));
        click(R.id.btnHeadSave);
        waitFor("order form", () -> current() instanceof NewBooking && current().getView() != null);
        // The past booking's service 3 comes back checked with an order on row 2, while row 0 has
        // none.
        assertTrue(item(R.id.serviceList, 2).getOrder() != null);
        assertTrue(item(R.id.serviceList, 0).getOrder() == null);
    }
}
