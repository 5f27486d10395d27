/*
 * Holds one clip as public String fields plus two int rights and a read flag, with getters and
 * setters over the same fields. Clips sort by Id through compareTo. They are Serializable, so they
 * can be stored or passed whole. CollectClipList obtains them from JSON through Json2ObjectUtil.
 */
package com.zalrabex.models;

import java.io.Serializable;

public class Clip implements Comparable<Clip>, Serializable {
	/**
	 * Keep this value fixed: Java serialization rejects stored Clips whose recorded
	 * serialVersionUID differs.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Static but not final, so these shared strings can be reassigned from anywhere.
	 */
	public static String ALBUM_CLIP = "album_clip";
	public static String SUBSCRIBE_CLIP = "subscribe_clip";

	public String thumbnail;

	public String title;

	public String Id;

	public String clipurl;

	public String ContentBrief;

	public String ContentTitle;

	public String type;

	/**
	 * width, height and the other size fields are kept as text; callers must parse them before
	 * doing any arithmetic.
	 */
	public String width;

	public String height;

	public String CTime;

	public String clipType;
	

	// 下面是Senders
	public String uname;
	public String uimage;
	public String uguid;

	public String bGuid;
	public String IsPinned;

	public String smallTitlePic;
	public String smallTPHeight;
	public String smallTPWidth;
	public String TitlePic;

	// Removemode
	public int removeRight;

	// TagRight
	public int tagRight;


	public String firstBoardName;
	public String lastBoardName;

	/**
	 * firstBoardId and lastBoardId have no accessors, unlike the matching board names, so they are
	 * reached only through the fields.
	 */
	public String firstBoardId;
	public String lastBoardId;

	public String hasUT;

	public String ContinueId;

	public String SenderName;
	public String SenderImage;
	public String SenderLink;
	public String SenderComment;

	public String DestRowKey;

	public String origsite;

	public String origwidth;

	public String origheight;

	public String FeedFrom;
	/**
	 * Starts false on every new clip.
	 */
	public boolean ifClipRead = false;

	@Override
	public int compareTo(Clip another) {
		// Orders by String.compareTo on Id, which is lexicographic: Id 10 sorts before 9 because
		// '1' is less than '9'. A null Id on either side throws NullPointerException.
		return Id.compareTo(another.getId());
	}

	public String getbGuid() {
		return bGuid;
	}

	public String getClipType() {
		return clipType;
	}

	public String getClipurl() {
		return clipurl;
	}

	public String getContentBrief() {
		return ContentBrief;
	}

	public String getContentTitle() {
		return ContentTitle;
	}

	/**
	 * The accessor name says ContinuedId, but it reads and writes the ContinueId field.
	 */
	public String getContinuedId() {
		return ContinueId;
	}

	public String getCTime() {
		return CTime;
	}

	public String getDestRowKey() {
		return DestRowKey;
	}

	/**
	 * getFeedForm and setFeedForm map to the FeedFrom field despite the different spelling.
	 */
	public String getFeedForm() {
		return FeedFrom;
	}

	public String getFirstBoardName() {
		return firstBoardName;
	}

	public String getHasUT() {
		return hasUT;
	}

	public String getHeight() {
		return height;
	}

	public String getId() {
		return Id;
	}

	public String getIsPinned() {
		return IsPinned;
	}

	public String getLastBoardName() {
		return lastBoardName;
	}

	public String getOrigheight() {
		return origheight;
	}

	public String getOrigsite() {
		return origsite;
	}

	public String getOrigwidth() {
		return origwidth;
	}

	public int getRemoveRight() {
		return removeRight;
	}

	public String getSenderComment() {
		return SenderComment;
	}

	public String getSenderImage() {
		return SenderImage;
	}

	public String getSenderLink() {
		return SenderLink;
	}

	public String getSenderName() {
		return SenderName;
	}

	public String getSmallTitlePic() {
		return smallTitlePic;
	}


	public String getSmallTPHeight() {
		return smallTPHeight;
	}

	public String getSmallTPWidth() {
		return smallTPWidth;
	}

	public int getTagRight() {
		return tagRight;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getTitle() {
		return title;
	}

	public String getTitlePic() {
		return TitlePic;
	}

	public String getType() {
		return type;
	}

	public String getUguid() {
		return uguid;
	}

	public String getUimage() {
		return uimage;
	}

	public String getUname() {
		return uname;
	}

	public String getWidth() {
		return width;
	}

	/**
	 * Ends with a newline, so joined results put one id per line.
	 */
	public String idToString() {
		return "Id: " + Id + "\n";
	}

	public boolean isIfClipRead() {
		return ifClipRead;
	}

	public void setbGuid(String bGuid) {
		this.bGuid = bGuid;
	}

	public void setClipType(String clipType) {
		this.clipType = clipType;
	}

	public void setClipurl(String clipurl) {
		this.clipurl = clipurl;
	}

	public void setContentBrief(String contentBrief) {
		ContentBrief = contentBrief;
	}

	public void setContentTitle(String contentTitle) {
		ContentTitle = contentTitle;
	}

	public void setContinuedId(String continuedId) {
		ContinueId = continuedId;
	}

	public void setCTime(String cTime) {
		CTime = cTime;
	}

	public void setDestRowKey(String destRowKey) {
		DestRowKey = destRowKey;
	}

	public void setFeedForm(String feedForm) {
		FeedFrom = feedForm;
	}

	public void setFirstBoardName(String firstBoardName) {
		this.firstBoardName = firstBoardName;
	}

	public void setHasUT(String hasUT) {
		this.hasUT = hasUT;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setIfClipRead(boolean ifClipRead) {
		this.ifClipRead = ifClipRead;
	}

	public void setIsPinned(String isPinned) {
		IsPinned = isPinned;
	}

	public void setLastBoardName(String lastBoardName) {
		this.lastBoardName = lastBoardName;
	}

	public void setOrigheight(String origheight) {
		this.origheight = origheight;
	}

	public void setOrigsite(String origsite) {
		this.origsite = origsite;
	}

	public void setOrigwidth(String origwidth) {
		this.origwidth = origwidth;
	}

	public void setRemoveRight(int removeRight) {
		this.removeRight = removeRight;
	}

	public void setSenderComment(String senderComment) {
		SenderComment = senderComment;
	}

	public void setSenderImage(String senderImage) {
		SenderImage = senderImage;
	}

	public void setSenderLink(String senderLink) {
		SenderLink = senderLink;
	}

	public void setSenderName(String senderName) {
		SenderName = senderName;
	}



	public void setSmallTitlePic(String smallTitlePic) {
		this.smallTitlePic = smallTitlePic;
	}

	public void setSmallTPHeight(String smallTPHeight) {
		this.smallTPHeight = smallTPHeight;
	}

	public void setSmallTPWidth(String smallTPWidth) {
		this.smallTPWidth = smallTPWidth;
	}

	public void setTagRight(int tagRight) {
		this.tagRight = tagRight;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitlePic(String titlePic) {
		TitlePic = titlePic;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUguid(String uguid) {
		this.uguid = uguid;
	}

	public void setUimage(String uimage) {
		this.uimage = uimage;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	@Override
	public String toString() {
		// Shows only title and TitlePic; Id is not included, so use idToString to log the id.
		return "Clip =" + this.getTitle() + " TitlePic=" + TitlePic;
	}

}
