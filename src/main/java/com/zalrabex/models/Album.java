/*
 * Holds one board's data in public fields, filled either by the plain constructors or by parsing a
 * server JSON object. The JSON path requires every key except isprivate and turns any missing or
 * mistyped key into a ZalraBexParseException. On that path linkurl is always empty and category_id
 * is always -1. Instances are Serializable, and serialVersionUID fixes the stream form of stored
 * albums.
 */
package com.zalrabex.models;

import com.zalrabex.exception.ZalraBexParseException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Album implements Comparable <Clip>,Serializable{
	
	private static final long serialVersionUID = 2L;

	public String bguid;
	public String name;
	public String linkurl;
	public String image_url;
	public String description;
	public String flollower_num;
	public String editor_num;
	public String clip_num;
	public String clip_view_count;
	public int num;
	public int category_id;
	public String category_name;
	public String follow_relationship;
	public String owner_id;
	public String owner_name;
	public String uncheckclipcount;
	public String categoryID;
	
	public static final String BGUID = "BGUID";
	public static final String CATEGORY_ID_FIELD_NAME="category_id";


	
	public Album(){
	    
	}


	/**
	 * Sets only the listed fields; the count, owner, follow and categoryID fields stay null.
	 */
	public Album(String bguid, String name, String linkurl,
			String image_url, String description, int num, int category_id,
			String category_name) {

		super();
		this.bguid = bguid;
		this.name = name;
		this.linkurl = linkurl;
		this.image_url = image_url;
		this.description = description;
		this.num = num;
		this.category_id = category_id;
		this.category_name = category_name;
	}
	
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("Album: ");
		sb.append("bguid=").append(bguid);
		sb.append(", ").append("name=").append(name);
		sb.append(", ").append("linkurl=").append(linkurl);
		sb.append(", ").append("category_id=").append(category_id);
		sb.append(", ").append("category_name=").append(category_name);
		sb.append(", ").append("follow_relationship=").append(follow_relationship);

		return sb.toString();
	}

	/**
	 * Throws ZalraBexParseException if any required key is missing or has the wrong type. The
	 * JSONException is not kept as the cause.
	 */
	public Album(JSONObject jo) throws ZalraBexParseException{
		parseItem(jo);
	}
	
	private void parseItem(JSONObject albumJo) throws ZalraBexParseException {
		try {
			bguid = albumJo.getString("BoardId");
			name = albumJo.getString("BoardName");
			image_url = albumJo.getString("BoardImage");
			linkurl = "";
			description = albumJo.getString("Description");
			// FollowerNum is read twice, as an int into num and as text into flollower_num, so a
			// non-numeric value fails the whole parse.
			num = albumJo.getInt("FollowerNum");
			category_id = -1;
			// isprivate is optional; its text goes into category_name, or an empty string when the
			// key is absent.
			if(albumJo.has("isprivate")){
				category_name = albumJo.getString("isprivate");
			}else{
				category_name = "";
			}
			
			uncheckclipcount = albumJo.getString("UncheckClipCount");
			flollower_num = albumJo.getString("FollowerNum");
			editor_num = albumJo.getString("EditorNum");
			clip_num = albumJo.getString("ClipNum");
			clip_view_count = albumJo.getString("ClipViewCount");
			follow_relationship = albumJo.getString("FollowRelationship");
			owner_id = albumJo.getString("OwnerId");
			owner_name = albumJo.getString("OwnerName");
		} catch (JSONException e) {
			throw new ZalraBexParseException();
		}
	}

	@Override
	public int compareTo(Clip o) {
		return 0;
	}

}
