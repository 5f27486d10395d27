/*
 * Plain holder for one board's details, exposed both as public fields and through getters and
 * setters that read and write those same fields. Nothing here parses or checks values. Callers
 * fill it through the setters, the int constructor or the fields directly.
 */
package com.zalrabex.models;

public class BoardInfo {
	/**
	 * Static but not final, so any code can reassign this value, and the change is shared by all
	 * users of the class.
	 */
	public static String RECLIP = "reclip";
	/**
	 * Stored as an int rather than a boolean; the class gives its values no meaning.
	 */
	public int isEditor;
	public String BoardName;
	public String boardInfoType;
	public String BoardGuid;
	public String BoardImage;
	/**
	 * Counts here are ints, unlike Album, which keeps its follower, editor and clip counts as
	 * Strings.
	 */
	public int FollowerNum;
	public String Description;
	public int category_id;
	public int write_access;
	public String owner_id;
	public String CreaterName;
	public String CreaterPortraitUrl;
	public String RssFeed;
	public int channel_id;
	public String channel_name;
	public String FollowRelationship;
	public int ClipCount;
	public int EditorNum;
	public int getIsEditor() {
		return isEditor;
	}
	public String getBoardInfoType() {
		return boardInfoType;
	}
	public void setBoardInfoType(String boardInfoType) {
		this.boardInfoType = boardInfoType;
	}
	public void setIsEditor(int isEditor) {
		this.isEditor = isEditor;
	}
	public String getBoardName() {
		return BoardName;
	}
	/**
	 * The field name starts with a capital letter, so the lower-case parameter does not shadow it
	 * and no this. prefix is needed.
	 */
	public void setBoardName(String boardName) {
		BoardName = boardName;
	}
	public String getBoardGuid() {
		return BoardGuid;
	}
	public void setBoardGuid(String boardGuid) {
		BoardGuid = boardGuid;
	}
	public String getBoardImage() {
		return BoardImage;
	}
	public void setBoardImage(String boardImage) {
		BoardImage = boardImage;
	}
	public int getFollowerNum() {
		return FollowerNum;
	}
	public void setFollowerNum(int followerNum) {
		FollowerNum = followerNum;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public int getCategory_id() {
		return category_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public int getWrite_access() {
		return write_access;
	}
	public void setWrite_access(int write_access) {
		this.write_access = write_access;
	}
	public String getOwner_id() {
		return owner_id;
	}
	
	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}
	public String getCreaterName() {
		return CreaterName;
	}
	public void setCreaterName(String createrName) {
		CreaterName = createrName;
	}
	public String getCreaterPortraitUrl() {
		return CreaterPortraitUrl;
	}
	public void setCreaterPortraitUrl(String createrPortraitUrl) {
		CreaterPortraitUrl = createrPortraitUrl;
	}
	public String getRssFeed() {
		return RssFeed;
	}
	public void setRssFeed(String rssFeed) {
		RssFeed = rssFeed;
	}
	public int getChannel_id() {
		return channel_id;
	}
	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}
	public String getChannel_name() {
		return channel_name;
	}
	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}
	public String getFollowRelationship() {
		return FollowRelationship;
	}
	public void setFollowRelationship(String followRelationship) {
		FollowRelationship = followRelationship;
	}
	public int getClipCount() {
		return ClipCount;
	}
	public void setClipCount(int clipCount) {
		ClipCount = clipCount;
	}
	public int getEditorNum() {
		return EditorNum;
	}
	public void setEditorNum(int editorNum) {
		EditorNum = editorNum;
	}
	

	/**
	 * Prints all 18 instance fields in declaration order, leaving out the static RECLIP; null
	 * Strings print as null.
	 */
	@Override
	public String toString() {
		return "BoardInfo [isEditor=" + isEditor + ", BoardName=" + BoardName
				+ ", boardInfoType=" + boardInfoType + ", BoardGuid="
				+ BoardGuid + ", BoardImage=" + BoardImage + ", FollowerNum="
				+ FollowerNum + ", Description=" + Description
				+ ", category_id=" + category_id + ", write_access="
				+ write_access + ", owner_id=" + owner_id + ", CreaterName="
				+ CreaterName + ", CreaterPortraitUrl=" + CreaterPortraitUrl
				+ ", RssFeed=" + RssFeed + ", channel_id=" + channel_id
				+ ", channel_name=" + channel_name + ", FollowRelationship="
				+ FollowRelationship + ", ClipCount=" + ClipCount
				+ ", EditorNum=" + EditorNum + "]";
	}
	/**
	 * Sets only ClipCount; every other int is 0 and every String is null.
	 */
	public BoardInfo(int clipCount) {
		super();
		ClipCount = clipCount;
	}
	public BoardInfo() {
		
	}
	
}
