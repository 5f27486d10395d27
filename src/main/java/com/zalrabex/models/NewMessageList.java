package com.zalrabex.models;

import com.zalrabex.exception.ZalraBexParseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageList implements Serializable {

    private static final long serialVersionUID = 8029575393629894773L;

    public List<NewMessage> mNewMessageList;

    public NewMessageList() {
        mNewMessageList = new ArrayList<NewMessage>();
    }

    public NewMessageList(String parseString) throws ZalraBexParseException {
        mNewMessageList = new ArrayList<NewMessage>();
        parseString(parseString);
    }

    /**
     * Any JSONException, such as malformed text or a non-object element, becomes a
     * ZalraBexParseException. Missing keys inside an element do not fail here, since NewMessage
     * ignores them.
     */
    private void parseString(String jsonStr) throws ZalraBexParseException {
        try {
            JSONArray jo = new JSONArray(jsonStr);
            int length = jo.length();
            for (int i = 0; i < length; i++) {
                JSONObject oj = jo.getJSONObject(i);
                NewMessage newMessage = new NewMessage(oj);
                mNewMessageList.add(newMessage);
            }
        } catch (JSONException e) {
            throw new ZalraBexParseException(e);
        }
    }
}
