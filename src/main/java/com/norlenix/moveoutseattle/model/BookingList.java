package com.norlenix.moveoutseattle.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The user's bookings, split into coming and past ones by Booking.isFuture.
 */
public class BookingList extends BasePostedModel
{
    private List<Booking> mBookingList = new ArrayList<Booking>();

    /**
     * Replaces the booking with the same id, or adds it.
     */
    public void setBooking(Booking booking)
    {
        for (int i = 0; i < mBookingList.size(); i++)
        {
            if (mBookingList.get(i).getId().equals(booking.getId()))
            {
                mBookingList.set(i, booking);
                return;
            }
        }
        mBookingList.add(booking);
    }

    public List<Booking> getComingList() { return getList(true); }

    public List<Booking> getLastList() { return getList(false); }

    /**
     * The bookings that are (or are not) in the future, in date order.
     */
    private List<Booking> getList(boolean future)
    {
        List<Booking> list = new ArrayList<Booking>();
        for (int i = 0; i < mBookingList.size(); i++)
        {
            if (mBookingList.get(i).isFuture() == future) list.add(mBookingList.get(i));
        }
        Collections.sort(list, new Comparator<Booking>() {
            @Override
            public int compare(Booking a, Booking b) { return a.getDate().compareTo(b.getDate()); }
        });
        return list;
    }

    @Override
    public void clear() { mBookingList.clear(); }

    @Override
    public JsonArray getJsonShort()
    {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < mBookingList.size(); i++) jsonArray.add(mBookingList.get(i).getJsonShort());
        return jsonArray;
    }

    @Override
    public JsonArray getJsonNormal()
    {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < mBookingList.size(); i++) jsonArray.add(mBookingList.get(i).getJsonNormal());
        return jsonArray;
    }

    @Override
    public JsonArray getJsonFull()
    {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < mBookingList.size(); i++) jsonArray.add(mBookingList.get(i).getJsonFull());
        return jsonArray;
    }

    /**
     * Replaces the content with the bookings of the array.
     */
    @Override
    public void setDataFromJson(JsonElement je)
    {
        clear();
        JsonArray jsonArray = (JsonArray) je;
        for (int i = 0; i < jsonArray.size(); i++) mBookingList.add(new Booking(jsonArray.get(i).getAsJsonObject()));
    }
}
