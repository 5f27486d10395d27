/*
 * Shows one user's profile: a header with name and portrait, a three-tab pager of that user's
 * content, a follow/unfollow toggle, and a button that opens private messaging. The intent extras
 * supply the name, portrait url and id. onCreate wires the views and then starts two background
 * tasks: one reads the portrait from the file cache or the network, and one fetches the profile to
 * learn the current follow relation. The follow button stays disabled until that profile load
 * finishes. From then on ifFollowed decides whether a click sends Follow or Unfollow, and mTask
 * keeps a second request from starting while one is running.
 */
package com.zalrabex.pages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TitleProvider;
import com.zalrabex.android.R;
import com.zalrabex.models.MessageList;
import com.zalrabex.models.MessageListItem;
import com.zalrabex.models.UserInfo;
import com.zalrabex.net.NetInterface;
import com.zalrabex.settings.PrivateMessageTopic;
import com.zalrabex.util.AsyncListItemLoader;
import com.zalrabex.util.CustomToast;
import com.zalrabex.util.Json2ObjectUtil;
import com.zalrabex.util.UserInfoClass;
import com.zalrabex.util.Utils;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

public class UserInfoActivity extends BaseUserInfoActivity {
	private ImageView back;

	/**
	 * Mirrors the server's follow relation; LoadUserInfoTask sets it, and it flips only after a
	 * follow request returns SUCCESS, choosing both the next action and the button image.
	 */
	private boolean ifFollowed = false;
	private ImageView followButton;
	private CustomToast mProgressToast;
	/**
	 * True when no follow request is running; onPreExecute clears it, and onPostExecute and
	 * onDestroy set it again.
	 */
	private boolean mTask = true;

	private ImageView portraitIv;
	private TextView userName;
	private Button messageButton;
	private FrameLayout frameLayout;

	/**
	 * Int extra naming the pager page to open on; when absent, page 0 opens.
	 */
	public static final String SELECT_TAB = "SELECT_TAB";

	public static final String USERINFO_NAME = "userInfo_name";
	public static final String USERINFO_PORTRAIT = "userInfo_portrait";
	public static final String USERINFO_ID = "userInfo_id";

	/**
	 * Static, so it holds the id from the most recently created UserInfoActivity. Follow and
	 * message use the per-instance mUserId instead.
	 */
	public static String userId;
	/**
	 * Per-instance copy of the id, so this screen's follow and message actions keep targeting its
	 * own user even after the static field is overwritten.
	 */
	private String mUserId;
	private String userNameStr;
	private String userPortraitUrl;
	/**
	 * Static and shared by every instance; onCreate fills it with the three tab titles, and its
	 * length fixes the page count.
	 */
	private static String[] CONTENT = new String[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo);
		// The titles must be in place before the adapter is created below, because getCount and
		// getTitle read this array.
		CONTENT[0] = getString(R.string.newmessage);
		CONTENT[1] = getString(R.string.createofalbum);
		CONTENT[2] = getString(R.string.bookofalbum);
		ifFollowed = false;

		// 包含userId和userImageUrl
		Intent intent = getIntent();
		userNameStr = intent.getStringExtra(USERINFO_NAME);
		userPortraitUrl = intent.getStringExtra(USERINFO_PORTRAIT);
		userId = intent.getStringExtra(USERINFO_ID);
		mUserId = userId;

		int selectTab = intent.getIntExtra(SELECT_TAB, 0);
		frameLayout = (FrameLayout) findViewById(R.id.titleAlbumTiltlelayout);
		// 顶部
		back = (ImageView) findViewById(R.id.titleback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 加关注
		followButton = (ImageView) findViewById(R.id.follow_button);
		portraitIv = (ImageView) findViewById(R.id.titleAlbumTiltle);
		userName = (TextView) findViewById(R.id.titleAuthorName);

		// 发送信息
		messageButton = (Button) findViewById(R.id.messageButton);
		messageButton.setOnClickListener(new MessageClickListener());

		// PAGER的东东
		mAdapter = new JianKeUserInfoAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		// A limit of 3 keeps every one of the three pages alive while swiping.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mAdapter);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// 显示信息
		userName.setText(userNameStr);
		loadUserImage();

		// 加关注
		followButton.setEnabled(false);
		// The button was just disabled and is enabled only in LoadUserInfoTask.onPostExecute, so
		// follow cannot be clicked before the current relation is known.
		followButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin()) {
					// With mTask false a request is already running and the click does nothing; a
					// RejectedExecutionException from the executor is swallowed, so no request
					// starts.
					try {
						// 如果正在为true 表示之前没有点击过
						if (mTask) {
							new SetFollowedRelationTask().execute();
						}
						// 防止连续点
					} catch (RejectedExecutionException mException) {
						// NOTHING!
					}
				} else {
					// 没有登录
					Toast.makeText(UserInfoActivity.this,
							R.string.not_login_not_use, Toast.LENGTH_LONG)
							.show();
				}

			}
		});

		// Starts as the unfollowed image until the profile load reports "Followed".
		followButton.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_follow));

		loadUserInfo();

		// ViewPager clamps an out-of-range index, so a SELECT_TAB of 5 opens the last page.
		mPager.setCurrentItem(selectTab);
		MobclickAgent.onEvent(this, "0025", userNameStr);
	}

	/**
	 * A null or empty url shows a toast and starts no task; a rejected task leaves the portrait
	 * frame as it is.
	 */
	private void loadUserImage() {
		if (!TextUtils.isEmpty(userPortraitUrl)) {
			// userPortraitUrl
			try {
				new LoadUserImage().execute(userPortraitUrl);
			} catch (RejectedExecutionException e) {
				// NOTHING
			}

		} else {
			Toast.makeText(this, R.string.load_portrait_error, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Reads the static userId; if it is empty only the toast appears, no task runs, and the follow
	 * button stays disabled.
	 */
	private void loadUserInfo() {
		if (!TextUtils.isEmpty(userId)) {

			try {
				new LoadUserInfoTask().execute(userId);
			} catch (RejectedExecutionException e) {
				// NOTHING
			}

		} else {
			Toast.makeText(this, R.string.load_info_error, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Position modulo 3 always yields a valid index; each page is a UserFragment built from its
	 * title and position, and titles are shown upper-cased.
	 */
	class JianKeUserInfoAdapter extends UserInfoFragmentAdapter implements
			TitleProvider {
		public JianKeUserInfoAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return UserFragment.newInstance(
					CONTENT[position % CONTENT.length], position);
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public String getTitle(int position) {
			return CONTENT[position % CONTENT.length].toUpperCase();
		}
	}

	/**
	 * Reads the "logged_in" flag from the stored login preferences, treating a missing flag as
	 * logged out.
	 */
	private boolean isLogin() {
		return UserInfoClass.getUserLoginInfo(this).getBoolean("logged_in",
				false);
	}

	/**
	 * Cancels any progress toast still showing, including the static one in UserFragment, so none
	 * outlives the screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (UserFragment.progressToast != null
				&& UserFragment.progressToast.isShown()) {
			UserFragment.progressToast.cancel();
		}
		if (mProgressToast != null && mProgressToast.isShown()) {
			mProgressToast.cancel();
		}
		mTask = true;

	}

	private class SetFollowedRelationTask extends AsyncTask<Void, Void, Bundle> {
		/**
		 * Builds the request around mUserId and appends the action chosen from ifFollowed as it
		 * stands when this runs, e.g. false sends "Follow".
		 */
		@Override
		protected Bundle doInBackground(Void... arg0) {
			String urlPrefix = "http://www.zalrabex.com/VFanRequest.ashx?MsgType=SetFollowRelationship&OtherGuid="
					+ mUserId + "&Action=";
			Bundle mBundle;
			if (ifFollowed) {
				// 取消关注
				mBundle = NetInterface.setFollowRelationShip(
						UserInfoActivity.this, urlPrefix + "Unfollow");
			} else {
				mBundle = NetInterface.setFollowRelationShip(
						UserInfoActivity.this, urlPrefix + "Follow");
			}
			return mBundle;
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			if (mProgressToast != null && mProgressToast.isShown()) {
				mProgressToast.cancel();
			}
			mTask = true;
			// Only a "ret" of "SUCCESS" flips the state and image; any other reply leaves the
			// state unchanged and shows the server's "data" text.
			if ("SUCCESS".equals(result.getString("ret"))) {
				if (ifFollowed) {
					// 当前已经是关注状态 点击后 变为取消关注
					Toast.makeText(getApplicationContext(),
							R.string.unfollowsucess, Toast.LENGTH_LONG).show();
					ifFollowed = false;
					followButton.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_follow));

				} else {
					// 非关注状态 点击后 变为加关注
					Toast.makeText(getApplicationContext(),
							R.string.followsucess, Toast.LENGTH_LONG).show();
					ifFollowed = true;
					followButton.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_followed));
				}
			} else {
				Toast.makeText(getApplicationContext(),
						result.getString("data"), Toast.LENGTH_LONG).show();

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before the request so further clicks are ignored until onPostExecute.
			mTask = false;
			// 按当前关注状态显示进度提示
			if (ifFollowed) {
				mProgressToast = Utils.createProgressCustomToast(
						R.string.unfollowing, UserInfoActivity.this);
			} else {
				mProgressToast = Utils.createProgressCustomToast(
						R.string.following, UserInfoActivity.this);
			}
			mProgressToast.show();
		}
	}

	/**
	 * Packs this user as the sender of a single-item MessageList and opens the topic screen at
	 * position 0 in "userinfo" mode; logged-out users get only a toast.
	 */
	private class MessageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (isLogin()) {
				// MessageList
				MessageList messageList = new MessageList();
				MessageListItem messageListItem = new MessageListItem();
				messageListItem.FromUserGuid = mUserId;
				messageListItem.FromUserImage = userPortraitUrl;
				messageListItem.FromUserName = userNameStr;
				messageList.messageList.add(messageListItem);

				Intent mIntent = new Intent(UserInfoActivity.this,
						PrivateMessageTopic.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("message", messageList);
				mBundle.putInt("currentPosition", 0);
				mBundle.putString("mode", "userinfo");
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			} else {
				Toast.makeText(UserInfoActivity.this,
						R.string.not_login_not_use, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Tries the file cache first and falls back to downloading; an IOException from the download
	 * leaves the result null.
	 */
	private class LoadUserImage extends AsyncTask<String, Void, Drawable> {
		String userImage;

		@Override
		protected Drawable doInBackground(String... args) {
			userImage = args[0];
			Drawable mDrawable = null;
			mDrawable = AsyncListItemLoader.readDrawableFromFile(userImage);
			if (mDrawable == null) {
				mDrawable = null;
				try {
					mDrawable = AsyncListItemLoader.loadImageFromUrl(userImage);
				} catch (IOException e) {
				}
			}
			return mDrawable;
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			super.onPostExecute(drawable);
			if (drawable != null) {
				// The portrait frame becomes visible only once an image was obtained; otherwise an
				// error toast appears.
				frameLayout.setVisibility(View.VISIBLE);
				portraitIv.setImageDrawable(drawable);
			} else {
				Toast.makeText(UserInfoActivity.this,
						R.string.load_portrait_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	private class LoadUserInfoTask extends AsyncTask<String, Void, UserInfo> {
		String userGuid;

		@Override
		protected UserInfo doInBackground(String... args) {
			UserInfo ui = null;
			userGuid = args[0];
			Bundle userBundle = NetInterface.getUserInfo(UserInfoActivity.this,
					userGuid);
			// A response carrying "ErrorMsg" yields null, which onPostExecute reports as a load
			// error.
			if (!userBundle.containsKey("ErrorMsg")) {
				String userInfo = userBundle.getString("UserInfo");
				ui = Json2ObjectUtil.getUserInfoFromJson(userInfo);
			}
			return (ui);
		}

		@Override
		protected void onPostExecute(UserInfo uiFinal) {
			super.onPostExecute(uiFinal);
			// Enabled even when the load failed; ifFollowed then keeps its false value, so a click
			// sends Follow.
			followButton.setEnabled(true);
			if (uiFinal != null) {
				// Any relation other than "Followed" is treated as not followed.
				if (uiFinal.FollowRelationship.equals("Followed")) {
					ifFollowed = true;
					followButton.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_followed));

				} else {
					ifFollowed = false;
					followButton.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_follow));

				}
			} else {
				Toast.makeText(UserInfoActivity.this, R.string.load_info_error,
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
