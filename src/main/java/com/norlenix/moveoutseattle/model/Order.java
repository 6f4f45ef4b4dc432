/*
 * Pairs a Service with a requested count and builds display text, for example "Packing (3)" when
 * the service allows several units. Each JSON level nests the service's matching short, normal or
 * full form beside the count, and null values are written as JSON nulls.
 */
package com.norlenix.moveoutseattle.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Locale;

public class Order extends BasePostedModel
{
    /**
     * Package-private fields. clear() guarantees a non-null Service, which setDataFromJson then
     * fills in place.
     */
    Service service;
    Integer count;

    /**
     * The service gets an empty description and a new empty interval list.
     */
    public Order(Long serviceId, String serviceName, Integer servicePrice, Integer serviceIsTemporal, Integer serviceIsMulticount, Integer serviceGroup, int count) {
        clear();
        service = new Service(serviceId, serviceName, servicePrice, serviceIsTemporal, serviceIsMulticount, serviceGroup);
        this.count = count;
    }

    public Order(JsonElement json) {
        clear();
        setDataFromJson(json);
    }

    public int getCount() { return count; }

    public boolean isTemporal() { return service.isTemporal(); }

    public boolean isMulticount() { return service.isMulticount(); }

    public String getServiceName() { return service.getName(); }

    public int getServiceGroup() { return service.getGroupId(); }

    /**
     * Shows the count in parentheses only for multi-count services, so a count of 3 gives "(3)";
     * otherwise it returns an empty string.
     */
    public String getServiceCount() {
        return service.isMulticount() ? String.format(Locale.getDefault(), "(%d)", count) : "";
    }

    /**
     * The name and the count text are always joined by a space, so a single-count service yields
     * its name followed by a trailing space.
     */
    public String getDescription() { return String.format("%s %s", getServiceName(), getServiceCount());}

    @Override
    public void clear() {
        if (service == null) service = new Service();
        else service.clear();
        count = null;
    }

    @Override
    public JsonElement getJsonShort() {
        JsonObject result = new JsonObject();
        if (service == null)
            result.add("service", null);
        else
            result.add("service", service.getJsonShort());
        if (count == null)
            result.add("count", null);
        else
            result.add("count", new JsonPrimitive(count));
        return result;
    }

    @Override
    public JsonElement getJsonNormal() {
        JsonObject result = new JsonObject();
        if (service == null)
            result.add("service", null);
        else
            result.add("service", service.getJsonNormal());
        if (count == null)
            result.add("count", null);
        else
            result.add("count", new JsonPrimitive(count));
        return result;
    }

    @Override
    public JsonElement getJsonFull() {
        JsonObject result = new JsonObject();
        if (service == null)
            result.add("service", null);
        else
            result.add("service", service.getJsonFull());
        if (count == null)
            result.add("count", null);
        else
            result.add("count", new JsonPrimitive(count));
        return result;
    }

    /**
     * Both the "service" and "count" keys must be present. After clear(), a JSON null leaves the
     * service in its cleared state or the count null.
     */
    @Override
    public void setDataFromJson(JsonElement json) {
        clear();
        JsonObject jsonObject = (JsonObject) json;
        if (!jsonObject.get("service").isJsonNull())
            service.setDataFromJson(jsonObject.get("service").getAsJsonObject());
        if (!jsonObject.get("count").isJsonNull())
            count = jsonObject.get("count").getAsInt();
    }
}
