/*
 * Parses a JSON reply into a count, a continuation id and a list of MessageTopicListItem built
 * from "Msgs". The reply must carry an "Error" key, and the other keys are read only when its
 * value is empty. A JSONException is printed and leaves the list partly or wholly empty.
 */
package com.zalrabex.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoardTopicList {

    private static final long serialVersionUID = 6081178029045888351L;

    public String ContinueId;

    public int count;

    public String error;

    public List<MessageTopicListItem> messageTopicList;

    public MessageBoardTopicList(String messageJson) {
        parseJson(messageJson);
    }

    private void parseJson(String messageJson) {
        messageTopicList = new ArrayList<MessageTopicListItem>();
        try {
            JSONObject json = new JSONObject(messageJson);
            error = json.getString("Error");
            if (TextUtils.isEmpty(error)) {
                count = Integer.parseInt(json.getString("count"));
                ContinueId = json.getString("ContinueId");
                JSONArray jsonArray = json.getJSONArray("Msgs");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject oj = jsonArray.getJSONObject(i);
                    MessageTopicListItem message = new MessageTopicListItem(oj);
                    messageTopicList.add(message);
                }
                // Reverses the parsed items, so the last element of "Msgs" comes first.
                Collections.reverse(messageTopicList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
