/*
 * Shows a month calendar running from today to about a year ahead, in which the user picks a
 * booking date. Weekends, past days and days the server reports as fully busy are greyed out and
 * disabled. onCreateView builds the calendar, adds three decorators and requests busy dates; the
 * reply fills three lists that the decorators read, and invalidateDecorators makes them run again.
 * Until that reply arrives, or after an error, the full-day decorator disables every day. On
 * dismissal, onDismiss passes the selected day and a half-day code to the handler given to init.
 */
package com.norlenix.moveoutseattle.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.API.Config;
import com.norlenix.moveoutseattle.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public class DialogDate extends DialogFragment implements OnMonthChangedListener {
    String mTitle;
    String mText;
    ColorDrawable mColorDisabled;
    OnDateSelected mHandler;

    /**
     * The lower bound is the moment the view is created; both bounds are also sent as the range of
     * the busy-date request.
     */
    Calendar mMinDate, mMaxDate;
    /**
     * The three lists stay null until busy dates load. onSuccess replaces all three together and
     * onError sets all three back to null, so the decorators test only mDisabledDays for null.
     */
    ArrayList<Calendar> mDisabledDays = null;
    ArrayList<Calendar> mDisabledMorningDays = null;
    ArrayList<Calendar> mDisabledEveningDays = null;
    MaterialCalendarView calendarView = null;
    Button btnOk;

    /**
     * Must be called before the dialog is shown, because onCreateView reads the title and
     * onDismiss calls the handler.
     */
    public void init(String title, String text, OnDateSelected handler) {
        this.mTitle = title;
        this.mHandler = handler;
        this.mText = text;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mColorDisabled = new ColorDrawable(getResources().getColor(R.color.grey));
        getDialog().setTitle(mTitle);

        final View view = inflater.inflate(R.layout.dialog_calendar, null);

        calendarView = view.findViewById(R.id.calendarView);
        btnOk = view.findViewById(R.id.btnOk);
        // OK only dismisses the dialog; the selected date is read and delivered in onDismiss.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDate.this.dismiss();
            }
        });

        // setup calendar
        mMinDate = Calendar.getInstance();
        mMaxDate = Calendar.getInstance();
        // Setting DAY_OF_MONTH to -1 is resolved by the default lenient Calendar to the
        // second-to-last day of the month before the one reached a year ahead.
        mMaxDate.add(Calendar.YEAR, 1);
        mMaxDate.set(Calendar.DAY_OF_MONTH, -1);

        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.MONDAY)
                .setMinimumDate(mMinDate)
                .setMaximumDate(mMaxDate)
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        // Opens on the month that contains today.
        calendarView.setCurrentDate(mMinDate);
        // show out-of-range and disabled dates, but not dates of other months
        calendarView.setShowOtherDates(MaterialCalendarView.SHOW_OUT_OF_RANGE | MaterialCalendarView.SHOW_DECORATED_DISABLED);


        // The registered listener is empty, so month changes trigger no reload of busy dates.
        calendarView.setOnMonthChangedListener(this);

        // disabled dates (all day disabled, Sat., Sun. and dates before current date and time)
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                // Full-day decorator: a day is disabled if it is in mDisabledDays, falls on a
                // weekend, or has already passed.
                boolean res = false;
                // Copies the day into a Calendar and pins its hour, minute and second, so the
                // past-day test compares now against a fixed time on that date rather than against
                // midnight.
                Calendar currentDate = Calendar.getInstance();
                currentDate.setTimeInMillis(day.getDate().getTime());
                currentDate.set(Calendar.HOUR, 12);
                currentDate.set(Calendar.MINUTE, 1);
                currentDate.set(Calendar.SECOND, 1);

                // Every day counts as disabled before busy dates arrive or after an error, so
                // nothing can be picked from missing data.
                if (mDisabledDays == null)
                    return true;
                else {
                    for (int i = 0; i < mDisabledDays.size(); i++) {
                        Calendar date = mDisabledDays.get(i);
                        Calendar c = day.getCalendar();
                        // Matches on year, month and day of year, ignoring the time of day.
                        if (c.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                c.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                c.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                            res = true;
                            break;
                        }
                    }

                    // Weekends and days whose pinned time is earlier than now are disabled whether
                    // or not they are busy.
                    if (currentDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
                            currentDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ||
                            Calendar.getInstance().after(currentDate))
                        res = true;
                }
                return res;
            }

            @Override
            public void decorate(DayViewFacade view) {
                // Disabling blocks selection, and the grey drawable shows that the day is blocked.
                view.setDaysDisabled(true);
                view.setBackgroundDrawable(mColorDisabled);
            }
        });
        // top half day
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                Calendar currentDate = Calendar.getInstance();
                currentDate.setTimeInMillis(day.getDate().getTime());
                currentDate.set(Calendar.HOUR, 12);
                currentDate.set(Calendar.MINUTE, 1);
                currentDate.set(Calendar.SECOND, 1);

                // The null test on mDisabledDays covers mDisabledMorningDays as well, since all
                // three lists are assigned together.
                if(mDisabledDays == null)
                    return false;
                else {
                    for (int i = 0; i < mDisabledMorningDays.size(); i++) {
                        Calendar date = mDisabledMorningDays.get(i);
                        Calendar c = day.getCalendar();
                        if (c.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                c.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                c.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
                            return true;
                    }
                }
                return false;
            }

            @Override
            public void decorate(DayViewFacade view) {
                // Days with a busy morning get a selection drawable that marks only the top half.
                view.setSelectionDrawable(getResources().getDrawable(R.drawable.calendar_top_half_selector));
            }
        });
        // bottom half day
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                Calendar currentDate = Calendar.getInstance();
                currentDate.setTimeInMillis(day.getDate().getTime());
                currentDate.set(Calendar.HOUR, 12);
                currentDate.set(Calendar.MINUTE, 1);
                currentDate.set(Calendar.SECOND, 1);

                // As in the morning decorator, mDisabledDays being non-null implies
                // mDisabledEveningDays is non-null.
                if(mDisabledDays == null)
                    return false;
                else {
                    for (int i = 0; i < mDisabledEveningDays.size(); i++) {
                        Calendar date = mDisabledEveningDays.get(i);
                        Calendar c = day.getCalendar();
                        if (c.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                                c.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                                c.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
                            return true;
                    }
                }
                return false;
            }

            @Override
            public void decorate(DayViewFacade view) {
                // Days with a busy evening get a selection drawable that marks only the bottom
                // half.
                view.setSelectionDrawable(getResources().getDrawable(R.drawable.calendar_bottom_half_selector));
            }
        });

        // Both range ends are formatted with Config.sqlDateFormat, the same format used to parse
        // the dates that come back.
        Api.getInstance().getBusyDates(getContext(), Config.sqlDateFormat.format(mMinDate.getTime()),
                Config.sqlDateFormat.format(mMaxDate.getTime()), new Api.CompletionJsonHandler() {
                    @Override
                    public void onSuccess(JsonObject contentAsJson) {
                        try {
                            JsonArray array = contentAsJson.get("busyDates").getAsJsonArray();

                            // A single Calendar is reused for parsing, so each list receives a
                            // clone; adding cal itself would make every entry point to the last
                            // parsed date.
                            Calendar cal = Calendar.getInstance();
                            mDisabledDays = new ArrayList<Calendar>();
                            mDisabledMorningDays = new ArrayList<Calendar>();
                            mDisabledEveningDays = new ArrayList<Calendar>();
                            for (int i = 0; i < array.size(); i++) {
                                String tmp = array.get(i).getAsJsonObject().get("date").getAsString();
                                cal.setTime(Config.sqlDateFormat.parse(tmp));
                                int type = array.get(i).getAsJsonObject().get("type").getAsInt();
                                // Type codes are sorted by their last digits: 1 or 11 goes to full
                                // days, 101 goes to mornings (101 % 100 = 1, not 11, but 101 % 10
                                // = 1), and 110 goes to evenings (110 % 100 = 10).
                                if(type==1 || type%100==11) {
                                    mDisabledDays.add((Calendar) cal.clone());
                                }
                                else if(type%10==1) {
                                    mDisabledMorningDays.add((Calendar) cal.clone());
                                }
                                else if(type%100==10) {
                                    mDisabledEveningDays.add((Calendar) cal.clone());
                                }
                            }
                            // Makes every decorator's shouldDecorate run again against the lists
                            // that were just filled.
                            calendarView.invalidateDecorators();

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int status, String err) {
                        // Going back to null makes the full-day decorator disable every day again.
                        mDisabledDays = null;
                        mDisabledMorningDays = null;
                        mDisabledEveningDays = null;
                    }
                });

        return view;
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        CalendarDay date = calendarView.getSelectedDate();
        if (date != null) {
            // type stays 0 for a day in neither half-day list. The two codes follow the same
            // pattern as the busy-date types: the last digit is 1 for morning and the last two
            // digits are 10 for evening.
            int type = 0;
            if(mDisabledMorningDays.contains(date.getCalendar()))
                type = 1000001;
            else if(mDisabledEveningDays.contains(date.getCalendar()))
                type = 1000010;
            mHandler.onDateSelected(calendarView, date, type, true);
        }
        else
            mHandler.onDateSelected(null, null, 0, false);
    }
}
