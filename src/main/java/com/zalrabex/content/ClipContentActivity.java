/*
 * Shows a set of clips as horizontally swiped pages, starting at the clip whose id arrives in the
 * intent. Each page is a ClipContentWebView inside a ViewFlow fed by ClipContentAdapter, which
 * takes the clip list from GlobalCache. The static contentWebView always tracks the inner WebView
 * of the page on screen: reading preferences, changing font size and switching night mode all act
 * on it through JavaScript calls. The pages report back through loadStart, loadEnd and
 * onClipLoadFailed, which drive the ClipProgressView overlay, and the first finished load also
 * preloads the next page. Collect, move and create-collection requests run on worker threads and
 * report through toasts posted back to the UI thread.
 */
package com.zalrabex.content;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.models.Album;
import com.zalrabex.models.Clip;
import com.zalrabex.models.CollectBean;
import com.zalrabex.net.NetInterface;
import com.zalrabex.net.NetUtils;
import com.zalrabex.settings.SettingsActivity;
import com.zalrabex.util.DimenCalcClass;
import com.zalrabex.util.ShareAPI;
import com.zalrabex.util.UserInfoClass;
import com.zalrabex.util.constants.GlobalCache;
import com.zalrabex.view.AddCollectDialog;
import com.zalrabex.view.ClipContentToolbar;
import com.zalrabex.view.ClipContentWebView;
import com.zalrabex.view.ClipProgressView;
import com.zalrabex.view.Collect2AlbumDialog;
import com.zalrabex.view.Collect2AlbumThread;
import com.zalrabex.view.Collect2CollectDialog;
import com.zalrabex.view.Move2AlbumDialog;
import com.zalrabex.view.OnAlbumListner;
import com.zalrabex.viewflow.IViewFlowScrollListner;
import com.zalrabex.viewflow.ViewFlow;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Implements the dialog and progress callbacks itself: AddCollectDialog delivers new collection
 * names to onCollectAdd, Collect2AlbumDialog delivers its choice to onAlbumAdd, and
 * ClipProgressView asks for a retry through clipNeedReload.
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class ClipContentActivity extends BaseActivity implements
		KeyEvent.Callback, AddCollectDialog.onAddCollectListner, OnAlbumListner, ClipProgressView.ClipNeedReloadListner {

	private ClipContentToolbar toolbarView = null;
	private ViewFlow viewFlow = null;
	private List<Clip> clips = null;
	// Id of the clip to show, read from the "ClipID" extra and replaced when scrolling reaches a
	// page that has not finished loading.
	private String clipID = null;
	private ClipContentAdapter adapter;
	// Created during field initialisation on the UI thread, so worker threads post their result
	// toasts through it.
	private Handler mHandler = new Handler();
	boolean ifContainsLocalImage = false;// 这个判断是不是有本地图
	boolean isEndingReminderShow = false;// 判断此时是否显示最后一页提示
	boolean isdownloadFinshed = false;
	// 该文章是否正在下载
	boolean pageStarted = false;

	private PopupWindow morePopUpWindow;// 菜单弹出框
	private ViewGroup popupLayout;
	private RelativeLayout nightModeRy;
	private RelativeLayout zihaoModeRy;
	private TextView nightModeTv;
	private TextView ziHaoTv;
	private ImageView dayIv;
	private ImageView nightIv;
	private ImageView plusIv;
	private ImageView jianIv;

	// Read again in onResume, so a login done in SettingsActivity takes effect without recreating
	// the activity; comment and collect check it.
	private boolean currentIfLoggedIn; // 判断是否登陆
	
	private ClipProgressView clipProgressView; 
	
	private boolean showMoveDialog = false;

	// Name of the preference file that keeps reader settings across launches; FONDSIZE holds the
	// size step and DAY holds the night flag, where true means night mode.
	public static final String WEBSET = "webviewset";
	public static final String FONDSIZE = "fondsize";
	public static final String DAY = "day";
	// Copied from DimenCalcClass when the class loads, restored from the saved state and passed to
	// the content URL builder for comments.
	static int mScreenW = DimenCalcClass.mScreenW;
	// Fragment tags; showCollect2AlbumDialog shows its dialog under collect_album_dialog, and
	// onCollectAdd looks that tag up to refresh the dialog.
	private String collect_dialog = "collect_dialog";
	private String collect_add_dialog = "collect_add_dialog";
	private String collect_album_dialog = "collect_album_dialog";
	// Static so that page callbacks and the preference methods all use the same current WebView;
	// null before setup and after onDestroy, and each preference method checks for that.
	public static WebView contentWebView = null;
	// Font size step kept in the range 1 to 4; reloaded from preferences each time
	// setWebViewFontDay runs.
	private static int currentSize = 1; // 代表目前的字体大小,默认是1

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clip_content_layout);

		final Intent intent = getIntent();
		clipID = intent.getStringExtra("ClipID");
		showMoveDialog = intent.getBooleanExtra("SHOW_MOVE_DIALOG", false);
		clips = GlobalCache.sharedCache().getSelectClips();

		// 处理一些指标数据
		GlobalCache.mScreenW = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		GlobalCache.mScreenH = this.getWindowManager().getDefaultDisplay()
				.getHeight();

		// The overlay starts in the loading state and stays until loadEnd sees the current clip
		// finish or a page load fails.
		clipProgressView = (ClipProgressView)this.findViewById(R.id.clip_content_fresh);
		clipProgressView.setClipNeedReloadListner(this);
		clipProgressView.showProgress(ClipProgressView.Show_Style.Loading);

		// Restore the width, so a recreated activity requests content at the same width as
		// before.
		if (savedInstanceState != null)
			mScreenW = savedInstanceState.getInt("mScreenW");

		// Default login state for this screen, refreshed again on every resume.
		currentIfLoggedIn = UserInfoClass.getUserLoginInfo(this).getBoolean(
				"logged_in");

		// 加载Clip内容webview
		initViewFlow();
		// 加载夜间模式以及字号大小ImageView
		popupLayout = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.clipmorelayout, null);

		// The popup content is inflated once here and reused by each PopupWindow that
		// showPopUpView creates.
		nightModeRy = (RelativeLayout) popupLayout
				.findViewById(R.id.nightmode);
		zihaoModeRy = (RelativeLayout) popupLayout.findViewById(R.id.zihaomode);

		nightModeTv = (TextView) popupLayout.findViewById(R.id.nightmodetv);
		ziHaoTv = (TextView) popupLayout.findViewById(R.id.zihaotv);

		dayIv = (ImageView) popupLayout.findViewById(R.id.day);
		// All four controls share the same handler class, which chooses the action from the
		// clicked view id.
		dayIv.setOnClickListener(new PopUpWindowListener());

		nightIv = (ImageView) popupLayout.findViewById(R.id.night);
		nightIv.setOnClickListener(new PopUpWindowListener());

		plusIv = (ImageView) popupLayout.findViewById(R.id.iconplus);
		plusIv.setOnClickListener(new PopUpWindowListener());

		jianIv = (ImageView) popupLayout.findViewById(R.id.iconjian);
		jianIv.setOnClickListener(new PopUpWindowListener());

		toolbarView = (ClipContentToolbar) findViewById(R.id.content_footer);
		toolbarView.setToolbarListener(toolbarListener);
		// Plays the show animation; the toolbar only becomes visible when that animation ends.
		showToolbar(true);
		
		// Opened right away when the caller asked for the move dialog through the intent extra.
		if(showMoveDialog){
			showMove2AlbumDialog();
		}
	}

	private void initViewFlow() {
		viewFlow = (ViewFlow) findViewById(R.id.clip_content_viewflow);
		adapter = new ClipContentAdapter(ClipContentActivity.this, clips);
		// Adapter position of the requested clip; the ViewFlow opens on that page.
		final int selection = adapter.getSelectionByClipID(clipID);
		viewFlow.setAdapter(adapter,selection);
		// If the selected view cannot be read as a ClipContentWebView, getting its WebView throws
		// and the activity closes, so the rest of setup never runs without a current page.
		try{
			contentWebView = getCurrentWebview().getRefreshableView();
		}catch(Exception e){
			finish();
			return;
		}
		// Lets network images load in the page.
		contentWebView.getSettings().setBlockNetworkImage(false);
		// The first page is loaded here; pages reached later by scrolling are loaded in the scroll
		// callback.
		getCurrentWebview().loadClipByID(adapter.getItem(selection));
		viewFlow.setScrollListner(new IViewFlowScrollListner(){
			// Runs after each swipe: it rebinds contentWebView to the new page and reapplies
			// stored preferences. A value of -2 or -1 means there is no further page in that
			// direction. A page still loading becomes the current clip and is loaded, and a
			// finished page just clears the progress overlay.
			public void scrollToView(int postion)
			{
				contentWebView = getCurrentWebview().getRefreshableView();
				contentWebView.getSettings().setBlockNetworkImage(false);
				showToolbar(true);
				setWebViewFontDay();
				// -2 表示已到最后一篇，-1 表示已到第一篇
				if(-2 == postion)
				{
					Toast.makeText(getApplicationContext(), R.string.clipcontent_scroll_to_end,Toast.LENGTH_LONG).show();
				}else if(-1 == postion)
				{
					Toast.makeText(getApplicationContext(), R.string.clipcontent_scroll_to_head,Toast.LENGTH_LONG).show();
				}else if(!getCurrentWebview().isLoadFinished()){
					clipID = adapter.getItem(postion).getId();
					getCurrentWebview().loadClipByID(adapter.getItem(postion));
					clipProgressView.showProgress(ClipProgressView.Show_Style.Loading);
				}else{
					clipProgressView.cancelProgress();
				}
			}
			public void scrollDirection(int direction){}
		});
		
	}

	// Both branches play an animation and apply the final visibility only in onAnimationEnd, then
	// clear the animation so the view stays where the new visibility puts it.
	private void showToolbar(boolean isShow) {
		if (isShow) {
			Animation slideout = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.toolbar_slide_out);
			slideout.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					toolbarView.setVisibility(View.VISIBLE);
					toolbarView.clearAnimation();
				}
			});
			toolbarView.startAnimation(slideout);
		} else {
			Animation slideout = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.toolbar_slide_in);
			slideout.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					toolbarView.setVisibility(View.INVISIBLE);
					toolbarView.clearAnimation();
				}
			});
			toolbarView.startAnimation(slideout);
		}

	}

	// Drops any fragment found under collect_album_dialog, adds the transaction to the back stack
	// and shows the create-collection dialog; the entered name comes back through onCollectAdd.
	public void showAddCollectDialog() {

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Create and show the dialog.
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				collect_album_dialog);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		AddCollectDialog newFragment = new AddCollectDialog();
		newFragment.setListner(this);
		newFragment.show(ft, collect_add_dialog);
	}
	
	
	// Same transaction pattern as showAddCollectDialog, but the listener is local: the chosen
	// album triggers a move request for the current clip on a worker thread.
	public void showMove2AlbumDialog(){
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Create and show the dialog.
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				collect_album_dialog);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		
		Move2AlbumDialog newFragment = new Move2AlbumDialog();
		newFragment.setListner(new OnAlbumListner() {
			
			@Override
			public void onAlbumAdd(final Album album) {
				new Thread(new Runnable(){

					@Override
					public void run() {
						// A null or empty ErrorMsg in the response counts as success; any other
						// text counts as failure.
						String error = NetInterface.moveClipToAlbum(ClipContentActivity.this,getCurrentClip().getId(),album.bguid).getString("ErrorMsg");
						
						boolean isSucess = false;
						if(error == null || error.length() == 0)
							isSucess = true;
						else
							isSucess = false;
						
						// The toast is posted through mHandler because this code runs on the
						// worker thread.
						if(isSucess){
							mHandler.post(new Runnable(){

								@Override
								public void run() {
									Toast toast = Toast.makeText(ClipContentActivity.this, R.string.save_sucess, Toast.LENGTH_SHORT);
									toast.setDuration(1500);
									toast.show();
								}
								
							});
						}else{
							mHandler.post(new Runnable(){

								@Override
								public void run() {
									Toast toast = Toast.makeText(ClipContentActivity.this, R.string.save_fault, Toast.LENGTH_SHORT);
									toast.setDuration(1500);
									toast.show();
								}
							});
						}
					}
					
				}).start();
				
			}
			
		});
		newFragment.show(ft, collect_add_dialog);
	}

	// Shown under collect_album_dialog so onCollectAdd can find it; unlike the other two dialogs
	// it is not added to the back stack. The choice returns through onAlbumAdd.
	private void showCollect2AlbumDialog() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Create and show the dialog.
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				collect_dialog);
		if (prev != null) {
			ft.remove(prev);
		}

		Collect2AlbumDialog newFragment = new Collect2AlbumDialog();
		newFragment.setListner(this);
		newFragment.show(ft, collect_album_dialog);
	}

	private boolean checkNet() {
		return NetUtils.isConn(this);
	}

	private void showPopUpView() {
		// A new window is created only when none is showing, so repeated taps on More do not stack
		// popups.
		if (morePopUpWindow == null || !morePopUpWindow.isShowing()) {
			morePopUpWindow = new PopupWindow(popupLayout,
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

			// Giving the window a background drawable, together with focus and outside touch, lets
			// taps outside the popup close it.
			morePopUpWindow.setBackgroundDrawable(new BitmapDrawable());
			morePopUpWindow.setFocusable(true);
			morePopUpWindow.setOutsideTouchable(true);
			morePopUpWindow.setTouchable(true);

			int[] location = new int[2];
			toolbarView.getLocationOnScreen(location);
			// Anchored under the toolbar view with a 2 pixel offset on each axis.
			morePopUpWindow.showAsDropDown(toolbarView, 2, 2);

			morePopUpWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							// Detaches popupLayout from this window so the next PopupWindow can
							// use it as content.
							morePopUpWindow.setContentView(null);
							morePopUpWindow.dismiss();
						}
					});
		}
	}

	// Moves the size step by one and clamps it to the range 1 to 4, so tapping plus at 4 gives 5,
	// which is set back to 4. The new size is sent to the page script and saved only when a
	// current WebView exists.
	private void setFondSize(boolean isAdd) {
		if (isAdd) {
			currentSize++;
			if (currentSize >= 4)
				currentSize = 4;
		} else {
			currentSize--;
			if (currentSize <= 1)
				currentSize = 1;
		}
		if (contentWebView != null) {
			contentWebView.loadUrl("javascript:setFontSize(" + currentSize + ")");
			SharedPreferences sp = getSharedPreferences(WEBSET, MODE_PRIVATE);
			sp.edit().putInt(FONDSIZE, currentSize).commit();
		}

	}

	// Reapplies the stored size to the current page without saving it.
	private void setFondSize() {
		if (contentWebView != null) {
			contentWebView.loadUrl("javascript:setFontSize(" + currentSize + ")");
		}
	}

	// Sends the flag to the page script and saves it under DAY when a page exists, then restyles
	// the popup rows, labels, night icon and toolbar background either way.
	private void setDayorNight(boolean isNight) {
		if (contentWebView != null) {
			contentWebView.loadUrl("javascript:setNightMode(" + isNight + ")");

			SharedPreferences sp = getSharedPreferences(WEBSET, MODE_PRIVATE);
			sp.edit().putBoolean(DAY, isNight).commit();

		}

		if (isNight) {
			nightModeRy.setBackgroundColor(getApplicationContext()
					.getResources().getColor(R.color.night));
			zihaoModeRy.setBackgroundColor(getApplicationContext()
					.getResources().getColor(R.color.night));
			nightModeTv.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.nighttextcolor));
			ziHaoTv.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.nighttextcolor));
			toolbarView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_clip_night));
			nightIv.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_night_2));

		} else {
			nightModeRy.setBackgroundColor(getApplicationContext()
					.getResources().getColor(R.color.white));
			zihaoModeRy.setBackgroundColor(getApplicationContext()
					.getResources().getColor(R.color.white));
			toolbarView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_tool));
			nightModeTv.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.black));
			ziHaoTv.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.black));
			nightIv.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_night_1));
		}

	}

	// Returns RESULT_OK with the intent this activity was started with.
	public void exitAcitvity() {

		final Intent intent = this.getIntent();
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Saved so a recreated activity builds content URLs with the same width.
		savedInstanceState.putInt("mScreenW", mScreenW);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Exceptions thrown by the superclass restore are caught and dropped, so restoring state
		// cannot end the activity.
		mScreenW = savedInstanceState.getInt("mScreenW");
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login flag is read again here and copied into GlobalCache.isLogin for other screens.
		currentIfLoggedIn = UserInfoClass.getUserLoginInfo(this).getBoolean(
				"logged_in");

		GlobalCache.isLogin = currentIfLoggedIn;
		// Starts a timed analytics event that onPause ends, so each visible period is measured.
		MobclickAgent.onEventBegin(this, "0012");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onEventEnd(this, "0012");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so the destroyed page's WebView is no longer reachable
		// through the class.
		contentWebView = null;
	}

	// Slides a view up from one parent height below into place over 110 milliseconds, speeding up
	// as it goes.
	protected Animation inFromBottomAnimation() {
		Animation inFromBottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, +0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, +1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		inFromBottom.setDuration(110);
		inFromBottom.setInterpolator(new AccelerateInterpolator());
		return inFromBottom;
	}

	// Reverse of inFromBottomAnimation: slides a view from its place down by one parent height.
	protected Animation outToBottomAnimation() {
		Animation outToBottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, +0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, +1.0f);
		outToBottom.setDuration(110);
		outToBottom.setInterpolator(new AccelerateInterpolator());
		return outToBottom;
	}

	/**
	 * 监听返回键
	 */
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed so the caller receives RESULT_OK.
		final Intent intent = this.getIntent();
		this.setResult(RESULT_OK, intent);
		super.onBackPressed();

		this.finish();
	}

	/**
	 * 弹出提示用户登录的对话框
	 */
	public void showUnscribeAlbumAlertDialog() {
		// Both buttons share onSubscribeButtonClicked, which decides the action by button id.
		new AlertDialog.Builder(this).setMessage(
				getResources().getString(R.string.ask_user_to_login))
				.setPositiveButton(getResources().getString(R.string.sure),
						onSubscribeButtonClicked)
				.setNegativeButton(getResources().getString(R.string.cancel),
						onSubscribeButtonClicked).show();
	}

	// 用户点击确定以后的监听，跳到设置界面进行登录动作
	DialogInterface.OnClickListener onSubscribeButtonClicked = new DialogInterface.OnClickListener() {
		// Cancel only closes the dialog; confirm opens SettingsActivity in a new task.
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				Intent settingsIntent = new Intent(
						ClipContentActivity.this, SettingsActivity.class);
				settingsIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(settingsIntent);
				break;
			}
		}
	};

	/**
	 * 创建展藏成功之后，调用该函数
	 */
	@Override
	public void onCollectAdd(final String name) {
		// Sends the create request on a worker thread. The response's "data" field is parsed as
		// JSON: a BoardGuid means success, so the id is stored on the bean and the open collect
		// dialog reloads with it on the UI thread. An Error field is shown as a toast, and a parse
		// failure is only printed.
		final CollectBean bean = new CollectBean();
		bean.setCollect_name(name);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String tString = NetInterface.creatCollect(
						ClipContentActivity.this, bean).getString("data");
				try {
					JSONObject result = new JSONObject(tString);
					if (result.has("BoardGuid")) {
						String bguid = result.getString("BoardGuid");
						bean.setId(bguid);
						ClipContentActivity.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Collect2CollectDialog prevDialog = (Collect2CollectDialog) getSupportFragmentManager()
												.findFragmentByTag(
														collect_album_dialog);
										if (prevDialog != null) {
											prevDialog.ForceReload(bean);
										}
									}
								});

					} else if (result.has("Error")) {
						final String error = result.getString("Error");
						ClipContentActivity.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												ClipContentActivity.this,
												error, Toast.LENGTH_SHORT)
												.show();
									}
								});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}).start();

	}

	// The clip behind the page selected in the ViewFlow; the comment, share and collect actions
	// use it.
	private Clip getCurrentClip() {
		return (Clip) viewFlow.getSelectedItem();
	}

	// Day and night buttons call setDayorNight, plus and minus call setFondSize, and each logs an
	// analytics event shared by both buttons of its pair.
	private class PopUpWindowListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.day:
				setDayorNight(false);
				MobclickAgent.onEvent(ClipContentActivity.this, "0005");
				break;
			case R.id.night:
				setDayorNight(true);
				MobclickAgent.onEvent(ClipContentActivity.this, "0005");
				break;
			case R.id.iconplus:
				setFondSize(true);
				MobclickAgent.onEvent(ClipContentActivity.this, "0004");
				break;
			case R.id.iconjian:
				setFondSize(false);
				MobclickAgent.onEvent(ClipContentActivity.this, "0004");
				break;
			default:
				break;
			}

		}

	}

	private ClipContentToolbar.ClipContentToolbarListener toolbarListener = new ClipContentToolbar.ClipContentToolbarListener() {

		@Override
		public void onShareClicked() {
			// Only checks the network and warns; the sharing itself goes through the separate
			// share callbacks.
			if (!checkNet()) {
				Toast.makeText(ClipContentActivity.this, "请检查网络链接", Toast.LENGTH_SHORT).show();// 当网络链接出现问题时，点击分享图标会提示客户“请检查网络链接”
			}

		}

		@Override
		public void onCommentClicked() {
     		MobclickAgent.onEvent(ClipContentActivity.this, "0002");
			if (!checkNet()) {
				Toast.makeText(ClipContentActivity.this, "请检查网络链接", Toast.LENGTH_SHORT).show();
			} else {
				// Without login the user is asked to log in instead of opening the comment screen.
				if (!currentIfLoggedIn) {
					showUnscribeAlbumAlertDialog();
				} else {
					Intent intent = new Intent(ClipContentActivity.this,
							SendMessageActivity.class);
					// The comment screen gets the clip id, a content URL built for the current
					// mScreenW width, and mode 1.
					intent.putExtra("ClipID", getCurrentClip().getId());
					intent.putExtra("ClipURL", NetInterface.getClipContentURL(
							getApplicationContext(), getCurrentClip().getId(), mScreenW));
					intent.putExtra("mode", 1);// 文章模式
					startActivity(intent);
				}
			}

		}

		@Override
		public void onCollectClicked() {

			MobclickAgent.onEvent(ClipContentActivity.this, "0001");
			if (!checkNet()) {
				Toast.makeText(ClipContentActivity.this, "请检查网络连接 ！", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (!currentIfLoggedIn) {
					showUnscribeAlbumAlertDialog();
				} else {
					showCollect2AlbumDialog();
				}
			}

		}

		@Override
		public void onMoreClicked() {
			showPopUpView();

		}

		@Override
		public void onShareSocailClicked() {
			MobclickAgent.onEvent(ClipContentActivity.this, "0003");
			Intent intent = new Intent();
			intent.setClass(ClipContentActivity.this, ShareSocialActivity.class);
			// The whole Clip goes as an extra, so Clip has to be Parcelable or Serializable.
			intent.putExtra("clip", getCurrentClip());
			startActivity(intent);
		}

		@Override
		public void onShareWeChatClicked() {
			// Each share action logs its own event and then a second event used by every share
			// path.
			Clip clip = getCurrentClip();
			new ShareAPI(ClipContentActivity.this,clip.getId(),clip.getTitle(),clip.getContentBrief()).shareToFriendly();
			MobclickAgent.onEvent(ClipContentActivity.this, "0019");
			MobclickAgent.onEvent(ClipContentActivity.this, "0003");
		}

		@Override
		public void onSharePengyouClicked() {
			Clip clip = getCurrentClip();
			new ShareAPI(ClipContentActivity.this,clip.getId(),clip.getTitle(),clip.getContentBrief()).shareToWechat();
			MobclickAgent.onEvent(ClipContentActivity.this, "0017");
			MobclickAgent.onEvent(ClipContentActivity.this, "0003");
		}

		@Override
		public void onShareMoreClicked() {
			// Builds a plain text share: the title, the brief with its HTML removed by Jsoup, and
			// a link formed from the clip id, then lets the system offer apps that accept
			// ACTION_SEND.
			Intent intent = new Intent(Intent.ACTION_SEND); 
			Clip clip = getCurrentClip();
			intent.setType("text/plain"); 		 
			Document doc = Jsoup.parse(clip.getContentBrief());
			intent.putExtra(Intent.EXTRA_TEXT, clip.getTitle() + "\n" + doc.text() + "\nhttp://clipsite.example/" + clip.getId() + ".clip"); 

			startActivity(intent); 
		}

	};

	// Cast of the selected ViewFlow page; initViewFlow finishes the activity if this fails during
	// setup.
	public ClipContentWebView getCurrentWebview(){
		return (ClipContentWebView)viewFlow.getSelectedView();
	}
	
	// Only a failure of the page on screen shows the failed state, so a failed preload of the next
	// page leaves the overlay as it is.
	public void onClipLoadFailed(WebView view){
			if(view.equals(contentWebView)){
				clipProgressView.showProgress(ClipProgressView.Show_Style.Failed);;
			}
	}
	
	/**
	 * 文章加载完成：取消当前文章的进度提示，首次加载时预加载下一篇
	 * @param clipId 
	 */
	public void loadEnd(String clipId){
		// Progress is cleared only when the finished clip is the one on screen, because a
		// preloaded neighbour also reports here.
		if(getCurrentClip().getId().equals(clipId)) clipProgressView.cancelProgress();
		setWebViewFontDay();
			// On the first load only, the next page is loaded ahead of time. Example: opening
			// position 0 of 3 clips gives selection 1, which is at most 2, so child 1 loads. If
			// that child view does not exist yet, the flag is set back so the next loadEnd tries
			// again. On the last clip nothing is preloaded and the flag stays cleared.
			if(adapter.isFirstInit())
			{
				adapter.setFirstInit(false);
				int selection = viewFlow.getSelectedItemPosition() + 1;
				if(selection<=adapter.getCount() - 1)
				{
					ClipContentWebView clipView = (ClipContentWebView)viewFlow.getChildAt(selection);
					if(clipView != null){
						clipView.loadClipByID(adapter.getItem(selection));
					}else{
						adapter.setFirstInit(true);
					}
				}
			}
	}
	
	// Shows loading only when the clip that started is the one on screen.
	public void loadStart(String clipId){
		if(getCurrentClip().getId().equals(clipId)) clipProgressView.showProgress(ClipProgressView.Show_Style.Loading);
	}
	
	// Reads the saved size, default 1, and night flag, default false, so day mode, and applies
	// both to the current page.
	private void setWebViewFontDay(){
		SharedPreferences sp = getSharedPreferences(WEBSET, MODE_PRIVATE);
		currentSize = sp.getInt(FONDSIZE, 1);
		boolean night = sp.getBoolean(DAY, false);
		setDayorNight(night);
		setFondSize();
	}

	// A category_name of the text "true" means the target is a collection, handled by
	// collectClipToCollect with the same ErrorMsg test as the move request; anything else goes to
	// an album through Collect2AlbumThread. Either result is shown as a toast on the UI thread.
	@Override
	public void onAlbumAdd(final Album name) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean isSucess = false;
					if("true".equals(name.category_name)){
						String error = NetInterface.collectClipToCollect(ClipContentActivity.this,getCurrentClip().getId(),name.bguid).getString("ErrorMsg");
						
						
						if(error == null || error.length() == 0)
							isSucess = true;
						else
							isSucess = false;
					}else{
						isSucess = new Collect2AlbumThread()
						.collect2Almub(ClipContentActivity.this, getCurrentClip(), name);
					}
					
					
					if (isSucess) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast toast = Toast.makeText(
										ClipContentActivity.this,
										R.string.save_sucess, Toast.LENGTH_SHORT);
								toast.setDuration(1500);
								toast.show();
							}
						});
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast toast = Toast.makeText(
										ClipContentActivity.this,
										R.string.save_fault, Toast.LENGTH_SHORT);
								toast.setDuration(1500);
								toast.show();
							}
						});
					}

				}
			}).start();
	}

	// Called by the progress view when the user asks for a reload; forces the selected page to
	// load its clip again.
	@Override
	public void clipNeedReload() {
		((ClipContentWebView)viewFlow.getSelectedView()).forceReload();
	}

}
