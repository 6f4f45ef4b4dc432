/*
 * Holds one user's profile, home details and booking list, and converts them to and from Gson JSON
 * at three levels of detail. getJsonShort writes id, email and fullName. getJsonNormal adds
 * verification, contact, home and parking fields, and getJsonFull adds termsAgree, homeAccess and
 * the nested booking list. setDataFromJson reads the same keys back. A shared instance is created
 * lazily by getInstance and loaded by setUp. Getters turn null fields into defaults such as 0, -1
 * or "", and mask the name and email of guest accounts.
 */
package com.norlenix.moveoutseattle.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Every constructor passes "User" to the superclass and calls clear() before setting anything, so
 * bookingList is non-null from then on and all other fields start unset.
 */
public class User extends BaseSharedPreference{

    /**
     * Primitive, so getJsonFull always writes a boolean for it, never a JSON null.
     */
    private boolean termsAgree;
    /**
     * -1 is the unset value; clear() restores it, and getJsonFull writes it as a plain number.
     */
    private int homeAccess = -1;



    public boolean isTermsAgree() {
        return termsAgree;
    }

    public void setTermsAgree(boolean termsAgree) {
        this.termsAgree = termsAgree;
    }

    /**
     * Only getInstance calls this, which creates the empty shared user.
     */
    private User() {
        super("User");
        clear();
    }
    public User(long id) {
        super("User");
        clear();
        this.id = id;
    }
    /**
     * Copies by writing the source to full JSON and parsing it back, so every key getJsonFull
     * emits is transferred, including the nulls.
     */
    public User(User usr) {
        super("User");
        clear();
        setDataFromJson(usr.getJsonFull());
    }
    public User(String email, String fullName) {
        super("User");
        clear();
        this.email = email;
        this.fullName = fullName;
    }

    public int getHomeAccess() {
        return homeAccess;
    }

    public void setHomeAccess(int homeAccess) {
        this.homeAccess = homeAccess;
    }


    /* Singleton part start */
    private static User mCurrentUser = null;

    /**
     * Creates the shared instance if needed, then loads its state through read().
     */
    public static void setUp(Context context) {
        getInstance().read(context);
    }

    /**
     * The first call creates an empty user, and later calls return the same object. setUp and
     * every caller therefore see and change one shared state.
     */
    public static User getInstance() {
        if (mCurrentUser == null) {
            mCurrentUser = new User();
        }
        return mCurrentUser;
    }
    /* Singleton part end*/



    public void setBooking(Booking booking) {
        // A booking without an id is logged and dropped, so the list never receives one.
        if (booking.getId() == null) {
            Log.e("TAG", "User: setBooking error - booking.id is null");
            return;
        }
        // Adding or replacing the booking is left entirely to BookingList.setBooking.
        getBookingList().setBooking(booking);
    }

    @Override
    public JsonObject getJsonShort() {
        JsonObject joUser = new JsonObject();
        // A null field is written as an explicit JSON null so the key stays present. On reading,
        // setDataFromJson then clears the field instead of leaving its old value.
        if (id == null) {
            joUser.add("id", null);
        } else {
            joUser.addProperty("id", id);
        }
        if (email == null) {
            joUser.add("email", null);
        } else {
            joUser.addProperty("email", email);
        }
        if (fullName == null) {
            joUser.add("fullName", null);
        } else {
            joUser.addProperty("fullName", fullName);
        }
        return joUser;
    }

    @Override
    public JsonObject getJsonNormal() {
        // Starts from the short form, so the normal JSON is always a superset of the short one.
        JsonObject joUser = getJsonShort();
        if (isVerified == null) {
            joUser.add("isVerified", null);
        } else {
            joUser.addProperty("isVerified", isVerified);
        }
        if (userType == null) {
            joUser.add("userType", null);
        } else {
            joUser.addProperty("userType", userType);
        }
        if (img == null) {
            joUser.add("img", null);
        } else {
            joUser.addProperty("img", img);
        }
        if (phone == null) {
            joUser.add("phone", null);
        } else {
            joUser.addProperty("phone", phone);
        }
        if (address == null) {
            joUser.add("address", null);
        } else {
            joUser.addProperty("address", address);
        }
        if (city == null) {
            joUser.add("city", null);
        } else {
            joUser.addProperty("city", city);
        }
        if (zipCode == null) {
            joUser.add("zipCode", null);
        } else {
            joUser.addProperty("zipCode", zipCode);
        }
        if (bedrooms == null) {
            joUser.add("bedrooms", null);
        } else {
            joUser.addProperty("bedrooms", bedrooms);
        }
        if (fullBathrooms == null) {
            joUser.add("fullBathrooms", null);
        } else {
            joUser.addProperty("fullBathrooms", fullBathrooms);
        }
        if (bathroomsWithShower == null) {
            joUser.add("bathroomsWithShower", null);
        } else {
            joUser.addProperty("bathroomsWithShower", bathroomsWithShower);
        }
        if (halfBathrooms == null) {
            joUser.add("halfBathrooms", null);
        } else {
            joUser.addProperty("halfBathrooms", halfBathrooms);
        }
        if (levels == null) {
            joUser.add("levels", null);
        } else {
            joUser.addProperty("levels", levels);
        }
        if (dogsPets == null) {
            joUser.add("dogsPets", null);
        } else {
            joUser.addProperty("dogsPets", dogsPets);
        }
        if (catsPets == null) {
            joUser.add("catsPets", null);
        } else {
            joUser.addProperty("catsPets", catsPets);
        }
        if (otherPets == null) {
            joUser.add("otherPets", null);
        } else {
            joUser.addProperty("otherPets", otherPets);
        }
        if (footage == null) {
            joUser.add("footage", null);
        } else {
            joUser.addProperty("footage", footage);
        }
        if (parkingInDriveway == null) {
            joUser.add("parkingInDriveway", null);
        } else {
            joUser.addProperty("parkingInDriveway", parkingInDriveway);
        }
        if (parkingOnStreet == null) {
            joUser.add("parkingOnStreet", null);
        } else {
            joUser.addProperty("parkingOnStreet", parkingOnStreet);
        }
        if (paidParking == null) {
            joUser.add("paidParking", null);
        } else {
            joUser.addProperty("paidParking", paidParking);
        }
        return joUser;
    }

    @Override
    public JsonObject getJsonFull() {
        // Starts from the normal form, so the full JSON is a superset of both smaller forms.
        JsonObject joUser = getJsonNormal();
        // termsAgree and homeAccess appear only in the full form. Applying short or normal JSON
        // therefore leaves their current values untouched.
        joUser.addProperty("termsAgree", termsAgree);
        joUser.addProperty("homeAccess", homeAccess);
        // setDataFromJson reads this key back with getAsJsonArray, so BookingList.getJsonFull must
        // produce a JSON array.
        joUser.add("bookingList", getBookingList().getJsonFull());
        return joUser;
    }

    @Override
    public void clear() {
        termsAgree = false;
        homeAccess = -1;
        id = null;
        isVerified = null;
        userType = null;
        fullName = null;
        email = null;
        img = null;
        phone = null;
        address = null;
        city = null;
        zipCode = null;
        bedrooms = null;
        fullBathrooms = null;
        bathroomsWithShower = null;
        halfBathrooms = null;
        levels = null;
        dogsPets = null;
        catsPets = null;
        otherPets = null;
        footage = null;
        parkingInDriveway = null;
        parkingOnStreet = null;
        paidParking = null;
        // Clears the existing list in place rather than replacing it. A reference taken earlier
        // from getBookingList therefore also sees the emptied list.
        if (bookingList != null) {
            bookingList.clear();
        } else {
            bookingList = new BookingList();
        }
    }

    @Override
    public void setDataFromJson(JsonElement element) {
        // Throws ClassCastException if the element is not a JSON object. Only keys present are
        // applied; absent fields keep their values, and unknown keys are ignored.
        JsonObject jo = (JsonObject) element;
        for (Map.Entry<String, JsonElement> entry : jo.entrySet()) {
            // No null case exists for termsAgree or homeAccess, so a JSON null for them leaves
            // them unchanged. A null bookingList becomes a new empty list, which keeps
            // getBookingList non-null.
            if (entry.getValue().isJsonNull()) {
                switch (entry.getKey()) {
                    case "bookingList": bookingList = new BookingList(); break;
                    case "id": id = null; break;
                    case "isVerified": isVerified = null; break;
                    case "userType": userType = null; break;
                    case "fullName": fullName = null; break;
                    case "email": email = null; break;
                    case "img": img = null; break;
                    case "phone": phone = null; break;
                    case "address": address = null; break;
                    case "city": city = null; break;
                    case "zipCode": zipCode = null; break;
                    case "bedrooms": bedrooms = null; break;
                    case "fullBathrooms": fullBathrooms = null; break;
                    case "bathroomsWithShower": bathroomsWithShower = null; break;
                    case "halfBathrooms": halfBathrooms = null; break;
                    case "levels": levels = null; break;
                    case "dogsPets": dogsPets = null; break;
                    case "catsPets": catsPets = null; break;
                    case "otherPets": otherPets = null; break;
                    case "footage": footage = null; break;
                    case "parkingInDriveway": parkingInDriveway = null; break;
                    case "parkingOnStreet": parkingOnStreet = null; break;
                    case "paidParking": paidParking = null; break;
                }
            } else {
                switch (entry.getKey()) {
                    case "termsAgree": termsAgree = entry.getValue().getAsBoolean(); break;
                    case "homeAccess": homeAccess = entry.getValue().getAsInt(); break;
                    // Fills the existing list, relying on clear() having created it. A non-array
                    // value throws here.
                    case "bookingList": bookingList.setDataFromJson(entry.getValue().getAsJsonArray()); break;
                    // getAsLong and getAsInt also accept numeric strings. A value that cannot be
                    // converted throws and stops the loop, leaving the keys already applied in
                    // place.
                    case "id": id = entry.getValue().getAsLong(); break;
                    case "isVerified": isVerified = entry.getValue().getAsInt(); break;
                    case "userType": userType = entry.getValue().getAsInt(); break;
                    case "fullName": fullName = entry.getValue().getAsString(); break;
                    case "email": email = entry.getValue().getAsString(); break;
                    case "img": img = entry.getValue().getAsString(); break;
                    case "phone": phone = entry.getValue().getAsString(); break;
                    case "address": address = entry.getValue().getAsString(); break;
                    case "city": city = entry.getValue().getAsString(); break;
                    case "zipCode": zipCode = entry.getValue().getAsString(); break;
                    case "bedrooms": bedrooms = entry.getValue().getAsInt(); break;
                    case "fullBathrooms": fullBathrooms = entry.getValue().getAsInt(); break;
                    case "bathroomsWithShower": bathroomsWithShower = entry.getValue().getAsInt(); break;
                    case "halfBathrooms": halfBathrooms = entry.getValue().getAsInt(); break;
                    case "levels": levels = entry.getValue().getAsInt(); break;
                    case "dogsPets": dogsPets = entry.getValue().getAsInt(); break;
                    case "catsPets": catsPets = entry.getValue().getAsInt(); break;
                    case "otherPets": otherPets = entry.getValue().getAsInt(); break;
                    // Footage is kept as free text, unlike the other home fields, which are
                    // integer counts.
                    case "footage": footage = entry.getValue().getAsString(); break;
                    case "parkingInDriveway": parkingInDriveway = entry.getValue().getAsInt(); break;
                    case "parkingOnStreet": parkingOnStreet = entry.getValue().getAsInt(); break;
                    case "paidParking": paidParking = entry.getValue().getAsInt(); break;
                }
            }
        }
    }

    public BookingList getBookingList() {
        return bookingList;
    }

    /**
     * These setters take primitives, so they cannot reset a field to unset. Only clear() or a JSON
     * null can do that.
     */
    public void setBedrooms(int bedrooms) { this.bedrooms = bedrooms; }

    public void setFullBathrooms(int fullBathrooms) { this.fullBathrooms = fullBathrooms; }

    public void setBathroomsWithShower(int bathroomsWithShower) { this.bathroomsWithShower = bathroomsWithShower; }

    public void setHalfBathrooms(int halfBathrooms) { this.halfBathrooms = halfBathrooms; }

    public void setDogsPets(int dogsPets) { this.dogsPets = dogsPets; }

    public void setOtherPets(int otherPets) { this.otherPets = otherPets; }

    public void setCatsPets(int catsPets) { this.catsPets = catsPets; }

    public void setLevels(int levels) { this.levels = levels; }

    public long getId() {
        if (id != null) {
            return id;
        }
        return -1L;
    }

    /**
     * 0 is returned both for an unset value and for an explicit 0, so callers cannot tell the two
     * apart. The same holds for the count getters below.
     */
    public int getUserType() {
        if (userType != null) {
            return userType;
        }
        return 0;
    }

    public int getBedrooms() {
        if (bedrooms != null) {
            return bedrooms;
        }
        return 0;
    }

    public int getFullBathrooms() {
        if (fullBathrooms != null) {
            return fullBathrooms;
        }
        return 0;
    }

    public int getBathroomsWithShower() {
        if (bathroomsWithShower != null) {
            return bathroomsWithShower;
        }
        return 0;
    }

    public int getHalfBathrooms() {
        if (halfBathrooms != null) {
            return halfBathrooms;
        }
        return 0;
    }

    public int getDogsPets() {
        if (dogsPets != null) {
            return dogsPets;
        }
        return 0;
    }

    public int getOtherPets() {
        if (otherPets != null) {
            return otherPets;
        }
        return 0;
    }

    public int getCatsPets() {
        if (catsPets != null) {
            return catsPets;
        }
        return 0;
    }

    public int getLevels() {
        if (levels != null) {
            return levels;
        }
        return 0;
    }

    /**
     * These setters store null or empty strings as given. The getters below report either case as
     * "".
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setFootageDescription(String footage) {
        this.footage = footage;
    }

    public String getFullName() {
        if (fullName != null && !fullName.isEmpty()) {
            if (userType != null && userType.equals(3) && fullName.startsWith("@anon@")) {
                return "Guest user";
            }
            return fullName;
        }
        return "";
    }

    public String getPhone() {
        if (phone != null && !phone.isEmpty()) {
            return phone;
        }
        return "";
    }
    public String getCity() {
        if (city != null && !city.isEmpty()) {
            return city;
        }
        return "";
    }
    public String getAddress() {
        if (address != null && !address.isEmpty()) {
            return address;
        }
        return "";
    }
    public String getZipCode() {
        if (zipCode != null && !zipCode.isEmpty()) {
            return zipCode;
        }
        return "";
    }
    public String getFootageDescription() {
        if (footage != null && !footage.isEmpty()) {
            return footage;
        }
        return "";
    }
    public String getEmail() {
        if (email != null && !email.isEmpty()) {
            if (userType != null && userType.equals(3) && email.startsWith("@anon@")) {
                return "Guest email";
            }
            return email;
        }
        return "";
    }
    /**
     * Only null maps to "". An empty URL is returned as it is, which gives the same result.
     */
    public String getImgUrl() {
        if (img != null) {
            return img;
        }
        return "";
    }

    /**
     * Stored as 1 or 0 so the flag is written to JSON as a number. Before a setter or JSON sets
     * it, the field is null and the matching is-method reads false.
     */
    public void setParkingInDriveway(boolean isInDriveway) {
        if (isInDriveway) {
            parkingInDriveway = 1;
        } else {
            parkingInDriveway = 0;
        }
    }

    public void setParkingOnStreet(boolean isOnStreet) {
        if (isOnStreet) {
            parkingOnStreet = 1;
        } else {
            parkingOnStreet = 0;
        }
    }

    public void setPaidParking(boolean isPaid) {
        if (isPaid) {
            paidParking = 1;
        } else {
            paidParking = 0;
        }
    }

    /**
     * Only exactly 1 counts as true. A stored value of 2, for example, reads false.
     */
    public boolean isParkingInDriveway() {
        return (parkingInDriveway != null && parkingInDriveway.equals(1));
    }

    public boolean isParkingOnStreet() {
        return (parkingOnStreet != null && parkingOnStreet.equals(1));
    }

    public boolean isPaidParking() {
        return (paidParking != null && paidParking.equals(1));
    }

    /**
     * userType 3 counts as verified whatever isVerified holds. Otherwise isVerified must equal 1,
     * and null or 0 gives false.
     */
    public boolean isVerified() {
        if (userType != null && userType.equals(3)) {
            return true;
        }
        return (isVerified != null && isVerified.equals(1));
    }

    /**
     * Created by clear() during construction and never set to null afterwards, because a JSON null
     * also replaces it with an empty list.
     */
    private BookingList bookingList;// list of user's bookings

    /**
     * Boxed types let null mean "unknown". That null is written as a JSON null and read back the
     * same way, while the getters substitute defaults for it.
     */
    private Long id;
    private Integer isVerified;
    private Integer userType;
    private String fullName;
    private String email;
    private String img;
    private String phone;
    private String address;
    private String city;
    private String zipCode;
    private Integer bedrooms;
    private Integer fullBathrooms;
    private Integer bathroomsWithShower;
    private Integer halfBathrooms;
    private Integer levels;
    private String footage;
    private Integer dogsPets;
    private Integer catsPets;
    private Integer otherPets;
    private Integer parkingInDriveway;
    private Integer parkingOnStreet;
    private Integer paidParking;

}
