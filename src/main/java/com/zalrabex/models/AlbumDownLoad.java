/*
 * Tracks one album or collection download. Either constructor copies the source's id and name and
 * starts the download in the wait state at step 0, not cancelled.
 */
package com.zalrabex.models;

public class AlbumDownLoad {
	
	public static enum downLoadState{
		sucess,inprogress,failed,wait,pause
	}
	
	public String bguid;
	public String name;
	public int step;
	public  boolean  cancle;
	public downLoadState downloadState;
	
	public AlbumDownLoad(Album album){
		 downloadState = downLoadState.wait;
		 cancle = false;
		 bguid = album.bguid;
		 name = album.name;
		 step = 0;
	}
	
	public AlbumDownLoad(CollectBean collect){
		downloadState = downLoadState.wait;
		cancle = false;
		bguid = collect.getId();
		name = collect.getCollect_name();
		step = 0;
	}
	
	

}
