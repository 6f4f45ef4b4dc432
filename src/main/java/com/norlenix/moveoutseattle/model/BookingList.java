package com.norlenix.moveoutseattle.model;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The user's bookings, split into coming and past ones by Booking.isFuture.
 */
public class BookingList extends PostedModelList<Booking>
{
    @Override
    protected Booking createItem(JsonElement json) { return new Booking(json.getAsJsonObject()); }

    /**
     * Replaces the booking with the same id, or adds it.
     */
    public void setBooking(Booking booking)
    {
        for (int i = 0; i < mList.size(); i++)
        {
            if (mList.get(i).getId().equals(booking.getId()))
            {
                mList.set(i, booking);
                return;
            }
        }
        mList.add(booking);
    }

    public List<Booking> getComingList() { return getList(true); }

    public List<Booking> getLastList() { return getList(false); }

    /**
     * The bookings that are (or are not) in the future, in date order.
     */
    private List<Booking> getList(boolean future)
    {
        List<Booking> list = new ArrayList<Booking>();
        for (int i = 0; i < mList.size(); i++)
        {
            if (mList.get(i).isFuture() == future) list.add(mList.get(i));
        }
        Collections.sort(list, new Comparator<Booking>() {
            @Override
            public int compare(Booking a, Booking b) { return a.getDate().compareTo(b.getDate()); }
        });
        return list;
    }
}
