/*
 * Unit checks for the model and API helpers. Body.parseResponse keeps dataPublic, stores the
 * session context and raises errors. Config checks emails and passwords. Booking, User, OrderList,
 * BookingList and SessionContext survive JSON round trips, and bookings split into coming and past
 * by date and end hour. The helper booking() builds a booking and reparses it with an id added, so
 * it matches a booking loaded from the server.
 */
package com.norlenix.moveoutseattle.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlenix.moveoutseattle.API.Body;
import com.norlenix.moveoutseattle.API.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    static Order order(long id, int group, int price, int count) {
        // Group 0 marks a main service: OrderList.hasService is false with only a group-1 order
        // and true once a group-0 one is added.
        return new Order(id, "Service " + id, price, 0, 1, group, count);
    }

    static Booking booking(long id, Calendar date, String end) {
        // The booking is serialized with getJsonFull, given an id and parsed back.
        JsonObject json = new Booking(new OrderList(), new Interval("08:00", end), "", date, true, false, false).getJsonFull().getAsJsonObject();
        json.addProperty("id", id);
        return new Booking(json);
    }

    @Test
    public void bodyParsesSuccessErrorsAndTheReturnedContext() throws Throwable {
        // Body needs a real Activity, because the session context is written to that activity's
        // preferences.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Body body = new Body(activity);
        // parseResponse returns dataPublic only, so b is "public" and context is absent. The
        // context in dataPrivate goes into SessionContext and is saved under "SessionContext" in
        // the preferences.
        JsonObject data = body.parseResponse(json("{success:true,dataPublic:{a:1,b:'public'},"
                + "dataPrivate:{b:'private',context:{appId:'app',clientVersion:'v1',appToken:'t',userId:7,userToken:'u'}}}"));
        assertEquals("public", data.get("b").getAsString());
        assertFalse(data.has("context"));
        assertEquals(7L, SessionContext.getInstance().getUserId());
        assertTrue(activity.getPreferences(0).getString("SessionContext", "").contains("\"userToken\":\"u\""));

        try {
            // success false becomes an APIError carrying the error's code and message.
            body.parseResponse(json("{success:false,error:{code:9,message:'not verified'}}"));
            fail();
        } catch (APIError e) {
            assertEquals(9, e.getCode());
            assertEquals("not verified", e.getMessage());
        }
        try {
            // A response with no success property fails with this message.
            body.parseResponse(json("{dataPublic:{}}"));
            fail();
        } catch (Exception e) {
            assertEquals("Invalid response. no success property", e.getMessage());
        }
    }

    @Test
    public void configChecksEmailsAndPasswords() {
        assertTrue(Config.isValidEmail("a.b@example.com"));
        assertFalse(Config.isValidEmail("a.b@"));
        assertFalse(Config.isValidEmail(""));
        // Seven characters pass, while five characters, a space or twenty-one characters are
        // rejected.
        assertTrue(Config.isValidPassword("secret1"));
        assertFalse(Config.isValidPassword("short"));
        assertFalse(Config.isValidPassword("has space"));
        assertFalse(Config.isValidPassword("abcdefghijklmnopqrstu"));
    }

    @Test
    public void modelsSurviveTheirJsonRoundTrip() {
        OrderList orders = new OrderList();
        orders.setOrder(order(1, 0, 20000, 1));
        orders.setOrder(order(11, 1, 600, 3));
        Calendar date = Calendar.getInstance();
        date.set(2030, Calendar.MARCH, 4);
        Booking booking = new Booking(orders, new Interval("11:00", "14:00"), "note", date, false, true, false);
        Booking copy = new Booking(booking.getJsonFull().getAsJsonObject());
        assertEquals(booking.getJsonFull(), copy.getJsonFull());
        // 20000 for the main service plus 600 times 3 for the extra gives 21800.
        assertEquals(21800, copy.getOrderList().getPrice());
        assertEquals("March 04, 2030", copy.getDateString());
        assertEquals("11:00 AM - 2:00 PM", copy.getTime());

        User user = new User("x@example.com", "X");
        user.setBedrooms(3);
        user.setPaidParking(true);
        user.setBooking(copy);
        User userCopy = new User(user);
        assertEquals(user.getJsonFull(), userCopy.getJsonFull());

        JsonObject partial = json("{city:'Seattle',phone:null}");
        userCopy.setPhone("555");
        // Only keys present are applied: city is set, a null phone becomes "", and bedrooms keeps
        // 3.
        userCopy.setDataFromJson(partial);
        assertEquals("Seattle", userCopy.getCity());
        assertEquals("", userCopy.getPhone());
        assertEquals(3, userCopy.getBedrooms());

        // Null userId and userToken round trip as JSON nulls, and with no token hasUserToken is
        // false.
        SessionContext.getInstance().setDataFromJson(json("{appId:'a',clientVersion:'v',appToken:'t',userId:null,userToken:null}"));
        assertEquals(json("{appId:'a',clientVersion:'v',appToken:'t',userId:null,userToken:null}"), SessionContext.getInstance().getJsonFull());
        assertFalse(SessionContext.getInstance().hasUserToken());
    }

    @Test
    public void bookingIsFutureUntilTheEndHourOfItsDay() {
        Calendar today = Calendar.getInstance();
        int hour = today.get(Calendar.HOUR_OF_DAY);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(booking(1, tomorrow, "11:00").isFuture());
        assertFalse(booking(2, yesterday, "14:00").isFuture());
        // The guards keep both end hours inside 00-23. At 15:xx, for example, an end of 16:00 is
        // still future and 15:00 is not.
        if (hour < 23) assertTrue(booking(3, today, String.format("%02d:00", hour + 1)).isFuture());
        if (hour > 0) assertFalse(booking(4, today, String.format("%02d:00", hour)).isFuture());
        // A booking parsed with no date is never future.
        assertFalse(new Booking(json("{id:5}")).isFuture());
    }

    @Test
    public void orderListKeepsOneOrderPerServiceAndKnowsTheMainService() {
        OrderList orders = new OrderList();
        // A null order is ignored, and a lone group-1 order does not count as a service.
        orders.setOrder(null);
        orders.setOrder(order(11, 1, 600, 2));
        assertFalse(orders.hasService());
        // The same service id replaces the earlier order, so its count becomes 4 and the size
        // stays 2; the price is 23900 + 600 * 4.
        orders.setOrder(order(11, 1, 600, 4));
        orders.setOrder(order(2, 0, 23900, 1));
        assertTrue(orders.hasService());
        assertEquals(2, orders.size());
        assertEquals(4, orders.getOrderByServiceId(11L).getCount());
        assertNull(orders.getOrderByServiceId(3L));
        assertEquals(23900 + 2400, orders.getPrice());

        OrderList copy = new OrderList();
        copy.setDataFromJson(orders.getJsonNormal());
        assertEquals(orders.getJsonNormal(), copy.getJsonNormal());
    }

    @Test
    public void bookingListReplacesByIdAndSplitsByDate() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 20);
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.DAY_OF_MONTH, 2);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -5);
        BookingList list = new BookingList();
        list.setBooking(booking(1, later, "11:00"));
        list.setBooking(booking(2, past, "11:00"));
        list.setBooking(booking(3, soon, "11:00"));
        // The booking with the same id 1 replaces the first one. Coming bookings are sorted
        // soonest first: id 3 at two days, then the edited object itself. Id 2 goes to the past
        // list.
        Booking edited = booking(1, later, "14:00");
        list.setBooking(edited);
        List<Booking> coming = list.getComingList();
        assertEquals(2, coming.size());
        assertEquals(3L, (long) coming.get(0).getId());
        assertEquals(edited, coming.get(1));
        assertEquals(2L, (long) list.getLastList().get(0).getId());

        BookingList copy = new BookingList();
        copy.setDataFromJson(list.getJsonFull());
        assertEquals(list.getJsonFull(), copy.getJsonFull());
    }
}
