/*
 * Loads list images on background threads and reports each result or failure to a listener through
 * mHandler. Each thread first waits on the shared lock monitor while loading is paused. loadImage
 * then marks its key in the static imageCache and reads a titlepic file named by clip id from
 * external storage. Only for an unmarked key with no file does it download through
 * Utils.loadImageFromUrl, saving the download as a PNG under clipImageCache. lock(), unlock() and
 * restore() flip mAllowLoad and firstLoad, and setLoadLimit picks which positions still load once
 * firstLoad is off.
 */
package com.zalrabex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/***
 * 
 *多线程异步图片加载类
 * 
 */
public class AsyncImageLoader {

	public static final String TAG = AsyncImageLoader.class.getSimpleName();

	// 图片缓存,防止重复加载,造成OOM

	public static HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();

	private Object lock = new Object();

	private boolean mAllowLoad = true;

	/**
	 * While true, a thread loads whatever its position; lock() clears it and only restore() sets
	 * it again.
	 */
	private boolean firstLoad = true;

	/**
	 * Inclusive position range that loadImageThread still loads once firstLoad is off.
	 */
	private int mStartLoadLimit = 0;

	private int mStopLoadLimit = 0;

	/*
	 * gridview 中需要用到
	 */
	final Handler mHandler = new Handler();

	private HashMap<String, String> clipContentCache = new HashMap<String, String>();

	/**
	 * Background WebView.
	 */
	private WebView mWebView = null;

	/***
	 * 设置可视范围内开始加载图片的 item顺序
	 * 
	 * @param startLoadLimit
	 * @param stopLoadLimit
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// A reversed range is ignored and the previous limits stay.
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	/**
	 * Does not notify, so threads already waiting on lock stay blocked until unlock().
	 */
	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}

	/***
	 * 锁定图片的加载操作
	 */
	public void lock() {
		// Threads reaching the wait after this block there; threads already past it finish their
		// load.
		mAllowLoad = false;
		firstLoad = false;
	}

	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public void loadImageThread(final int position, final String tagID,
			final String imageUrl, final OnImageLoadListener mListener,
			final String imageType, final Context context,
			final onClipContentLoadListener clipContentListener) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				// A single if, not a loop: one notify or an interrupt lets the thread go on to
				// test the flags.
				synchronized (lock) {
					if (!mAllowLoad) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// With firstLoad true and position within the limits both blocks run, so loadImage
				// is called twice; the second call finds the key marked and only reads the file.
				if (mAllowLoad && firstLoad) {
					if (mListener != null) {
						loadImage(imageUrl, tagID, mListener, imageType);
					}
				}

				// Example: with limits 3 to 8 after lock(), position 5 loads while position 10
				// does nothing and posts no error.
				if (mAllowLoad && position <= mStopLoadLimit
						&& position >= mStartLoadLimit) {
					if (mListener != null) {
						loadImage(imageUrl, tagID, mListener, imageType);
					}
				}
			}

		}).start();
	}

	/**
	 * No position check here: it loads only while firstLoad is true, so after lock() its threads
	 * load nothing until restore().
	 */
	public void loadImageThreadTopic(final int position, final String tagID,
			final String imageUrl, final OnImageLoadListener mListener,
			final String imageType, final Context context,
			final onClipContentLoadListener clipContentListener) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				synchronized (lock) {
					if (!mAllowLoad) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (mAllowLoad && firstLoad) {
					if (mListener != null) {
						loadImage(imageUrl, tagID, mListener, imageType);
					}
				}
			}

		}).start();
	}

	/**
	 * Creates a WebView in the background.
	 * 
	 * @param context
	 *            application context.
	 * @return WebView.
	 */
	private WebView getAnonymousWebView(Context context) {

		if (mWebView != null) {
			return mWebView;
		}

		mWebView = new WebView(context);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		// Replaced by LOAD_CACHE_ELSE_NETWORK at the end of this method, so cached content comes
		// before the network.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = context.getApplicationContext().getCacheDir()
				.getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setBlockNetworkImage(false);
		mWebView.getSettings().setAppCacheEnabled(true);
		// 设置cache可用
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		return mWebView;
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			if (url.endsWith(".png") || url.endsWith(".jpg")
					|| url.endsWith(".gif") || url.endsWith(".bmp")
					|| url.endsWith(".jpeg")) {
			}
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps every navigation inside this WebView; returning true marks the URL as handled
			// here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the requested space each time the quota is hit, e.g. 3 MB needed gives
			// a 6 MB quota.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * The result reaches mListener only through mHandler, as onImageLoad with the drawable or
	 * onError with tagID.
	 */
	private void loadImage(final String mImageUrl, final String tagID,
			final OnImageLoadListener mListener, final String imageType) {
		Drawable drawable = null;

		boolean store2file = false;

		// The key is tagID + imageType, and the stored value is always null: only key presence
		// matters. A repeated key reads just the file. If that file is absent, onError is posted.
		String cacheKey = new StringBuilder(String.valueOf(tagID))
				.append(imageType).toString();
		boolean cached;
		// Check and insert share one lock so two threads with the same key cannot both take the
		// download path.
		synchronized (imageCache) {
			cached = imageCache.containsKey(cacheKey);
			if (!cached) {
				imageCache.put(cacheKey, null);
			}
		}
		if (cached) {
			drawable = readDrawableFromFile(mImageUrl, tagID);

		} else {
			// A new key still tries the file first, reusing an image saved earlier without network
			// access.
			drawable = readDrawableFromFile(mImageUrl, tagID);
			if (drawable == null) {
				try {
					drawable = Utils.loadImageFromUrl(mImageUrl);
				} catch (IOException e) {
					drawable = null;
					e.printStackTrace();
				}
				if (drawable != null) {
					store2file = true;
				} else {
					// Dropping the key after a failed download lets a later request try the
					// network again.
					synchronized (imageCache) {
						imageCache.remove(cacheKey);
					}
				}
			}
		}
		if (drawable != null) {
			final Drawable drawableFinal = drawable;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onImageLoad(tagID, drawableFinal);
				}
			});
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onError(tagID);
				}
			});
		}
		// Written after the result is posted, so the listener does not wait on the disk write.
		if (store2file) {
			storeDrawable2File(drawable, mImageUrl, tagID);
		}
	}

	/***
	 * 获取 内容图片的 cache dir 路径
	 * 
	 * @return
	 */
	public static String getContentDrawableDir() {
		return new StringBuilder("file://")
				.append(Environment.getExternalStorageDirectory().getPath())
				.append("/ZalraBex/").append("contentImageCache/").toString();
	}

	/*
	 * tagID 是 clipId
	 */
	public static Drawable readDrawableFromFile(String url, String clipId) {

		return readDrawableFromFile(url, clipId, "clipImageCache/");
	}

	/*
	 * tagID 是 clipId
	 */
	public static Drawable readClipDrawableFromFile(String url, String clipId) {

		return readDrawableFromFile(url, clipId, "contentImageCache/");
	}

	/*
	 * tagID 是 clipId
	 */
	public static Drawable readDrawableFromFile(String url, String clipId,
			String folder) {
		Drawable drawable = null;
		String filename = new StringBuilder(String.valueOf(Environment
				.getExternalStorageDirectory().getPath()))
				.append("/ZalraBex/").append(folder).toString();
		// A null url gives null; otherwise the path uses clipId alone, e.g. clipId 42 tries
		// titlepic42.jpg.png, then titlepic42.
		if (url != null) {
			String filename1 = new StringBuilder(String.valueOf(filename))
					.append("titlepic").append(clipId).append(".jpg.png")
					.toString();
			String filename2 = new StringBuilder(String.valueOf(filename))
					.append("titlepic").append(clipId).toString();
			File file1 = new File(filename1);
			File file2 = new File(filename2);

			if (file1.exists() || file2.exists()) {
				if (file1.exists()) {
					drawable = Drawable.createFromPath(filename1);
				} else if (file2.exists()) {
					drawable = Drawable.createFromPath(filename2);
				}
			}
		}
		return drawable;
	}

	/**
	 * Creates ZalraBex, then clipImageCache, one mkdir each, and writes titlepic plus clipId with
	 * no extension, the second name readDrawableFromFile tries.
	 */
	public static void storeDrawable2File(Drawable drawable, String url,
			String clipId) {
		String downloadPath = Environment.getExternalStorageDirectory()
				.getPath();
		downloadPath = new StringBuilder(String.valueOf(downloadPath))
				.append("/ZalraBex/").toString();
		File file = new File(downloadPath);
		if (!file.exists()) {
			file.mkdir();
		}
		downloadPath = new StringBuilder(String.valueOf(downloadPath))
				.append("clipImageCache/").toString();
		File file1 = new File(downloadPath);
		if (!file1.exists()) {
			file1.mkdir();
		}
		String filename = url.replace('/', '_');
		filename = filename.replace(':', '-');
		filename = "titlepic" + clipId;

		try {
			final FileOutputStream os = new FileOutputStream(
					new StringBuilder(String.valueOf(downloadPath))
							.append(filename).toString());
			// Only a BitmapDrawable works here; any other type throws ClassCastException, which
			// neither catch handles.
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks run on the thread whose looper mHandler was created with.
	 */
	public interface OnImageLoadListener {
		public void onImageLoad(String tagID, Drawable drawable);

		public void onError(String tagID);
	}

	public interface onClipContentLoadListener {
		public void onClipContentLoad(String content);

		public void onError(String clipContentId);
	}

}
