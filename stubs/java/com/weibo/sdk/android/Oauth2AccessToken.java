// Stand-in for the Sina Weibo SDK 2.x com.weibo.sdk.android.Oauth2AccessToken (same token logic).
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {

	private String mAccessToken = "";
	private String mRefreshToken = "";
	private long mExpiresTime = 0;

	public Oauth2AccessToken(String token, String expiresIn) {
		mAccessToken = token;
		// expires_in is in seconds from now; "0" or none means no expiry
		if (expiresIn != null && !expiresIn.equals("0")) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken)
				&& (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
	}

	public String getToken() {
		return mAccessToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}
}
