/*
 * Parses a JSON page of messages into a count, a continuation id and a list of MessageListItem,
 * one per element of "Msgs". The "Error" key is required, and only an empty value lets the rest be
 * read; items keep the reply's order. A JSONException is only printed, so callers see whatever was
 * filled before it.
 */
package com.zalrabex.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageList implements Serializable {

    private static final long serialVersionUID = -2308458206324619343L;

    public String ContinueId;

    public int count;

    public String error;

    public List<MessageListItem> messageList;

    public MessageList(String messageJson) {
        parseJson(messageJson);
    }

    /**
     * Gives an empty list so it can be added to without a null check.
     */
    public MessageList() {
        messageList = new ArrayList<MessageListItem>();
    }

    private void parseJson(String messageJson) {
        messageList = new ArrayList<MessageListItem>();
        try {
            JSONObject json = new JSONObject(messageJson);
            error = json.getString("Error");
            if (TextUtils.isEmpty(error)) {
                this.count = Integer.parseInt(json.getString("count"));
                this.ContinueId = json.getString("ContinueId");
                JSONArray jsonArray = json.getJSONArray("Msgs");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject oj = jsonArray.getJSONObject(i);
                    MessageListItem message = new MessageListItem(oj);
                    messageList.add(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
