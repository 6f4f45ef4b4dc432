/*
 * Tests the NewBooking form's validation order and the date dialog's handling of busy days,
 * reading package-visible fields of the fragment and dialog directly. Bookings are posted to the
 * server before the form opens, so the busy-date request made when the dialog opens sees them.
 */
package com.norlenix.moveoutseattle.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlenix.moveoutseattle.API.Config;
import com.norlenix.moveoutseattle.AppTest;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.ui.ServiceItem;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;

import java.util.Calendar;

public class BookingRulesTest extends AppTest {
    NewBooking form;

    /**
     * Needs a signed-in session first, since the order button is not shown with the sign-in
     * choices.
     */
    void openForm() throws Exception {
        launch();
        click(R.id.btnOrderCleaning);
        waitFor("order form", () -> current() instanceof NewBooking && current().getView() != null);
        form = (NewBooking) current();
    }

    /**
     * Presses Next and returns the first error among the checked fields in form order; it asserts
     * the form stays open, so a complete form fails here.
     */
    String nextError() {
        click(R.id.btnHeadNext);
        assertTrue(current() instanceof NewBooking);
        for (android.widget.TextView tv : new android.widget.TextView[]{form.tvServiceList, form.tvDirtyAgree,
                form.tvOrderDate, form.tvAccess, form.tvLink}) {
            if (tv.getError() != null) return tv.getError().toString();
        }
        return null;
    }

    /**
     * The dialog is looked up by its tag; mDisabledDays stays null until the busy dates arrive, so
     * waiting on it ensures all three lists are filled.
     */
    DialogDate openDates() {
        click(R.id.btnOrderDate);
        DialogDate dialog = (DialogDate) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        waitFor("busy dates", () -> dialog.mDisabledDays != null);
        return dialog;
    }

    @Test
    public void nextChecksTheFormInOrder() throws Exception {
        signedIn("rules@example.com");
        openForm();
        ((ServiceItem) form.servicesListLayout.getChildAt(0)).setChecked(true);
        assertEquals(activity.getString(R.string.error_not_agree_dirty), nextError());
        form.dirtyToggleButton.setChecked(true);
        assertEquals(activity.getString(R.string.select_meeting_point), nextError());
        form.mOrderDate = OrderJobsTest.weekday(2);
        assertEquals(activity.getString(R.string.select_home_access), nextError());
        form.i_will_leave_a_key.setValue(true);
        assertEquals(activity.getString(R.string.you_must_read), nextError());
    }

    @Test
    public void busyDatesSortIntoWholeMorningAndAfternoonDaysAndLimitTheSlots() throws Exception {
        signedIn("slots@example.com");
        // Day 20 gets both the 08 to 11 and 11 to 14 slots, day 25 only the afternoon. The three
        // bookings give one whole busy day, no busy mornings and one busy afternoon.
        String both = Config.sqlDateFormat.format(OrderJobsTest.weekday(20).getTime());
        post("user/send_booking", OrderJobsTest.booking(both, "08:00", "11:00", 1), "{paymentToken:'t'}");
        post("user/send_booking", OrderJobsTest.booking(both, "11:00", "14:00", 1), "{paymentToken:'t'}");
        Calendar afternoon = OrderJobsTest.weekday(25);
        post("user/send_booking", OrderJobsTest.booking(Config.sqlDateFormat.format(afternoon.getTime()), "11:00", "14:00", 1), "{paymentToken:'t'}");
        openForm();
        DialogDate dialog = openDates();
        assertEquals(1, dialog.mDisabledDays.size());
        assertEquals(Config.sqlDateFormat.format(dialog.mDisabledDays.get(0).getTime()), both);
        assertEquals(0, dialog.mDisabledMorningDays.size());
        assertEquals(1, dialog.mDisabledEveningDays.size());

        // the afternoon is taken: only the morning is left
        dialog.calendarView.setSelectedDate(CalendarDay.from(afternoon));
        // Dismissing after a selection passes the date to the form, which checks the only free
        // slot and disables the other.
        dialog.dismiss();
        idle();
        assertTrue(form.btnOrderTimeAM.isChecked());
        assertFalse(form.btnOrderTimePM.isEnabled());

        // a free day allows both, the morning first
        dialog.mHandler.onDateSelected(null, CalendarDay.from(OrderJobsTest.weekday(30)), 0, true);
        assertTrue(form.btnOrderTimeAM.isChecked());
        assertTrue(form.btnOrderTimePM.isEnabled());
        assertTrue(form.btnOrderTimeAM.isEnabled());
    }

    @Test
    public void noDateChosenLeavesTheDateUnset() throws Exception {
        signedIn("nodate@example.com");
        openForm();
        DialogDate dialog = openDates();
        // Dismissing with no selection must leave the form's date null rather than filling in a
        // default.
        dialog.dismiss();
        idle();
        assertNull(form.mOrderDate);
    }
}
