/*
 * Holds a picture clip's id, title and image URL, read from the keys ClipID, ClipTitle and
 * ImageURL; a missing key leaves that field and any later one null without error.
 */
package com.zalrabex.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PicClip implements Serializable {

    private static final long serialVersionUID = -1268800322855948096L;

    public String clipId;
    
    public String title;
    
    public String imageUrl;
    
    public PicClip(JSONObject jo) {
        parseItem(jo);
    }

    public PicClip() {

    }
    
    private void parseItem(JSONObject jo) {
        try {
            this.clipId = jo.getString("ClipID");
            this.title = jo.getString("ClipTitle");
            this.imageUrl = jo.getString("ImageURL");
        } catch (JSONException e) {
            
        }
    }
}
