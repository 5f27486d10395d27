/*
 * Turns a JSON page of message-board entries into a count, a continuation id and a list of
 * MessageBoardListItems, each built from one element of the "Msgs" array. The no-argument
 * constructor only prepares an empty list. The string constructor parses once and records any
 * JSONException text in error instead of throwing.
 */
package com.zalrabex.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoardList implements Serializable {

    private static final long serialVersionUID = -2308458206324619343L;

    public String ContinueId;

    public int count;

    public String error;

    public List<MessageBoardListItems> messageBoardListItems;

    public MessageBoardList(String messageJson) {
        parseJson(messageJson);
    }

    public MessageBoardList() {
        messageBoardListItems = new ArrayList<MessageBoardListItems>();
    }

    private void parseJson(String messageJson) {
        messageBoardListItems = new ArrayList<MessageBoardListItems>();
        try {
            JSONObject json = new JSONObject(messageJson);
            // On a newly built object error is still null here, so parsing goes ahead.
            if (TextUtils.isEmpty(error)) {
                // count arrives as a string; a non-numeric value throws NumberFormatException,
                // which this catch does not handle.
                this.count = Integer.parseInt(json.getString("count"));
                this.ContinueId = json.getString("ContinueId");
                JSONArray jsonArray = json.getJSONArray("Msgs");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject oj = jsonArray.getJSONObject(i);
                    MessageBoardListItems message = new MessageBoardListItems(oj);
                    messageBoardListItems.add(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            error = e.toString();
        }
    }

}
