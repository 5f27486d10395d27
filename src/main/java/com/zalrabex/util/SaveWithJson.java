/*
 * Stores values in SharedPreferences, using the tag both as the preferences file name and as the
 * key, so each tag holds exactly one value. Objects are written as Gson JSON, and getDataWithGson
 * parses them back with a Type supplied by the caller. All writes use commit, so they finish
 * before the method returns.
 */
package com.zalrabex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zalrabex.models.Clip;

import java.lang.reflect.Type;
import java.util.List;

public class SaveWithJson {

    public static final String CollectListTag = "CollectList";
    public static final String OwnListTag = "ownlist";
    public static final String MsgTag = "msgTag";
    public static final String MsgPrivateTag = "MsgPrivateTag";
    public static final String MsgSystemTag = "MsgSystemTag";

    /**
     * A null or empty list is ignored, so it cannot clear a value saved before; this overload is
     * chosen only when the argument's static type is List<Clip>.
     */
    public static void saveDataWithGson(Context context, final List<Clip> obj, String tag) {
        if (obj == null||obj.size()==0||context==null) {
            return;
        }
        SharedPreferences.Editor sharedata = context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        sharedata.putString(tag, gson.toJson(obj));
        sharedata.commit();
    }
    
    public static void saveDataWithGson(Context context, final Object obj, String tag) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor sharedata = context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // A null obj is stored as the JSON text "null", which reads back as null.
        sharedata.putString(tag, gson.toJson(obj));
        sharedata.commit();
    }
    
    public static void savaString(Context context, final String obj, String tag) {
    	 SharedPreferences.Editor sharedata = context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit();
         sharedata.putString(tag, obj);
         sharedata.commit();
    }

    /**
     * The caller casts the result; a tag never saved reads as "", which Gson turns into null.
     */
    public static <T> Object getDataWithGson(Context context, Type type, String tag) {
        SharedPreferences sharedata = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedata.getString(tag, "");
        return gson.fromJson(json, type);
    }
    
    public static String getDataWithGson(Context context, String tag) {
        SharedPreferences sharedata = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        return sharedata.getString(tag, "");
    }
}
