/*
 * Keeps the single shared session state: app id, client version, app token and optional user id
 * and token, saved and loaded as one JSON object. The JSON levels nest: the short form has app id
 * and client version, the normal form adds the app token, and the full form adds the user fields.
 * On load, a missing or empty app id or client version makes clear run, which refills those two
 * and drops the user fields. The app token is kept by clear.
 */
package com.norlenix.moveoutseattle.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

public class SessionContext extends BaseSharedPreference
{
    private static SessionContext  mInstance = null;

    private Long mUserId;

    private String  mUserToken;
    private String  mAppId;
    private String  mAppToken;
    private String  mClientVersion;

    public static void setUp (Context context)
    {
        getInstance().read (context);
    }
    
    public static SessionContext getInstance ()
    {
        if (mInstance == null)
        {
            mInstance = new SessionContext ();
        }
        return mInstance;
    }
    
    private SessionContext ()
    {
	    super ("SessionContext");
        clear ();
    }
    
    public boolean hasAppToken ()
    {
        return mAppToken != null && !mAppToken.isEmpty();
    }
    
    public boolean hasUserToken ()
    {
        // A user counts as logged in only with an id of 1 or more and a non-empty token, so a
        // stored id of 0 gives false.
        return mUserId != null && mUserId >= 1 && mUserToken != null && !mUserToken.isEmpty();
    }

    /**
     * Unboxes the stored id, so call it only when hasUserToken is true.
     */
    public long getUserId ()
    {
        return mUserId;
    }

    public String getUserToken ()
    {
        return mUserToken;
    }

    public String getAppId() { return mAppId; }

    public String getAppToken() { return mAppToken; }

    public String getClientVersion() { return mClientVersion; }

    @Override
    public void setDataFromJson (JsonElement je)
    {
        // Each of the five keys is expected in the object; a JSON null value loads as a Java null
        // field.
        JsonObject jo = (JsonObject) je;

        if (jo.get ("appId").isJsonNull ())
        {
            mAppId = null;
        }
        else
        {
            mAppId = jo.get ("appId").getAsString ();
        }

        if (jo.get ("clientVersion").isJsonNull ())
        {
            mClientVersion = null;
        }
        else
        {
            mClientVersion = jo.get ("clientVersion").getAsString ();
        }

        if (jo.get ("appToken").isJsonNull ())
        {
            mAppToken = null;
        }
        else
        {
            mAppToken = jo.get ("appToken").getAsString ();
        }

        if (jo.get ("userId").isJsonNull ())
        {
            mUserId = null;
        }
        else
        {
            mUserId = jo.get ("userId").getAsLong ();
        }

        if (jo.get ("userToken").isJsonNull ())
        {
            mUserToken = null;
        }
        else
        {
            mUserToken = jo.get ("userToken").getAsString ();
        }

        // Checked after all fields are set, so clear can refill app id and client version; this
        // also drops the loaded user id and token.
        if (mAppId == null || mAppId.isEmpty() || mClientVersion == null || mClientVersion.isEmpty())
        {
            Log.e ("TAG", "!!!=========== SessionContext is invalid ===============!!!");
            clear ();
        }
    }

    @Override
    public JsonObject getJsonShort ()
    {
        JsonObject jo = new JsonObject ();

        if (mAppId == null)
        {
            // Gson stores a null value as JSON null, so the key is still written and
            // setDataFromJson reads it back as null.
            jo.add ("appId", null);
        }
        else
        {
            jo.addProperty ("appId", mAppId);
        }

        if (mClientVersion == null)
        {
            jo.add ("clientVersion", null);
        }
        else
        {
            jo.addProperty ("clientVersion", mClientVersion);
        }

        return jo;
    }

    @Override
    public JsonObject getJsonNormal ()
    {
        // Builds on the short form, so the normal form holds the app id, client version and app
        // token.
        JsonObject jo = getJsonShort ();

        if (mAppToken == null)
        {
            jo.add ("appToken", null);
        }
        else
        {
            jo.addProperty ("appToken", mAppToken);
        }

        return jo;
    }

    @Override
    public JsonObject getJsonFull ()
    {
        // Builds on the normal form, so the full form holds all five fields.
        JsonObject jo = getJsonNormal ();

        if (mUserId == null)
        {
            jo.add ("userId", null);
        }
        else
        {
            jo.addProperty ("userId", mUserId);
        }

        if (mUserToken == null)
        {
            jo.add ("userToken", null);
        }
        else
        {
            jo.addProperty ("userToken", mUserToken);
        }

        return jo;
    }

    @Override
    public void clear ()
    {
        // A random id is made only when none exists, so the app id stays the same across clears
        // once set.
        if (mAppId == null || mAppId.isEmpty()) mAppId = UUID.randomUUID ().toString ();
        // A fixed default client version is used when none is stored.
        if (mClientVersion == null || mClientVersion.isEmpty()) mClientVersion = "com.norlenix.moveoutseattle_1.1_b5_brelease";

        mUserId = null;
        mUserToken = null;

        // do not clear App Id and App Client
        // do not clear mAppToken
    }
}
