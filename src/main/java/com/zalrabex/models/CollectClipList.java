/*
 * Parses a collected-clips response: each element of the ItemsMobile array becomes a Clip through
 * Json2ObjectUtil and is appended to collectClipListItems. A missing array or bad JSON becomes a
 * ZalraBexParseException thrown from the constructor.
 */
package com.zalrabex.models;

import android.text.TextUtils;

import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.util.Json2ObjectUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectClipList implements Serializable{
	private static final long serialVersionUID = -8435012495532346457L;
	public int count;
	public String error;
	public List<Clip> collectClipListItems;
	public CollectClipList(String messageJson) throws ZalraBexParseException {
		parseJson(messageJson);
	}
	public CollectClipList() {
		collectClipListItems = new ArrayList<Clip>();
	}
	private void parseJson(String messageJson) throws ZalraBexParseException{
		collectClipListItems = new ArrayList<Clip>();
		try {
			JSONObject json = new JSONObject(messageJson);

			// error has not been assigned in a freshly constructed list, so it is null, this check
			// passes and ItemsMobile is read.
			if(TextUtils.isEmpty(error)){
				JSONArray jsonArray = json.getJSONArray("ItemsMobile");
				int length = jsonArray.length();
				for(int i=0; i<length; i++){
					JSONObject oj = jsonArray.getJSONObject(i);
					Clip clip = Json2ObjectUtil.getClipFromJson(oj.toString());
					collectClipListItems.add(clip);
				}
			}
		} catch (JSONException e) {
			throw new ZalraBexParseException(e); 
		}
	}
}
