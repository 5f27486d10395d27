/*
 * Message screen with three tabbed pages (system, comment and private messages) held in a
 * ViewPager and driven by a tab indicator. onCreate reads unread counters saved as JSON under
 * "msgTag", shows a badge for each non-zero count and resets the saved counters. Login state is
 * read into GlobalCache.isLogin in both onCreate and onResume. When the user is logged out, a
 * dialog offers the settings screen and sets the login flag, and onResume uses that flag to
 * rebuild the pager adapter on return. The "backStart" extra makes leaving the screen relaunch
 * MainActivity in mode "A".
 */
package com.zalrabex.pages.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TitleProvider;
import com.zalrabex.android.R;
import com.zalrabex.application.BaseBackActivity;
import com.zalrabex.home.MainActivity;
import com.zalrabex.models.CollectBean;
import com.zalrabex.models.MsgNum;
import com.zalrabex.pages.CollectClipsActivity;
import com.zalrabex.pages.CollectlistFregment;
import com.zalrabex.pages.UserInfoFragmentAdapter;
import com.zalrabex.settings.SettingsActivity;
import com.zalrabex.util.CustomToast;
import com.zalrabex.util.SaveWithJson;
import com.zalrabex.util.UserInfoClass;
import com.zalrabex.util.constants.GlobalCache;

public class MessageActivity extends BaseBackActivity implements CollectlistFregment.onCollectSelectedListner {

	public static final String USERINFO_ID = "userInfo_id";
	public static final String USERINFO_NAME = "userInfo_name";
	public static final String USERINFO_PORTRAIT="userInfo_portrait";
	/**
	 * Static, so it is shared by every instance; set in onCreate from the "UserGuid" preference,
	 * empty when missing.
	 */
	public static String userId;
	
	/**
	 * Tab titles are filled in onCreate before the adapter is built; the array length of 3 is the
	 * adapter's page count.
	 */
	private static String[] CONTENT = new String[3];

	protected UserInfoFragmentAdapter mAdapter;
	protected ViewPager mPager;
	protected PageIndicator mIndicator;
	private CustomToast mProgressToast;
	public View askLoginView = null;
	private boolean currentIfLoggedIn = false;

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-read on every resume, so a login made in the settings screen takes effect when the
		// user comes back.
		currentIfLoggedIn = UserInfoClass.getUserLoginInfo(this).getBoolean("logged_in");
		GlobalCache.isLogin = currentIfLoggedIn;
		
		askLoginView = this.findViewById(R.id.ask_loginView);

		if (GlobalCache.isLogin == false)
		{
			askLoginView.setVisibility(View.VISIBLE);
		}
		else
		{
			askLoginView.setVisibility(View.GONE);
			
			//登陆后刷新Fragment
			if (login)
			{
				// Set only by the dialog's positive button and cleared here, so the adapter is
				// rebuilt once after returning logged in; getItem hands back fragments cached in
				// activity fields, so the new adapter reuses the same fragment objects.
				login = false;
				mAdapter= new JianKeUserInfoAdapter2(getSupportFragmentManager());
				mPager.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}

			
		}
		// Records a fixed analytics event through MobclickAgent on every resume.
		MobclickAgent.onEvent(this, "0008");
		
	}
	
	public boolean login = false;
	
	 DialogInterface.OnClickListener onSubscribeButtonClicked = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positive opens the settings screen in a new task and marks login for onResume;
				// negative dismisses the dialog.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(MessageActivity.this, SettingsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					login = true;
					startActivity(intent);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
				default:
					break;
				}
			}
		};
	
	/**
	 * Both buttons share one listener, which tells them apart by the button constant in "which".
	 */
	public void showUnscribeAlbumAlertDialog() {
		new AlertDialog.Builder(MessageActivity.this)
				.setMessage(
						getResources().getString(R.string.ask_user_to_login))
				.setPositiveButton(getResources().getString(R.string.sure),
						onSubscribeButtonClicked)
				.setNegativeButton(getResources().getString(R.string.cancel),
						onSubscribeButtonClicked).show();
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.msgactivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityTitle("消息");
		// The titles must be set before the indicator is bound, because getTitle reads this array.
		CONTENT[2] = getString(R.string.person_collect);
		CONTENT [1] = getString(R.string.person_myalbum);
		CONTENT[0] = getString(R.string.person_myclip);
		
		SharedPreferences tagPreferences = this.getSharedPreferences("USER_LOGIN_INFO", Activity.MODE_PRIVATE);
		userId = tagPreferences.getString("UserGuid", "");
		currentIfLoggedIn = UserInfoClass.getUserLoginInfo(this).getBoolean("logged_in");
		GlobalCache.isLogin = currentIfLoggedIn;
		
		askLoginView = this.findViewById(R.id.ask_loginView);
		
		TextView systemNum = (TextView)findViewById(R.id.system_num);
		TextView privateNum = (TextView)findViewById(R.id.private_num);
		TextView commentNum = (TextView)findViewById(R.id.comment_num);
		
		// The null check below covers a missing stored value, since Gson yields null for empty
		// input.
		String json = SaveWithJson.getDataWithGson(MessageActivity.this, "msgTag");
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<MsgNum>() {

		}.getType();
		MsgNum msg = gson.fromJson(json, type);
		if (msg != null && msg.getTotleNum()>0)
		{
			// Stored counters are reset as soon as they are read, so each set of counts is shown
			// only once.
			SaveWithJson.saveDataWithGson(MessageActivity.this, new MsgNum(), "msgTag");
			// Each badge is shown only when its count is positive, e.g. comment 2, private 0 and
			// system 1 show "2", hide the private badge and show "1".
			if (msg.getComment()>0)
			{
				commentNum.setText(msg.getComment()+"");
			}
			else
			{
				commentNum.setVisibility(View.GONE);
			}
			if (msg.getPrivate()>0)
			{
				privateNum.setText(msg.getPrivate()+"");
			}
			else
			{
				privateNum.setVisibility(View.GONE);
			}
			if (msg.getSystem()>0)
			{
				systemNum.setText(msg.getSystem()+"");
			}	
			else
			{
				systemNum.setVisibility(View.GONE);
			}
		}
		else
		{
			commentNum.setVisibility(View.GONE);
			privateNum.setVisibility(View.GONE);
			systemNum.setVisibility(View.GONE);
		}
		
		// A logged-out user is prompted once at creation; onResume also shows askLoginView for
		// that user.
		if (GlobalCache.isLogin == false)
		{
			showUnscribeAlbumAlertDialog();
		}
		
		mAdapter= new JianKeUserInfoAdapter2(getSupportFragmentManager());

		
		mPager = (ViewPager) findViewById(R.id.person_pager);
		// With a limit of 3, every page on either side of the current one is kept alive, so none
		// of the three fragments is destroyed while swiping.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mAdapter);

		mIndicator = (TabPageIndicator) findViewById(R.id.person_indicator);
		mIndicator.setViewPager(mPager);
		// Initial tab comes from the "selectTab" extra, 0 by default.
		int selectTab = this.getIntent().getIntExtra("selectTab", 0);
		mPager.setCurrentItem(selectTab);
		
		backStart = this.getIntent().getBooleanExtra("backStart", false);
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// With backStart, MainActivity is relaunched in mode "A" with no transition
				// animation before this screen closes.
				if (backStart)
				{
					Intent settingIntent = new Intent(MessageActivity.this,MainActivity.class);
					settingIntent.putExtra("MODE", "A");
					startActivity(settingIntent);
					MessageActivity.this.overridePendingTransition(0, 0);
				}
				MessageActivity.this.finish();
			}
		});
	}
	
	boolean backStart = false;
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// With backStart, the activity finishes whenever it stops, including when it opens another
		// screen such as settings.
		if (backStart)
		{
			this.finish();
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event still goes to super afterwards, so the default back handling closes this
		// screen after MainActivity is started.
		if (backStart && keyCode==android.view.KeyEvent.KEYCODE_BACK){   //表示按返回键
			Intent settingIntent = new Intent(MessageActivity.this,MainActivity.class);
			settingIntent.putExtra("MODE", "A");
			this.startActivity(settingIntent);
			MessageActivity.this.overridePendingTransition(0, 0);
       }
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fragments are cached in the activity, not in the adapter, so they survive the adapter being
	 * rebuilt in onResume.
	 */
	private Fragment systemFregment = null;
	private Fragment msgCommentFregment = null;
	private MsgPrivateFragment msgPrivateFragment = null;

	class JianKeUserInfoAdapter2 extends UserInfoFragmentAdapter implements
			TitleProvider {

				
		public JianKeUserInfoAdapter2(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		/**
		 * Fragments are created on first request; any position outside 0 to 2 returns null, which
		 * getCount keeps from happening.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment userF = null;

			switch (position) {
			case 0:
				if (systemFregment == null)
				{
					systemFregment = MsgSystemFragment.newInstance();
				}
				userF = systemFregment;
				break;
			case 1:
				if (msgCommentFregment == null)
				{
					msgCommentFregment = MsgCommentFragment.newInstance();
				}
				userF = msgCommentFregment;
				break;
			case 2:
				if (msgPrivateFragment == null)
				{
					msgPrivateFragment = MsgPrivateFragment.newInstance("");
				}
				userF = msgPrivateFragment;
				break;
			}

			return userF;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
		
		@Override
		public String getTitle(int position) {
			// The modulo keeps the index inside the three titles.
			return CONTENT[position % CONTENT.length];
		}

	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressToast != null && mProgressToast.isShown()) {
			mProgressToast.cancel();
		}
	}

	@Override
	public void onCollectSelect(CollectBean collect) {
		Intent intent = new Intent();
		intent.setClass(MessageActivity.this, CollectClipsActivity.class);
		intent.putExtra("collectname", collect.getCollect_name());
		intent.putExtra("collectid", collect.getId());
		startActivity(intent);
	}

	@Override
	public void flingRight() {
		if(mPager.getCurrentItem() == 0){
		this.finish();
		}
	}

}
