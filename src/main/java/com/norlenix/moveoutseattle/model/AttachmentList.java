package com.norlenix.moveoutseattle.model;

import com.google.gson.JsonElement;

/**
 * The files posted to one booking.
 */
public class AttachmentList extends PostedModelList<Attachment>
{
    @Override
    protected Attachment createItem(JsonElement json) { return new Attachment(json.getAsJsonObject()); }
}
