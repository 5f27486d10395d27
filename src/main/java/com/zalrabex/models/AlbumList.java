/*
 * Parses a board list response into a list of Album objects, using one of two JSON layouts chosen
 * by which constructor is called. The string-only constructor reads a flat Data or Boards array
 * and keeps any ContinueId in continued. The constructor with a flag reads a Public array and then
 * a Private array under a Data object; it ignores the flag's value. Both constructors print parse
 * failures and swallow them, so the list keeps whatever albums were added before the error.
 */
package com.zalrabex.models;

import com.zalrabex.exception.ZalraBexParseException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumList extends ArrayList<Album>{
	private static final long serialVersionUID = -4846600853468148174L;
	public String continued;
	
	public AlbumList(String messageJson){
		try {
			parseJson(messageJson);
		} catch (ZalraBexParseException e) {
			e.printStackTrace();
		}
	}
	
	public AlbumList(String messageJson,boolean flag){
		try {
			parseJson2(messageJson);
		} catch (ZalraBexParseException e) {
			e.printStackTrace();
		}
		
	}
	
	public AlbumList(){
		
	}

	   void parseJson2(String jsonStr) throws ZalraBexParseException {
			try {
				JSONObject jo = new JSONObject(jsonStr);
				JSONObject jTemp = jo.getJSONObject("Data");
				JSONArray albumJa = jTemp.getJSONArray("Public");

				int length = albumJa.length();
				
				for(int i=0; i<length; ++i){
					JSONObject oj = albumJa.getJSONObject(i);
					Album album = new Album();
					album.bguid = oj.getString("Id");
					album.name = oj.getString("board_name");
					album.image_url = oj.getString("portrait_url");
					album.linkurl = "";
					album.category_id = -1;
					// These keys (Id, board_name, portrait_url, IsPrivate) differ from the ones
					// Album's own parser reads. Only these fields plus owner_id are filled.
					if(oj.has("IsPrivate")){
						album.category_name = oj.getString("IsPrivate");
					}else{
						album.category_name = "";
					}
					album.owner_id = oj.getString("owner_id");


					
					add(album);
				}

				// Private boards are appended after all public ones, so public boards come first
				// in the list.
				albumJa = jTemp.getJSONArray("Private");

				length = albumJa.length();
				
				for(int i=0; i<length; ++i){
					JSONObject oj = albumJa.getJSONObject(i);
					Album album = new Album();
					album.bguid = oj.getString("Id");
					album.name = oj.getString("board_name");
					album.image_url = oj.getString("portrait_url");
					album.linkurl = "";
					album.category_id = -1;
					if(oj.has("IsPrivate")){
						album.category_name = oj.getString("IsPrivate");
					}else{
						album.category_name = "";
					}
					album.owner_id = oj.getString("owner_id");
					
					add(album);
				}
			} catch (JSONException e) {
				throw new ZalraBexParseException(e);
			}
		}
	
	void parseJson(String jsonStr) throws ZalraBexParseException {
		try {
			JSONObject jo = new JSONObject(jsonStr);
			
			// continued stays null when the response carries no ContinueId.
			if(jo.has("ContinueId")){
				continued = jo.getString("ContinueId");
			}
			JSONArray albumJa = null;
			// Data takes priority over Boards when both exist. If neither exists, getJSONArray
			// throws and the list stays empty.
			if(jo.has("Data")){
				albumJa = jo.getJSONArray("Data");
			}else{
				albumJa = jo.getJSONArray("Boards");
			}

			int length = albumJa.length();
			for(int i=0; i<length; i++){
				JSONObject oj = albumJa.getJSONObject(i);
				Album album = new Album(oj);
				
				add(album);

			}
		} catch (JSONException e) {
			throw new ZalraBexParseException(e);
		}
	}


}
