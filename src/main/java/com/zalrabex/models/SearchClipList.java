/*
 * Parses a search reply into a list of Clip objects, one per element of "Items", and keeps the
 * reply's "Error" text. Each element is converted by Json2ObjectUtil.getClipFromJson, and JSON
 * errors surface as ZalraBexParseException instead of being swallowed.
 */
package com.zalrabex.models;

import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.util.Json2ObjectUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchClipList implements Serializable {

    private static final long serialVersionUID = 8340140788043903886L;

    public int count;

    public String error;

    public List<Clip> searchClipListItems;

    public SearchClipList(String messageJson) throws ZalraBexParseException {
        parseJson(messageJson);
    }

    /**
     * Gives an empty list and count 0; error stays null.
     */
    public SearchClipList() {
        searchClipListItems = new ArrayList<Clip>();
    }

    /**
     * "Error" and "Items" must both exist, otherwise ZalraBexParseException is thrown. Items are
     * read even when Error is non-empty, and count is not assigned here.
     */
    private void parseJson(String messageJson) throws ZalraBexParseException {
        searchClipListItems = new ArrayList<Clip>();
        try {
            JSONObject json = new JSONObject(messageJson);
            error = json.getString("Error");
            JSONArray jsonArray = json.getJSONArray("Items");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject oj = jsonArray.getJSONObject(i);
                // getClipFromJson is given the element serialized back to text, so the clip's
                // fields depend entirely on that helper.
                Clip clip = Json2ObjectUtil.getClipFromJson(oj.toString());
                searchClipListItems.add(clip);
            }
        } catch (JSONException e) {
            throw new ZalraBexParseException(e);
        }
    }

}
