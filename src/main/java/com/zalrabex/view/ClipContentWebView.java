/*
 * Hosts a pull-to-refresh WebView that shows one clip at a time. loadClipByID records the clip,
 * LoadUrl builds its URL, and a background ContentThread downloads the HTML while two
 * SingleThreadDownLoader instances are paused. The result is posted back to the UI thread and
 * loaded with the clip URL as base. Pages call back through URLs containing "jscall:", which
 * MyWebViewClient turns into activities or injected JavaScript. The context must be a
 * ClipContentActivity, which receives load start, end and failure notices.
 */
package com.zalrabex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.business.ClipCenter;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.content.SendMessageActivity;
import com.zalrabex.content.showimage.ShowWebImageActivity2;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.models.Clip;
import com.zalrabex.net.NetInterface;
import com.zalrabex.offline.core.SingleThreadDownLoader;
import com.zalrabex.pulltorefresh.library.ILoadingLayout;
import com.zalrabex.pulltorefresh.library.PullToRefreshBase;
import com.zalrabex.pulltorefresh.library.PullToRefreshWebView;
import com.zalrabex.util.constants.GlobalCache;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 剪刊内容展示WebView
 */
@SuppressLint("SetJavaScriptEnabled") 
public class ClipContentWebView extends PullToRefreshWebView {
	
	private WebView contentWebView = null;
	private Context context;
	private String clipContentURL;
	public Clip clip = null;
	ClipCenter clipCenter = null;
	private boolean mReviewTaskResult = true;
	private boolean pageFinish = false;
	
	private float mx = 0f;
	private float my = 0f;
	private boolean moveVerticel = false;
	boolean isForce = false;
	
	public ClipContentWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ClipContentWebView(Context context, Mode mode) {
		super(context, mode);
		init(context);
	}

	public ClipContentWebView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
		init(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 纵向滑动时禁止父控件拦截触摸事件
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mx = ev.getX();
			my = ev.getY();
			moveVerticel = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Example: a touch-down at (100,100) followed by a move to (105,130) gives a
			// horizontal distance of 5 under a vertical one of 30. The gesture then counts as
			// vertical until up or cancel, and the parent is asked not to intercept the remaining
			// events.
			if (Math.abs(mx - ev.getX()) < Math.abs(my - ev.getY())) {
				moveVerticel = true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL
				|| ev.getAction() == MotionEvent.ACTION_UP) {
			moveVerticel = false;
		}
		if (moveVerticel) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private void init(Context context) {
		this.context = context;
		clipCenter = new ClipCenter(context);
		contentWebView = getRefreshableView();
		initPullRefreshView();
		initWebview();
	}
	
	/**
	 * 强制刷新
	 */
	public void forceReload(){
		isForce = true;
		loadClipByID(clip);
	}
	
	/**
	 * 采取指定剪刊的内容
	 * @param clip
	 */
	public void loadClipByID(Clip clip) {
		// 强制刷新或剪刊变化时重新加载
		if(isForce || this.clip == null || !this.clip.equals(clip)) {
			isForce = false;
			this.clip = clip;
			contentWebView.clearView();
			contentWebView.removeAllViews();
			LoadUrl();
			((ClipContentActivity)context).loadStart(this.clip.getId());
		}
	}
	
	/**
	 * 加载URL
	 */
	public void LoadUrl() {
		// pageFinish goes false for the new load and is set true again by the download thread,
		// onPageFinished or onReceivedError.
		pageFinish = false;
		// The URL is built on the calling thread before the download starts, because the thread
		// and the later UI callbacks read clipContentURL.
		clipContentURL = NetInterface.getClipContentURL(
				context.getApplicationContext(), clip.getId(),
				GlobalCache.mScreenW);

		ContentThread mContentTask = new ContentThread(clip.getId());
		Thread thread = new Thread(mContentTask);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	/**
	 * 初始化下拉刷新view
	 */
	private void initPullRefreshView() {
		setOnRefreshListener(refreshListener2);
		setOnPullEventListener(pullListener2);
		ILoadingLayout loadingLayout = getLoadingLayoutProxy();
		loadingLayout.setPullLabel(context
				.getText(R.string.clipcontent_pull_close));
		loadingLayout.setRefreshingLabel(context
				.getText(R.string.clipcontent_pull_close));
		loadingLayout.setReleaseLabel(context
				.getText(R.string.clipcontent_pull_close));
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.close);
		loadingLayout.setLoadingDrawable(drawable);

		// Pulling is turned off here, so the refresh listeners act only after a pull mode is set.
		// Every label uses the same close text and the close icon.
		setMode(Mode.DISABLED);

		// 设置backgroudColor
		setBackgroundResource(R.color.pullturefresh_background);
	}

	private void initWebview() {
		// 初始化WebView
		contentWebView = getRefreshableView();
		contentWebView.setLongClickable(true);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.setWebViewClient(new MyWebViewClient());
		contentWebView.setWebChromeClient(new MyWebChromeClient());
		
		// Before 4.2 a page could reach any public method of the bridge, getClass() included.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			contentWebView.addJavascriptInterface(new InJavaScriptLocalObj(),
					"jianke_obj");
		contentWebView.getSettings().setLoadsImagesAutomatically(true);
		contentWebView.setHorizontalScrollBarEnabled(false);
		
		// 设置默认大小
        contentWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		
		contentWebView.getSettings().setDomStorageEnabled(true);
		// 尝试使用缓存
		contentWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = context.getApplicationContext().getCacheDir().getAbsolutePath();

		contentWebView.getSettings().setAppCachePath(appCachePath);
		contentWebView.getSettings().setAllowFileAccess(true);
		contentWebView.getSettings().setAppCacheEnabled(true);
		contentWebView.getSettings().setCacheMode(
				WebSettings.LOAD_DEFAULT);
	}

	// 同步cookie
	public static void synCookies(Context context, String url) {
		// createInstance must run before CookieSyncManager.getInstance. The stored Jianke value is
		// set as a cookie for the given URL and then synced.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		SharedPreferences sp = context.getSharedPreferences(
				"USER_LOGIN_INFO", Context.MODE_PRIVATE);
		String JiankeCookieValue = sp.getString("Jianke", "");
		cookieManager.setCookie(url, "Jianke="
				+ JiankeCookieValue);
		CookieSyncManager.getInstance().sync();
	}

	// 剪刊加载网络进程
	private class ContentThread implements Runnable {
		/**
		 * Captured when the thread is created, so callbacks can tell whether the view has since
		 * moved to another clip.
		 */
		String clipId = null;
		public ContentThread(String clipId) {
			this.clipId = clipId;
		}

		public void onClipFailed() {
			((ClipContentActivity)context).runOnUiThread(new Runnable() {
				public void run() {
					// Drops the failure report when the view now shows another clip or none.
					if (clip == null || !clipId.equals(clip.getId())) {
						return;
					}
					((ClipContentActivity)context).onClipLoadFailed(contentWebView);
				}
			});
		}

		/**
		 * Unlike the other callbacks, it does not compare clip ids; it reports loadEnd for
		 * whatever clip is current when it runs.
		 */
		public void onClipend() {
			((ClipContentActivity)context).runOnUiThread(new Runnable() {
				public void run() {
					((ClipContentActivity)context).loadEnd(clip.getId());
				}
			});
		}

		public void run() {
			try {
				Bundle thisBundle = loadClipContent(clipId);
				pageFinish = true;
				if (thisBundle == null) {
					onClipFailed();
				} else {
					String ClipContent = thisBundle.getString("ClipContent");
					// A null body, or one shorter than 10 characters, counts as a failed load, as
					// does any exception thrown by the download.
					if (ClipContent == null || ClipContent.length() < 10) {
						onClipFailed();
					} else {
						((ClipContentActivity)context).runOnUiThread(new Runnable() {
							public void run() {
								if (clip == null || !clipId.equals(clip.getId())) {
									return;
								}
								// The login cookie is synced for clipContentURL before loading.
								// Using that URL as the base makes relative links in the HTML
								// resolve against it. The clip is then reported finished and
								// marked read.
								contentWebView.setNetworkAvailable(false);
								synCookies(context, clipContentURL);
								contentWebView.loadDataWithBaseURL(clipContentURL,
										ClipContent, "text/html", "utf-8", null);
								onClipend();
								clip.setIfClipRead(true);
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				onClipFailed();
			}
		}
	}
	
	/**
	 * 用户的信息载入
	 */
	 final class InJavaScriptLocalObj {
		/**
		 * Returns a JavaScript-style object literal with single-quoted fields taken from the
		 * stored login preferences. isLogin is written as true whatever the stored values are.
		 */
		@JavascriptInterface
		public String getJsonValue() {
			SharedPreferences sp = context
					.getSharedPreferences(
							"USER_LOGIN_INFO", Context.MODE_PRIVATE);
			String guid = sp.getString("UserGuid", "");
			String image = sp.getString("UserImage", "");
			String name = sp.getString("UserName", "");
			String key = sp.getString("UserKey", "");

			return "{'isLogin':true,'me_id':'" + guid
					+ "','me_key':'" + key + "','me_name':'" + name
					+ "','me_portrait':'" + image + "','me_email':''}";
		}
	}

	/**
	 * webView的引擎对象
	 */
	private class MyWebViewClient extends WebViewClient {
		/**
		 * Every branch returns true, so the WebView never navigates by itself. jscall URLs are
		 * handled here, other http links open in an external viewer, and anything else is ignored.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 回复评论
			if (url.contains("jscall:replyCommnet")) {
				if (!GlobalCache.isLogin) {
					((ClipContentActivity)context).showUnscribeAlbumAlertDialog();
					return true;
				} else {
					if (mReviewTaskResult) {
						Intent intent = new Intent(context,
								SendMessageActivity.class);
						intent.putExtra("ClipID", clip.getId());
						intent.putExtra("ClipURL", clipContentURL);
						// The reply payload is the URL after its first 20 characters, URL-decoded.
						intent.putExtra("reviewSb",
								URLDecoder.decode(url.substring(20)));
						intent.putExtra("mode", 1);
						context.startActivity(intent);
					} else {
						Toast.makeText(context, R.string.noreview,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (url.contains("jscall:getCurrentUserInfo")) {
				if (!GlobalCache.isLogin) {
					Toast.makeText(context,
							R.string.not_login_not_use, Toast.LENGTH_SHORT)
							.show();
				} else {
					String s = new String(url);
					// The callback name is the third colon-separated field. For example,
					// jscall:getCurrentUserInfo:cb injects a call to cb with the login flag, user
					// id and key. Nothing is injected when the stored key has fewer than 4
					// characters.
					String[] parts = s.split(":");
					String function = null;
					if (parts.length > 2)
						 function = parts[2];
					SharedPreferences sp = context
							.getSharedPreferences(
									"USER_LOGIN_INFO", Context.MODE_PRIVATE);
					String userKey = sp.getString("UserKey", "");
					String userID = sp.getString("UserGuid", "");
					if (userKey.length() >= 4) {
						String urlInfo = "'ture','" + userID + "'" + "," + "'"
								+ userKey + "'";
						contentWebView.loadUrl("javascript:" + function + "("
								+  urlInfo + ")");
					}
				}
			} else if (url.contains("jscall:clickAdBanner")) {
				Intent intent = new Intent(context, ClipContentActivity.class);

				String adUrl = NetInterface.getClipContentURL(
						context.getApplicationContext(),
						URLDecoder.decode(url.substring(21)),
						GlobalCache.mScreenW);
				
				// The banner clip id is the URL after its first 21 characters, decoded. It becomes
				// the only entry of the selected-clip list before a new ClipContentActivity
				// starts. The local clip shadows the field, which stays unchanged.
				String clipIdTemp = URLDecoder.decode(url.substring(21));
				
				List<Clip> clips = new ArrayList<Clip>();
				Clip clip = new Clip();
				clip.setClipurl(adUrl);
				clip.setId(clipIdTemp);
				clips.add(clip);
				
				intent.putExtra("ClipID", clipIdTemp);
				GlobalCache.sharedCache().setSelectClips(clips);
				context.startActivity(intent);
			} else if (url.contains("jscall:showCurrentPageImage")) {
				// 打开图片预览
				String s = url.replace("jscall:showCurrentPageImage:", "");
				// The payload is a comma-separated image list, a '|' and the selected index, so
				// a.jpg,b.jpg|1 gives images [a.jpg, b.jpg] and selection 1. Without a '|' or a
				// numeric index, substring or parseInt throws.
				int spliter = s.indexOf("|");
				String selectNum = s.substring(spliter + 1);
				String[] urls = s.substring(0, spliter).split(",");
				Intent intent = new Intent(context,
						ShowWebImageActivity2.class);
				intent.putExtra("selection", Integer.parseInt(selectNum));
				intent.putExtra("images", urls);
				context.startActivity(intent);
				return true;
			} else if(url.startsWith("http")){
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(viewIntent); 
				return true;
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The download thread also sets loadEnd and the read flag. This repeat is wrapped in a
			// catch, so a failure here does not stop pageFinish from being set.
			try {
				((ClipContentActivity)context).loadEnd(clip.getId());
				clip.setIfClipRead(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pageFinish = true;
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Errors also count as finished, so isLoadFinished turns true after a failed page too.
			pageFinish = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		/**
		 * Progress from 0 to 100 is scaled to the window's 0 to 10000 range, so 45 becomes 4500.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			((Activity) context).getWindow().setFeatureInt(
					Window.FEATURE_PROGRESS, newProgress * 100);

			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the requested space, so a 3 MB need raises the quota to 6 MB.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

	}

	/**
	 * Completing a pull from either end closes the hosting activity instead of refreshing.
	 */
	private OnRefreshListener2<WebView> refreshListener2 = new OnRefreshListener2<WebView>() {
		public void onPullDownToRefresh(
				PullToRefreshBase<WebView> refreshView) {
			((ClipContentActivity)context).exitAcitvity();
		}

		public void onPullUpToRefresh(
				PullToRefreshBase<WebView> refreshView) {
			((ClipContentActivity)context).exitAcitvity();
		}
	};

	private OnPullEventListener<WebView> pullListener2 = new OnPullEventListener<WebView>() {

		public void onPullEvent(PullToRefreshBase<WebView> refreshView,
				State state, Mode direction) {
			if (state == State.RELEASE_TO_REFRESH) {
				if (direction == Mode.PULL_FROM_END) {
				}
			}
		}
	};

	
	  private Bundle loadClipContent(String tagID) throws ZalraBexIOException {
		  	// Both downloaders are paused for the fetch and resumed in finally, so they restart
		  	// even when getClipContent throws. This needs the context to be an Activity.
		  	SingleThreadDownLoader.getCloudInstence((Activity)context).puase();
			SingleThreadDownLoader.getDownLoadInstence((Activity)context).puase();
		  
			try {
				ClipCenter clipCenter = new ClipCenter(context.getApplicationContext());
				return clipCenter.getClipContent(context.getApplicationContext(), tagID,
						clipContentURL, true);
			} finally {
				SingleThreadDownLoader.getCloudInstence((Activity)context).resume();
				SingleThreadDownLoader.getDownLoadInstence((Activity)context).resume();
			}
	  }

	
	public boolean isLoadFinished() {
		return pageFinish;
	}
}
