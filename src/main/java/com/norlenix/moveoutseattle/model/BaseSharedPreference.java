/*
 * Persists a model as a JSON string in the calling Activity's private preferences under the key
 * given to the constructor. save stores the full JSON level and read parses that string back
 * through setDataFromJson, so a subclass's reader must accept what its getJsonFull writes.
 */
package com.norlenix.moveoutseattle.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public abstract class BaseSharedPreference extends BasePostedModel {
    private String mPreferenceName;

    protected BaseSharedPreference(String name) {
        mPreferenceName = name;
    }

    /**
     * The context must be an Activity because of the cast; returns false and leaves the object
     * unchanged when nothing is stored under the key.
     */
    protected boolean read(Context context) {
        Log.i("TAG", "BaseSharedPreference: read --" + mPreferenceName);
        SharedPreferences sharedPref =  ((Activity) context).getPreferences(Context.MODE_PRIVATE);
        String stringResponse = sharedPref.getString(mPreferenceName, null);
        if (stringResponse != null) {
            Log.i("TAG", "BaseSharedPreference: read --json: " + stringResponse);
            JsonElement jsonData = new JsonParser().parse(stringResponse);
            setDataFromJson(jsonData);
            return true;
        }
        return false;
    }

    /**
     * apply() writes in the background, so true is returned without knowing whether the write
     * finished.
     */
    public boolean save(Context context) {
        Log.i("TAG", "BaseSharedPreference: save --" + mPreferenceName);
        SharedPreferences sharedPref = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String stringResponse = getJsonFull().toString();
        editor.putString(mPreferenceName, stringResponse);
        editor.apply();
        return true;
    }
}
