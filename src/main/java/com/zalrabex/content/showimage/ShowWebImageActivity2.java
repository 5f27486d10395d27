/*
 * Shows a full-screen pager of web images from the string array in the launching intent, starting
 * at the intent's selection index. onResume rebuilds the adapter each time and jumps to the stored
 * selection. The former and next buttons move one page from the pager's current item and update
 * selection, or show a toast instead at either end. Close finishes the activity, and share only
 * warns when the user is not logged in.
 */
package com.zalrabex.content.showimage;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.util.constants.GlobalCache;

/**
 * 显示Web上的图片，如网络摘藏图片， 前一个图片，后一个图片，关闭，分享 支持用户左右滑动
 * 
 */
public class ShowWebImageActivity2 extends BaseActivity implements
		View.OnClickListener {

	private String imagePath = null;
	private static final int ALBUM_COUNT = 100;
	private ViewPager mViewPager;
	private ShowWebImageAdapter mViewPagerAdapter;
	private int selection;
	private String[] images;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_webimage);
		selection = getIntent().getIntExtra("selection", -1);
		images = getIntent().getStringArrayExtra("images");
		imagePath = images[selection];

		findViewById(R.id.showimage_close).setOnClickListener(this);
		findViewById(R.id.showimage_former).setOnClickListener(this);
		findViewById(R.id.showimage_next).setOnClickListener(this);
		findViewById(R.id.showimage_share).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// setupViews runs before super.onResume, so each resume installs a fresh adapter and jumps
		// without animation to selection, which swiping does not update.
		setupViews();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void setupViews() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPagerAdapter = new ShowWebImageAdapter(this, images);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setCurrentItem(selection, false);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.showimage_close: {
			closeMe();
			break;
		}

		case R.id.showimage_former: {
			// Reads the pager's current item rather than selection, so a page reached by swiping
			// is the starting point.
			selection = mViewPager.getCurrentItem();
			selection--;
			// Example: on page 0, selection becomes -1, is clamped to 0, and only the to-head
			// toast appears without moving.
			if (selection < 0){
				selection = 0;
				Toast.makeText(this, R.string.showimage_to_head, Toast.LENGTH_SHORT).show();
				break;
			}
			mViewPager.setCurrentItem(selection, true);
			break;
		}

		case R.id.showimage_next: {
			selection = mViewPager.getCurrentItem();
			selection++;
			// Example: with 5 images on page 4, selection 5 is clamped to 4 and the to-end toast
			// shows.
			if (selection >= images.length){
				selection = images.length - 1;
				Toast.makeText(this, R.string.showimage_to_end, Toast.LENGTH_SHORT).show();
				break;
			}
			mViewPager.setCurrentItem(selection, true);
			break;
		}

		case R.id.showimage_share: {
			// 判断是否已登录
			if (!GlobalCache.isLogin) {
				Toast.makeText(this, R.string.not_login_not_use,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

		default:
			break;
		}

	}

	private void closeMe() {
		finish();
	}

}
