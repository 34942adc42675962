/*
 * Parses the text collected by StringSuccess with Gson and hands the tree to onJson; a parse
 * failure is only logged, and onJson is then not called.
 */
package com.tools.http;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public abstract class JsonSuccess extends StringSuccess{
    private static final String TAG = "JsonSuccess";
    @Override
    public void onString(String string) {
        try{
            JsonParser parser=new JsonParser();
            JsonElement element=parser.parse(string);
            onJson(element);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }


    }
    public abstract void onJson(JsonElement element);
}
