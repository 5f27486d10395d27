// Stand-in for the Sina Weibo SDK 2.x com.weibo.sdk.android.Weibo (called members only).
package com.weibo.sdk.android;

public class Weibo {

	public String appKey;
	public String redirectUrl;

	public static Weibo getInstance(String appKey, String redirectUrl) {
		Weibo weibo = new Weibo();
		weibo.appKey = appKey;
		weibo.redirectUrl = redirectUrl;
		return weibo;
	}
}
