/*
 * Thin Gson wrappers that turn JSON strings into model objects, one at a time or a whole
 * collection into a list. Each call builds a new Gson instance, and no state is shared between
 * calls. serializeNulls affects only output, so it does not change how these methods parse. A
 * JsonSyntaxException from malformed input is not caught and reaches the caller.
 */
package com.zalrabex.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalrabex.models.BoardInfo;
import com.zalrabex.models.Clip;
import com.zalrabex.models.Review;
import com.zalrabex.models.SimilarClip;
import com.zalrabex.models.SiteNameUidPair;
import com.zalrabex.models.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Json2ObjectUtil {
	public static final String TAG = Json2ObjectUtil.class.getSimpleName();

	public static SiteNameUidPair getSiteNameUidPairFromJson(String json){
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(json, SiteNameUidPair.class);
	}
	
	public static UserInfo getUserInfoFromJson(String json){
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(json, UserInfo.class);
	}
	
	public static BoardInfo getBoardInfoFromJson(String json){
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(json, BoardInfo.class);
	}
	
	public static Review getReviewFromJson(String json){
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(json, Review.class);
	}
	
	/**
	 * The list keeps the collection's iteration order; a null collection throws, and an empty one
	 * gives an empty list.
	 */
	public static List<Review> getReviewFromJson(Collection<String> jsonArray){
		Gson gson = new GsonBuilder().serializeNulls().create();
        List<Review> collection = new ArrayList<Review>();
        for(String jsonElement : jsonArray){
	        	// Gson returns null for a null element string, so such an element becomes a null
	        	// entry rather than being skipped.
	        	collection.add(gson.fromJson(jsonElement, Review.class));
	    }
        return collection;
	}
	
	public static Clip getClipFromJson(String json){
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(json, Clip.class);
	}
	
	public static SimilarClip getSimilarClipFromJson(String json){
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(json, SimilarClip.class);
	}
	
	public static List<Clip> getClipFromJson(Collection<String> jsonArray){
		Gson gson = new GsonBuilder().serializeNulls().create();
    	List<Clip> collection = new ArrayList<Clip>();
        // Unlike the other list overloads, a null collection here yields an empty list instead of
        // throwing.
        if(jsonArray!=null){
        	for(String jsonElement : jsonArray){
	        	
	        	collection.add(gson.fromJson(jsonElement, Clip.class));
	        }
        	return collection;
        }
        return collection;
	}

	public static List<SimilarClip> getSimilarClipFromJson(Collection<String> jsonArray){
		Gson gson = new GsonBuilder().serializeNulls().create();
        List<SimilarClip> collection = new ArrayList<SimilarClip>();
        for(String jsonElement : jsonArray){
	        	collection.add(gson.fromJson(jsonElement, SimilarClip.class));
	    }
        return collection;
	}
}
