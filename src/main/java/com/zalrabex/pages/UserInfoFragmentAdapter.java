package com.zalrabex.pages;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Base of the tab pagers on the user info and message screens.
 */
public abstract class UserInfoFragmentAdapter extends FragmentPagerAdapter {

	public UserInfoFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
}
