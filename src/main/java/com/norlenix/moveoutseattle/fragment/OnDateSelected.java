package com.norlenix.moveoutseattle.fragment;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

/**
 * Date dialog callback. NewBooking uses the busy type of the day to limit time slots.
 */
interface OnDateSelected {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, int type, boolean selected);
}
