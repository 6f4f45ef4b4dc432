package com.norlenix.moveoutseattle.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of posted models, written as a JSON array of its items at each level of detail.
 */
public abstract class PostedModelList<T extends BasePostedModel> extends BasePostedModel
{
    protected final List<T> mList = new ArrayList<T>();

    /**
     * Builds one item from its JSON.
     */
    protected abstract T createItem(JsonElement json);

    public int size() { return mList.size(); }

    public T get(int i) { return mList.get(i); }

    @Override
    public void clear() { mList.clear(); }

    @Override
    public JsonArray getJsonShort()
    {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < mList.size(); i++) jsonArray.add(mList.get(i).getJsonShort());
        return jsonArray;
    }

    @Override
    public JsonArray getJsonNormal()
    {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < mList.size(); i++) jsonArray.add(mList.get(i).getJsonNormal());
        return jsonArray;
    }

    @Override
    public JsonArray getJsonFull()
    {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < mList.size(); i++) jsonArray.add(mList.get(i).getJsonFull());
        return jsonArray;
    }

    /**
     * Replaces the content with the items of the array.
     */
    @Override
    public void setDataFromJson(JsonElement je)
    {
        clear();
        JsonArray jsonArray = (JsonArray) je;
        for (int i = 0; i < jsonArray.size(); i++) mList.add(createItem(jsonArray.get(i)));
    }
}
