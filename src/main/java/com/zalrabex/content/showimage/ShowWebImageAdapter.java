/*
 * Pages a ViewPager through an array of image addresses, one ShowWebViewItemView per entry, built
 * when the pager asks for a page and recycled when it drops it.
 */
package com.zalrabex.content.showimage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ShowWebViewItemView page per image URL.
 */
public class ShowWebImageAdapter extends PagerAdapter {

	private Context mContext;
	private String[] mImages;

	public ShowWebImageAdapter(Context context, String[] images) {
		mContext = context;
		mImages = images;
	}

	@Override
	public int getCount() {
		// A null array gives an empty pager instead of a crash.
		return mImages == null ? 0 : mImages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ShowWebViewItemView itemView = new ShowWebViewItemView(mContext);
		itemView.setData(mImages[position]);
		container.addView(itemView);
		// The view itself is the page key, which is why isViewFromObject compares by identity.
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ShowWebViewItemView itemView = (ShowWebViewItemView) object;
		itemView.recycle();
		container.removeView(itemView);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
