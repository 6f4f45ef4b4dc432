/*
 * Describes a bookable service: id, name, description, price, group, two integer flags and its
 * list of available Intervals. JSON output grows by level: short holds only id and price, normal
 * adds the descriptive fields and flags, and full appends the interval list, with each level built
 * on the one below. Reading JSON clears everything first and then fills fields by key, so omitted
 * keys stay null and the getters supply defaults.
 */
package com.norlenix.moveoutseattle.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Service extends BasePostedModel {
    /**
     * Boxed fields use null to mean unset, and the getters below map null to defaults.
     */
    private Long mId;
    private String mName;
    private String mDescription;
    private Integer mPrice;
    private Integer mIsTemporal;
    private Integer mIsMulticount;
    private Integer mGroupId;
    /**
     * init stores the caller's list reference rather than a copy, so the Service and the caller
     * share one list, and clear() or setDataFromJson changes the caller's list too.
     */
    private List<Interval> mIntervalList;

    public Service() {
        clear();
    }

    public Service(Long id, String name, Integer price, Integer isTemporal, Integer isMulticount, Integer groupId) {
        init(id, name, "", price, isTemporal, isMulticount, groupId, new ArrayList<Interval>());
    }

    public Service(Long id, String name, Integer price, Integer isTemporal, Integer isMulticount, Integer groupId, List<Interval> intervalList) {
        init(id, name, "", price, isTemporal, isMulticount, groupId, intervalList);
    }

    public Service(Long id, String name, String desctription, Integer price, Integer isTemporal, Integer isMulticount, Integer groupId, List<Interval> intervalList) {
        init(id, name, desctription, price, isTemporal, isMulticount, groupId, intervalList);
    }

    public Service(JsonObject json) {
        clear();
        setDataFromJson(json);
    }

    @Override
    public void clear() {
        mId = null;
        mName = null;
        mPrice = null;
        mIsTemporal = null;
        mIsMulticount = null;
        mDescription = null;
        mGroupId = null;
        if (mIntervalList == null) mIntervalList = new ArrayList<>();
        else mIntervalList.clear();
    }

    @Override
    public JsonObject getJsonShort() {
        JsonObject result = new JsonObject();
        if (mId == null)
            result.add("id", null);
        else
            result.addProperty("id", mId);
        if (mPrice == null)
            result.add("price", null);
        else
            result.addProperty("price", mPrice);
        return result;
    }

    @Override
    public JsonObject getJsonNormal() {
        // Builds on the short form, so the id and price keys come first.
        JsonObject result = getJsonShort();
        if (mName == null)
            result.add("name", null);
        else
            result.addProperty("name", mName);
        if (mDescription == null)
            result.add("description", null);
        else
            result.addProperty("description", mDescription);
        if (mIsTemporal == null)
            result.add("isTemporal", null);
        else
            result.addProperty("isTemporal", mIsTemporal);
        if (mIsMulticount == null)
            result.add("isMulticount", null);
        else
            result.addProperty("isMulticount", mIsMulticount);
        if (mGroupId == null)
            result.add("groupId", null);
        else
            result.addProperty("groupId", mGroupId);
        return result;
    }

    @Override
    public JsonObject getJsonFull() {
        // Each interval contributes its full object, and an empty list still writes an empty
        // array.
        JsonObject result = getJsonNormal();
        JsonArray entries = new JsonArray();
        for (int i = 0; i < mIntervalList.size(); ++i) {
            JsonObject subOrder = mIntervalList.get(i).getJsonFull();
            entries.add(subOrder);
        }
        result.add("intervalList", entries);
        return result;
    }

    /**
     * JSON null values are skipped and unknown keys are ignored. intervalList entries are appended
     * after clear() has emptied the list, so repeated calls do not pile up intervals.
     */
    @Override
    public void setDataFromJson(JsonElement json) {
        clear();
        JsonObject jsonObject = (JsonObject) json;
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            if (entry.getValue().isJsonNull()) continue;
            switch (entry.getKey()) {
                case "id": mId = entry.getValue().getAsLong(); break;
                case "name": mName = entry.getValue().getAsString(); break;
                case "price": mPrice = entry.getValue().getAsInt(); break;
                case "isTemporal": mIsTemporal = entry.getValue().getAsInt(); break;
                case "isMulticount": mIsMulticount = entry.getValue().getAsInt(); break;
                case "groupId": mGroupId = entry.getValue().getAsInt(); break;
                case "description": mDescription = entry.getValue().getAsString(); break;
                case "intervalList":
                    JsonArray jsonArrayIntervals = entry.getValue().getAsJsonArray();
                    for (int i = 0; i < jsonArrayIntervals.size(); i++) {
                        JsonObject jsonItemObject = jsonArrayIntervals.get(i).getAsJsonObject();
                        mIntervalList.add(new Interval(jsonItemObject));
                    }
                    break;
            }
        }
    }

    /**
     * Assigns every field directly with no checks; a null name or price stays null and the getters
     * handle it.
     */
    private void init(Long id, String name, String desctription, Integer price, Integer isTemporal, Integer isMulticount, Integer groupId, List<Interval> intervalList) {
        mId = id;
        mName = name;
        mDescription = desctription;
        mPrice = price;
        mIntervalList = intervalList;
        mIsTemporal = isTemporal;
        mIsMulticount = isMulticount;
        mGroupId = groupId;
    }

    /**
     * Defaults when unset: id and price -1, group 0, name and description "".
     */
    public long getId() { return (mId != null) ? mId : -1; }

    public String getName() { return (mName != null) ? mName : ""; }

    public int getPrice() { return (mPrice != null) ? mPrice : -1; }

    public int getGroupId() { return (mGroupId != null) ? mGroupId : 0; }

    public String getDescription() { return (mDescription != null) ? mDescription : ""; }

    /**
     * Only a stored value of exactly 1 counts as true; null, 0 or 2 all give false.
     */
    public boolean isTemporal() { return ((mIsTemporal == null) || (!mIsTemporal.equals(1))) ? false : true; }

    public boolean isMulticount() { return ((mIsMulticount == null) || (!mIsMulticount.equals(1))) ? false : true; }
}
