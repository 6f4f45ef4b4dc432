/*
 * Holds a named file reference with its URL and type, written to and read from a JSON object with
 * keys name, url and type. All three JSON levels return the same object, and unset fields are
 * written as explicit JSON nulls, so the output always has all three keys.
 */
package com.norlenix.moveoutseattle.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class Attachment extends BasePostedModel {
    private String url;
    private String name;
    private String type;

    public Attachment(String name, String url, String type) {
        this.name = name;
        this.url = url;
        this.type = type;
    }

    /**
     * Fills the fields straight from json, so the requirements of setDataFromJson apply here.
     */
    public Attachment(JsonObject json) {
        setDataFromJson(json);
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    @Override
    public void clear() {
        url = null;
        name = null;
        type = null;
    }

    @Override
    public JsonElement getJsonShort() {
        JsonObject result = new JsonObject();
        if (name != null)
            result.add("name", new JsonPrimitive(name));
        else
            result.add("name", null);
        if (url != null)
            result.add("url", new JsonPrimitive(url));
        else
            result.add("url", null);
        if (type != null)
            result.add("type", new JsonPrimitive(type));
        else
            result.add("type", null);
        return result;
    }

    @Override
    public JsonElement getJsonNormal() { return getJsonShort();
    }

    @Override
    public JsonElement getJsonFull() {return getJsonShort();}

    /**
     * json must be a JSON object because of the cast, and each of the three keys must be present
     * holding a string value.
     */
    @Override
    public void setDataFromJson(JsonElement json) {
        JsonObject jsonObject = (JsonObject) json;
        name = jsonObject.get("name").getAsString();
        url = jsonObject.get("url").getAsString();
        type = jsonObject.get("type").getAsString();
    }

}
