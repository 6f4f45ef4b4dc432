/*
 * Holds a single shared list of Service entries and converts it to and from a JSON array. The
 * constructor clears the list before any use, and setUp passes a context to the inherited read on
 * that instance. The three getJson methods build a new array from the matching form of each entry,
 * in list order, and setDataFromJson empties the list and rebuilds it from an array.
 */
package com.norlenix.moveoutseattle.model;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class ServiceList extends BaseSharedPreference
{
    private static ServiceList mInstance = null;

    /**
     * Created once by clear and then reused, so a reference from getList stays valid across later
     * clears and reloads.
     */
    private List<Service> mServiceList;

    public static void setUp (Context context)
    {
        getInstance().read (context);
    }
    
    public static ServiceList getInstance ()
    {
        if (mInstance == null)
        {
            mInstance = new ServiceList ();
        }
        return mInstance;
    }
    
    private ServiceList ()
    {
	    super ("ServiceList");
        clear ();
    }

    public List<Service> getList ()
    {
        // Returns the live list itself, so changes made by the caller change the stored services.
        return mServiceList;
    }

    @Override
    public void clear ()
    {
        // Emptying the existing list keeps the same object.
        if (mServiceList != null) mServiceList.clear ();
        else mServiceList = new ArrayList<Service> ();
    }

    @Override
    public JsonArray getJsonShort ()
    {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < mServiceList.size(); i++)
        {
            jsonArray.add (mServiceList.get(i).getJsonShort());
        }
        return jsonArray;
    }

    @Override
    public JsonArray getJsonNormal ()
    {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < mServiceList.size(); i++)
        {
            jsonArray.add (mServiceList.get(i).getJsonNormal());
        }
        return jsonArray;
    }

    @Override
    public JsonArray getJsonFull ()
    {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < mServiceList.size(); i++)
        {
            jsonArray.add (mServiceList.get(i).getJsonFull());
        }
        return jsonArray;
    }

    @Override
    public void setDataFromJson (JsonElement je)
    {
        clear ();
        // A null element casts to null and leaves the list empty; any array item that is not a
        // JSON object makes getAsJsonObject throw.
        JsonArray jsonArray = (JsonArray) je;
        if (jsonArray != null)
        {
            for (int i = 0; i < jsonArray.size(); i++)
            {
                mServiceList.add (new Service (jsonArray.get (i).getAsJsonObject()));
            }
        }
    }
}
