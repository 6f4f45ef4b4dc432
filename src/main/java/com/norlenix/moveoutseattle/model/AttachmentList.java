package com.norlenix.moveoutseattle.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The files posted to one booking.
 */
public class AttachmentList extends BasePostedModel
{
    private List<Attachment> mAttachmentList = new ArrayList<Attachment>();

    public int size() { return mAttachmentList.size(); }

    public Attachment get(int i) { return mAttachmentList.get(i); }

    @Override
    public void clear() { mAttachmentList.clear(); }

    @Override
    public JsonArray getJsonShort()
    {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < mAttachmentList.size(); i++) jsonArray.add(mAttachmentList.get(i).getJsonShort());
        return jsonArray;
    }

    @Override
    public JsonArray getJsonNormal() { return getJsonShort(); }

    @Override
    public JsonArray getJsonFull() { return getJsonShort(); }

    /**
     * Replaces the content with the attachments of the array.
     */
    @Override
    public void setDataFromJson(JsonElement je)
    {
        clear();
        JsonArray jsonArray = (JsonArray) je;
        for (int i = 0; i < jsonArray.size(); i++) mAttachmentList.add(new Attachment(jsonArray.get(i).getAsJsonObject()));
    }
}
