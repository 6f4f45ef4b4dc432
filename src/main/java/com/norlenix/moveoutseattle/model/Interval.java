/*
 * Holds a time window as start and end strings that getTime parses with Config.sqlTimeFormat. It
 * is written as a JSON object whose two keys are always present and hold null when unset. getTime
 * turns the pair into a display range in Config.americanTimeFormat.
 */
package com.norlenix.moveoutseattle.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.norlenix.moveoutseattle.API.Config;

import java.text.ParseException;
import java.util.Date;

public class Interval extends BasePostedModel {
    private String start;
    private String end;

    public Interval() {
    }

    public Interval(String start, String end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Clears first so that a key holding JSON null leaves its field null.
     */
    public Interval(JsonObject json) {
        clear();
        setDataFromJson(json);
    }

    @Override
    public void clear() {
        start = null;
        end = null;
    }

    @Override
    public JsonObject getJsonShort() {
        JsonObject result = new JsonObject();
        if (start != null)
            result.add("start", new JsonPrimitive(start));
        else
            result.add("start", null);
        if (end != null)
            result.add("end", new JsonPrimitive(end));
        else
            result.add("end", null);
        return result;
    }

    @Override
    public JsonObject getJsonNormal() {
        return getJsonShort();
    }

    @Override
    public JsonObject getJsonFull() {
        return getJsonShort();
    }

    /**
     * Both "start" and "end" keys must be present; a JSON null value leaves the current field as
     * it was rather than clearing it.
     */
    @Override
    public void setDataFromJson(JsonElement json) {
        JsonObject jsonObject = (JsonObject) json;
        if (!jsonObject.get("start").isJsonNull())
            start = jsonObject.get("start").getAsString();
        if (!jsonObject.get("end").isJsonNull())
            end = jsonObject.get("end").getAsString();
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    /**
     * Returns "" unless both ends are non-empty. Both ends are parsed before either is formatted,
     * so if either parse fails the result is just " - ". The local variables shadow the fields,
     * which is why the parsing reads this.start and this.end.
     */
    public String getTime() {
        String time = "";
        if ((start != null) && (!start.isEmpty()) && (end != null) && (!end.isEmpty())) {
            Date startTime = new Date(0);
            Date endtTime = new Date(0);
            String start = "";
            String end = "";
            try {
                startTime = Config.sqlTimeFormat.parse(this.start);
                endtTime = Config.sqlTimeFormat.parse(this.end);
                start = Config.americanTimeFormat.format(startTime);
                end = Config.americanTimeFormat.format(endtTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            time = start + " - " + end;
        }
        return time;
    }
}
