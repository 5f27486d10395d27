/*
 * Abstract BaseActivity that holds a ViewPager, its PageIndicator and a UserInfoFragmentAdapter
 * for subclasses to wire up.
 */
package com.zalrabex.pages;

import android.support.v4.view.ViewPager;

import com.viewpagerindicator.PageIndicator;
import com.zalrabex.application.BaseActivity;

public abstract class BaseUserInfoActivity extends BaseActivity{
	protected ViewPager mPager;
	protected PageIndicator mIndicator;
	protected UserInfoFragmentAdapter mAdapter;

}
