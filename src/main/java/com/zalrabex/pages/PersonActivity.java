/*
 * Shows the current user's clips and albums as two tabs in a ViewPager with a TabPageIndicator.
 * onCreate fills the tab titles, reads the login flag through UserInfoClass into
 * GlobalCache.isLogin and asks the user to log in if the flag is false. onResume re-reads that
 * flag and shows or hides askLoginView. When the dialog's confirm button has set login, onResume
 * rebuilds the adapter once after the user returns from SettingsActivity. Back opens ExitActivity
 * instead of closing, and a selected collection opens CollectClipsActivity.
 */
package com.zalrabex.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TitleProvider;
import com.zalrabex.android.R;
import com.zalrabex.home.ExitActivity;
import com.zalrabex.models.CollectBean;
import com.zalrabex.settings.SettingsActivity;
import com.zalrabex.util.CustomToast;
import com.zalrabex.util.UserInfoClass;
import com.zalrabex.util.constants.GlobalCache;

public class PersonActivity extends BaseUserInfoActivity implements com.zalrabex.pages.CollectlistFregment.onCollectSelectedListner{

	public static final String USERINFO_ID = "userInfo_id";
	public static final String USERINFO_NAME = "userInfo_name";
	public static final String USERINFO_PORTRAIT = "userInfo_portrait";
	/**
	 * Static, so it holds the USERINFO_ID extra of the most recently created instance and is
	 * readable from anywhere as PersonActivity.userId.
	 */
	public static String userId;
	/**
	 * Shared by all instances. Both titles must be filled before the indicator asks for them,
	 * because getTitle upper-cases them and would fail on a null.
	 */
	private static String[] CONTENT = new String[2];
	private CustomToast mProgressToast;
	public View askLoginView=null;

	private boolean currentIfLoggedIn=false; //当前是否已登录
	/**
	 * Set by the dialog's confirm button, then cleared by the next onResume that finds the user
	 * logged in, so the rebuild happens only once.
	 */
	public boolean login=false; //跳转去登录后，返回时需要刷新界面
	
	@Override
	public void flingRight() {
		// Only reads the current page and discards it, so a fling changes no page here.
		mPager.getCurrentItem();
	}
	@Override
	public void flingLeft() {
		mPager.getCurrentItem();
	}
	@Override
	protected void onResume(){
		super.onResume();
		currentIfLoggedIn=UserInfoClass.getUserLoginInfo(this).getBoolean("logged_in");
		GlobalCache.isLogin =currentIfLoggedIn;
		askLoginView=findViewById(R.id.ask_loginView);
		if(!GlobalCache.isLogin){
			askLoginView.setVisibility(View.VISIBLE);
		}else {
			askLoginView.setVisibility(View.GONE);
			if (login) {
				login=false;
				// A new adapter makes the pager request its pages again. getItem still returns the
				// cached fragment fields, which are created anew only while null.
				mAdapter=new JianKeUserInfoAdapter2(getSupportFragmentManager());
	    		mPager.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		}
		// Reports an analytics event to MobclickAgent on every resume.
		MobclickAgent.onEvent(this, "0008"); 
	}
	class JianKeUserInfoAdapter2 extends UserInfoFragmentAdapter implements TitleProvider{
		public JianKeUserInfoAdapter2(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		@Override
		public Fragment getItem(int position) {
			// Each page's fragment is created on first request and cached in the activity's
			// fields. getCount is 2, so only positions 0 (clips) and 1 (albums) are requested.
			switch (position) {
			case 0:
				if(cliplistFregment == null){
					cliplistFregment = MyClipFrament.newInstance();
				}
				return cliplistFregment;
			case 1:
				if(albumlistFregment == null){
					albumlistFregment = AlbumlistFregment.newInstance("2");  //我的专辑
				}
				return albumlistFregment;
			default:
				return null;
			}

		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public String getTitle(int position) {
			// The modulo keeps any position inside the two-entry title array.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

	}

	private MyClipFrament cliplistFregment = null; 
	private AlbumlistFregment albumlistFregment = null; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personactivity);
		// These must be set before the adapter and indicator are attached below.
		CONTENT[1]= getString(R.string.person_myalbum);  //专辑
		CONTENT[0]= getString(R.string.person_myclip);
		userId = getIntent().getStringExtra(USERINFO_ID);
		currentIfLoggedIn=UserInfoClass.getUserLoginInfo(this).getBoolean("logged_in");
		GlobalCache.isLogin =currentIfLoggedIn;
		askLoginView=findViewById(R.id.ask_loginView);
		if(!GlobalCache.isLogin){
			// Only the dialog is shown here; askLoginView gets its visibility in onResume, which
			// runs after onCreate.
			showUnscribeAlbumAlertDialog();
		}
		mAdapter = new JianKeUserInfoAdapter2(getSupportFragmentManager());
		mPager = (ViewPager)findViewById(R.id.person_pager);
		// With only two pages, a limit of 3 keeps both fragments alive while switching tabs.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mAdapter);

		mIndicator = (TabPageIndicator)findViewById(R.id.person_indicator);
		mIndicator.setViewPager(mPager);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a progress toast still on screen, including the static one held by UserFragment,
		// so neither outlives the activity.
		if(UserFragment.progressToast!=null && UserFragment.progressToast.isShown()){
			UserFragment.progressToast.cancel();
		}
		if(mProgressToast!=null && mProgressToast.isShown()){
			mProgressToast.cancel();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens ExitActivity, which decides whether the app closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(PersonActivity.this, ExitActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showUnscribeAlbumAlertDialog(){
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.ask_user_to_login))
		.setPositiveButton(getResources().getString(R.string.sure),onSubscribeButtonClicked).setNegativeButton(getResources().getString(R.string.cancel), onSubscribeButtonClicked)
		.show();
	}
	/**
	 * One listener serves both buttons; the which argument tells them apart.
	 */
	DialogInterface.OnClickListener onSubscribeButtonClicked=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent intent = new Intent(PersonActivity.this, SettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Set before leaving, so the onResume that follows the return from settings
				// rebuilds the tabs.
				login=true;
				startActivity(intent);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};
	@Override
	public void onCollectSelect(CollectBean collect) {
		
		//去查看收藏的内容
		Intent intent = new Intent();
		intent.setClass(PersonActivity.this, CollectClipsActivity.class);
		intent.putExtra("collectname", collect.getCollect_name());
		intent.putExtra("collectid", collect.getId());
		startActivity(intent);
		
	}
	

}
