/*
 * Parses a JSON reply into a count, a continuation id and a reversed list of MessageTopicListItem,
 * one per element of "Msgs". The string constructor parses once, and the no-argument one only
 * supplies an empty list. An "Error" key is required, and a non-empty value skips the rest,
 * leaving count 0 and ContinueId null.
 */
package com.zalrabex.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTopicList implements Serializable {

    private static final long serialVersionUID = 6081178029045888351L;

    public String ContinueId;

    public int count;

    public String error;

    public List<MessageTopicListItem> messageTopicList;

    public MessageTopicList(String messageJson) {
        parseJson(messageJson);
    }

    public MessageTopicList() {
        messageTopicList = new ArrayList<MessageTopicListItem>();
    }

    private void parseJson(String messageJson) {
        messageTopicList = new ArrayList<MessageTopicListItem>();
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
                    MessageTopicListItem message = new MessageTopicListItem(oj);
                    // Items with missing keys are still added; each such item has isError set to
                    // true.
                    messageTopicList.add(message);
                }
                // After reversal, index 0 holds the last element of "Msgs".
                Collections.reverse(messageTopicList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
