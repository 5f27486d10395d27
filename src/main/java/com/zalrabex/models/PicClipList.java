package com.zalrabex.models;

import com.zalrabex.exception.ZalraBexParseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicClipList implements Serializable {

    private static final long serialVersionUID = -8794852286788877653L;

    public List<PicClip> picClipList;

    /**
     * Empty list, never null.
     */
    public PicClipList() {
        picClipList = new ArrayList<PicClip>();
    }
    
    public PicClipList(String messageJson) throws ZalraBexParseException {
        parseJson(messageJson);
    }
    
    /**
     * The input must be a JSON array. Malformed text or a non-object element throws
     * ZalraBexParseException. Missing keys inside an element do not, because PicClip ignores them.
     */
    private void parseJson(String jsonStr) throws ZalraBexParseException {
        picClipList = new ArrayList<PicClip>();
        try {
            JSONArray jo = new JSONArray(jsonStr);
            int length = jo.length();
            for(int i = 0 ; i < length; i++) {
                JSONObject oj = jo.getJSONObject(i);
                PicClip picClip = new PicClip(oj);
                picClipList.add(picClip);
            }
        } catch (JSONException e) {
            throw new ZalraBexParseException(e);
        }
    }

}
