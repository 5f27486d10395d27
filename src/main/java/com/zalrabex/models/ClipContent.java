/*
 * Pairs a clip id with its content text and a flag telling whether that content contains local
 * images, with accessors over the same public fields.
 */
package com.zalrabex.models;

public class ClipContent {
	public String ClipId;
	public String clipContent;
	public boolean ifContainsLocalImage;

	public boolean isIfContainsLocalImage() {
		return ifContainsLocalImage;
	}
	public void setIfContainsLocalImage(boolean ifContainsLocalImage) {
		this.ifContainsLocalImage = ifContainsLocalImage;
	}
	public ClipContent() {
	}
	public String getClipId() {
		return ClipId;
	}
	public void setClipId(String clipId) {
		ClipId = clipId;
	}
	public String getClipContent() {
		return clipContent;
	}
	public void setClipContent(String clipContent) {
		this.clipContent = clipContent;
	}
	@Override
	public String toString() {
		return "ClipContent [ClipId=" + ClipId + ", clipContent=" + clipContent
				+ ", ifContainsLocalImage=" + ifContainsLocalImage + "]";
	}
	/**
	 * Sets all three fields; the no-argument constructor leaves both strings null and the flag
	 * false.
	 */
	public ClipContent(String clipId, String clipContent,
			boolean ifContainsLocalImage) {
		super();
		ClipId = clipId;
		this.clipContent = clipContent;
		this.ifContainsLocalImage = ifContainsLocalImage;
	}
	
	
	
}
