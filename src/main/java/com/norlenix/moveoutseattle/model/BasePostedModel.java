/*
 * Contract for models that reset themselves, render JSON at short, normal or full detail, and
 * refill from JSON.
 */
package com.norlenix.moveoutseattle.model;

import com.google.gson.JsonElement;

public abstract class BasePostedModel {
    abstract public void clear();

    abstract public JsonElement getJsonShort();

    abstract public JsonElement getJsonNormal();

    abstract public JsonElement getJsonFull();

    abstract public void setDataFromJson(JsonElement json);
}
