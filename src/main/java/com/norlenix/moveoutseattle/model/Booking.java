/*
 * Models a booked visit: the ordered services, a time interval, a comment, attachments, a meeting
 * date kept as text in Config.sqlDateFormat, and three home-access flags. It is built either from
 * user choices or from JSON, and reading JSON clears the booking and then fills the child
 * OrderList, Interval and AttachmentList in place. The three JSON levels differ in how much of
 * those children they include. The date helpers parse the stored text again on each call.
 */
package com.norlenix.moveoutseattle.model;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Config;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class Booking extends BasePostedModel
{
    /**
     * Stays null until JSON supplies "id" or "bookingId"; getId reports -1 while it is null.
     */
    private Long id;
    private OrderList orderList;
    private Interval interval;
    private String comment;
    private AttachmentList attachmentList = new AttachmentList();
    private String meetingDate;

    // home access:
    private int homeAccess_beHome;
    /**
     * Each home-access option is stored as 1 when chosen and 0 otherwise, matching the integers
     * read from and written to JSON.
     */
    private int homeAccess_leaveKey;
    private int homeAccess_provideCode;

    public Booking(JsonObject json) {
        clear();
        setDataFromJson(json);
    }

    /**
     * id stays null here, so getId returns -1 and every JSON level writes a null id until the
     * booking is read back from JSON.
     */
    public Booking(OrderList orderList, Interval interval, String comment, Calendar date, boolean be_at_home, boolean leave_key, boolean provide_code) {
        this.orderList = orderList;
        this.interval = interval;
        this.comment = comment;
        this.meetingDate = Config.sqlDateFormat.format(date.getTime());
        if (be_at_home)
            this.homeAccess_beHome = 1;
        else
            this.homeAccess_beHome = 0;
        if (leave_key)
            this.homeAccess_leaveKey = 1;
        else
            this.homeAccess_leaveKey = 0;
        if (provide_code)
            this.homeAccess_provideCode = 1;
        else
            this.homeAccess_provideCode = 0;
    }

    public void setComment(String newComment) {
        comment = newComment;
    }

    public String getComment() {
        return (comment != null) ? comment : "";
    }

    public Long getId() {
        return (id != null) ? id : -1L;
    }

    public String getTime() {
        return interval == null ? "" : interval.getTime();
    }

    /**
     * Reformats the stored date into Config.americanDateFormat; an empty or missing date gives "",
     * and text that fails to parse formats the epoch date (new Date(0)) instead.
     */
    public String getDateString() {
        if ( (meetingDate == null) || (meetingDate.isEmpty()) )
            return "";
        Date date = new Date(0);
        try {
            date = Config.sqlDateFormat.parse(meetingDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Config.americanDateFormat.format(date);
    }

    /**
     * Uses the same parsing as getDateString but returns the Date itself; an empty, missing or
     * unparsable date yields the epoch.
     */
    public Date getDate() {
        Date date = new Date(0);
        if ( (meetingDate != null) && (!meetingDate.isEmpty()) )
            try {
                date = Config.sqlDateFormat.parse(meetingDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        return date;
    }

    /**
     * Counts the booking as upcoming until the end hour of its interval on the meeting date. For
     * an end of "17:30" the first two characters give hour 17, the hour of the parsed date is
     * replaced by 17, and true is returned unless the current time is strictly later, so equality
     * still counts as future. If that hour text is not numeric, the parsed date is compared
     * unchanged.
     */
    public boolean isFuture () {
        if ( (meetingDate == null) || (meetingDate.isEmpty()) )
            return false;
        Date date = new Date(0);
        Date currentTime = Calendar.getInstance().getTime();
        try {
            date = Config.sqlDateFormat.parse(meetingDate);
            date.setHours(Integer.parseInt(interval.getEnd().substring(0, 2)));
        } catch (ParseException | NumberFormatException e) {
            e.printStackTrace();
        }

        return !currentTime.after(date);
    }

    public OrderList getOrderList() {return orderList;}

    public AttachmentList getAttachmentList() {return attachmentList;}

    /**
     * Resets the children in place rather than replacing them, so references returned by
     * getOrderList and getAttachmentList stay valid; the home-access flags are not touched.
     */
    @Override
    public void clear() {
        id = null;
        if (orderList == null) orderList = new OrderList();
        else orderList.clear();
        if (attachmentList == null) attachmentList = new AttachmentList();
        else attachmentList.clear();
        if (interval == null) interval = new Interval();
        else interval.clear();
        comment = "";
        meetingDate = "";
    }

    /**
     * Omits the order and attachment lists, keeping only the scalar fields and the interval.
     */
    @Override
    public JsonElement getJsonShort() {
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.add("interval", interval.getJsonShort());
        result.addProperty("comment", comment);
        result.addProperty("meetingDate", meetingDate);
        result.addProperty("homeAccess_beHome", homeAccess_beHome);
        result.addProperty("homeAccess_leaveKey", homeAccess_leaveKey);
        result.addProperty("homeAccess_provideCode", homeAccess_provideCode);
        return result;
    }

    /**
     * Differs from getJsonFull only in using the order list's normal form.
     */
    @Override
    public JsonElement getJsonNormal() {
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.add("orderList", orderList.getJsonNormal());
        result.add("interval", interval.getJsonFull());
        result.addProperty("comment", comment);
        result.addProperty("meetingDate", meetingDate);
        result.add("attachmentList", attachmentList.getJsonFull());
        result.addProperty("homeAccess_beHome", homeAccess_beHome);
        result.addProperty("homeAccess_leaveKey", homeAccess_leaveKey);
        result.addProperty("homeAccess_provideCode", homeAccess_provideCode);
        return result;
    }

    @Override
    public JsonElement getJsonFull() {
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.add("orderList", orderList.getJsonFull());
        result.add("interval", interval.getJsonFull());
        result.addProperty("comment", comment);
        result.addProperty("meetingDate", meetingDate);
        result.add("attachmentList", attachmentList.getJsonFull());
        result.addProperty("homeAccess_beHome", homeAccess_beHome);
        result.addProperty("homeAccess_leaveKey", homeAccess_leaveKey);
        result.addProperty("homeAccess_provideCode", homeAccess_provideCode);
        return result;
    }

    /**
     * Starts from clear(), so keys missing from json keep those defaults; JSON null values are
     * skipped and unknown keys are ignored. Either "id" or "bookingId" fills the id, so both
     * payload shapes are accepted, and an error is logged when neither is present.
     */
    @Override
    public void setDataFromJson(JsonElement json) {
        clear();
        JsonObject jsonObject = (JsonObject) json;
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            if (entry.getValue().isJsonNull()) continue;
            switch (entry.getKey()) {
                case "id": case "bookingId": id = entry.getValue().getAsLong(); break;
                case "orderList": orderList.setDataFromJson(entry.getValue().getAsJsonArray()); break;
                case "interval": interval.setDataFromJson(entry.getValue().getAsJsonObject()); break;
                case "comment": comment = entry.getValue().getAsString(); break;
                case "meetingDate": meetingDate = entry.getValue().getAsString(); break;
                case "attachmentList": attachmentList.setDataFromJson(entry.getValue().getAsJsonArray()); break;
                case "homeAccess_beHome": homeAccess_beHome = entry.getValue().getAsInt(); break;
                case "homeAccess_leaveKey": homeAccess_leaveKey = entry.getValue().getAsInt(); break;
                case "homeAccess_provideCode": homeAccess_provideCode = entry.getValue().getAsInt(); break;
                default: break;
            }
        }
        if (id == null) Log.e("TAG", "Booking.setDataFromJson - id == null");
    }
}
