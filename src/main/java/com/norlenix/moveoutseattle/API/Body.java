/*
 * Builds the JSON envelope for API requests and unpacks the replies. A Body starts with an empty
 * public section and a private section that already holds the full session context. Callers add
 * fields with the two setters and send getRequestJson(). They then pass the server's reply to
 * parseResponse, which throws on failure, stores any returned session context, and merges the
 * remaining private and public fields into one object.
 */
package com.norlenix.moveoutseattle.API;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.model.APIError;
import com.norlenix.moveoutseattle.model.SessionContext;

import java.util.Map;

public class Body {

    Context mContext;

    /**
     * The context is kept because parseResponse needs it to save an updated session context.
     */
    public Body(Context context) {
        mContext = context;

        dataPublic = new JsonObject();
        dataPrivate = new JsonObject();
        // Every request carries the session state under the private key "context", taken when the
        // Body is built; a later setDataPrivate("context", ...) replaces it.
        dataPrivate.add("context", SessionContext.getInstance().getJsonFull());
    }

    final JsonObject dataPublic;
    final JsonObject dataPrivate;

    public void setDataPublic(String key, JsonElement value) {
        dataPublic.add(key, value);
    }

    public void setDataPrivate(String key, JsonElement value) {
        dataPrivate.add(key, value);
    }

    /**
     * Wraps the two sections under the keys "dataPublic" and "dataPrivate"; it can be called more
     * than once and reflects fields added so far.
     */
    public JsonObject getRequestJson() {
        JsonObject requestObj = new JsonObject();
        requestObj.add("dataPublic", dataPublic);
        requestObj.add("dataPrivate", dataPrivate);
        return requestObj;
    }

    /**
     * Throws a plain Exception when "success" is missing or false without an "error" object, and
     * an APIError with the server's code and message when "error" is present.
     */
    public JsonObject parseResponse(JsonObject response) throws Exception, APIError {
        if (!response.has("success")) {
            throw new Exception("Invalid response. no success property");
        }
        if (!response.get("success").getAsBoolean()) {
            if (response.has("error")) {
                JsonObject errorObj = response.get("error").getAsJsonObject();
                throw new APIError(errorObj.get("code").getAsInt(), errorObj.get("message").getAsString());
            }
            throw new Exception("No success");
        }

        JsonObject result = new JsonObject();

        // A section that is missing or is not a JSON object is skipped, so a successful reply with
        // no data yields an empty object.
        if (response.has("dataPrivate")&&response.get("dataPrivate").isJsonObject()) {
            JsonObject responsePrivate = response.get("dataPrivate").getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : responsePrivate.entrySet()) {

                // The "context" entry updates and persists the singleton session instead of
                // reaching the caller.
                if (entry.getKey().equals("context")) {
                    SessionContext.getInstance().setDataFromJson(entry.getValue().getAsJsonObject());
                    SessionContext.getInstance().save(mContext);
                } else{
                    result.add(entry.getKey(), entry.getValue());
                }
            }
        }

        // Public fields are merged after private ones, so on a duplicate key the public value
        // replaces the private one.
        if (response.has("dataPublic")&&response.get("dataPublic").isJsonObject()) {
            JsonObject responsePublic = response.get("dataPublic").getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : responsePublic.entrySet()) {
                result.add(entry.getKey(), entry.getValue());
            }
        }

        return result;
    }
}
