/*
 * Runs as an Android service that either checks a server for an app update or downloads files,
 * depending on the extras and action of each start intent. An intent carrying a file name is
 * routed by its type extra: "check" runs LoadAppInfoTask, whose JSON reply opens DownLoadApk for a
 * required or optional update, and "download" fetches one URL on a plain thread into a fixed file
 * on external storage and then opens it as a package. Other intents use ACTION_START and
 * ACTION_STOP to start or cancel a DownloadTask keyed by package name in mDownLoadingTask. That
 * task resumes into a .temp file with ranged GET requests and reports start, progress, success,
 * failure and cancel as broadcasts. cacheDir, sdDir and the Handler are set in onCreate and read
 * by the tasks.
 */
package com.zalrabex.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.home.BootActivity;
import com.zalrabex.home.DownLoadApk;
import com.zalrabex.net.NetInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParamBean;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager extends Service {

	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Update-check endpoint handed to LoadAppInfoTask when the type extra is "check".
	 */
	private static final String GET_APPINFO = "http://www.clips.example/VFanRequest.ashx?MsgType=GetAppInfo&Source=2";

	private static final int NOTIFICATION_ID_DOWNLOAD_FINASH = 5010;

	/**
	 * Extra key under which a failure broadcast carries the task's error text.
	 */
	private static final String KEY_DOWNLAOD_ERROR = "key_download_error";

	/**
	 * Extra keys shared by incoming start intents and outgoing status broadcasts; URI, file name
	 * and package name tell a receiver which download an event belongs to.
	 */
	public static final String KEY_DOWNLOAD_URI = "key_download_uri";

	public static final String KEY_DOWNLOAD_FILE_NAME = "key_download_file_name";

	public static final String KEY_DOWNLOAD_NAME = "key_download_name";

	/**
	 * onStart reads this extra only when a file name is present; "check" picks the update check
	 * and "download" picks the direct file download.
	 */
	public static final String KEY_DOWNLOAD_TYPE = "key_download_type";

	/**
	 * Carries progress as a whole percent; it is broadcast only while the total is not yet
	 * reached, so it stays below 100.
	 */
	public static final String KEY_DOWNLOAD_STEP = "key_download_step";

	public static final String KEY_DOWNLOAD_PKG_NAME = "key_download_pkg";

	/**
	 * Extra key for the style value; when that value equals KEY_DOWNLOAD_STYLE_VERSION, a check
	 * that finds no update shows the already-newest toast.
	 */
	public static final String KEY_DOWNLOAD_STYLE = "user_click";

	public static final String KEY_DOWNLOAD_STYLE_VERSION = "user";

	/**
	 * Span of each ranged request: 30 * 1024 = 30720. A request from byte 0 asks for
	 * "bytes=0-30720", which is 30721 bytes because HTTP byte ranges include both ends.
	 */
	private static final long RANGE_PAGE = 1024 * 30;

	/**
	 * Suffix of the file while it is still downloading
	 */
	private static final String TEMP_FILE_SUFFIX = ".temp";

	/**
	 * Appended to the external storage root, or to the cache folder when no storage path is known,
	 * to form the folder DownloadTask saves into.
	 */
	public static final String DIR_DOWNLOAD = "/Zalrabex/weibo/download/";

	/**
	 * Broadcast actions sent by DownloadTask; each one carries the URI, file name and package
	 * extras.
	 */
	public static final String ACTION_DOWNLOAD_START = "com.zalrabex.download.start";

	public static final String ACTION_DOWNLOAD_UPDATE = "com.zalrabex.download.update";

	public static final String ACTION_DOWNLOAD_FAIL = "com.zalrabex.download.fail";

	public static final String ACTION_DOWNLOAD_SUCCESS = "com.zalrabex.download.success";

	public static final String ACTION_DOWNLOAD_CANCEL = "com.zalrabex.download.cancel";

	/**
	 * Holds the same string as ACTION_DOWNLOAD_START, so the start command and the start broadcast
	 * share one action name.
	 */
	public static final String ACTION_START = "com.zalrabex.download.start";

	public static final String ACTION_STOP = "com.zalrabex.download.stop";

	/**
	 * Running DownloadTasks keyed by package name. Every access is synchronized on the map,
	 * because tasks remove themselves from worker threads while onStart adds and checks entries on
	 * the main thread.
	 */
	private Map<String, DownloadTask> mDownLoadingTask = new HashMap<String, DownloadTask>(
			2);

	/**
	 * Downloads one file on the AsyncTask worker. execute takes url, file name, package name and
	 * nickname in that order, and status goes out through broadcasts and toasts posted to mHandler
	 * rather than through onPostExecute.
	 */
	private class DownloadTask extends AsyncTask<String, Void, Void> {

		private String url;
		private String name;
		private String nickname;
		private String pkg;

		/**
		 * 是否取消已下载到本地的数据
		 */
		private volatile boolean isCancel = false;

		/**
		 * Sent under KEY_DOWNLAOD_ERROR with a failure broadcast; when it is empty, the failure
		 * toast uses the nickname-based message.
		 */
		private String error = null;

		/**
		 * Last progress percent that was broadcast.
		 */
		private long mStep;

		/**
		 * Picks the save folder, creates it if needed, broadcasts start and then runs the whole
		 * transfer synchronously through rawOpenUrl. An IOException raised outside rawOpenUrl's
		 * own try, such as opening the temp file, is only printed here, so no end broadcast
		 * follows.
		 */
		@Override
		protected Void doInBackground(String... params) {

			String sdSavePath = null;
			// Falls back to the app cache folder when no external storage path is known.
			if (TextUtils.isEmpty(sdDir)) {
				sdSavePath = cacheDir + DIR_DOWNLOAD;
			} else {
				sdSavePath = sdDir + DIR_DOWNLOAD;
			}
			// The order matches the execute call in onStart: url, name, pkg, nickname.
			url = params[0];
			name = params[1];
			pkg = params[2];
			nickname = params[3];

			try {
				File path = new File(sdSavePath);
				if (!path.exists()) {
					path.mkdirs();
				}
				// name is appended directly, so it must be a bare file name; DIR_DOWNLOAD already
				// ends with a slash.
				String filename = sdSavePath + name;

				downloadStart();
				rawOpenUrl(url, "get", null, DownloadManager.this, filename);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Runs on the worker thread when the loop sees isCancel. It drops this task from the map
		 * so a later ACTION_START can begin again, broadcasts the cancel, and posts the toast to
		 * mHandler because a Toast needs the main thread's looper.
		 */
		protected void cancelled() {
			synchronized (mDownLoadingTask) {
				mDownLoadingTask.remove(pkg);
			}
			Intent it = new Intent(ACTION_DOWNLOAD_CANCEL);
			it.putExtra(KEY_DOWNLOAD_URI, url);
			it.putExtra(KEY_DOWNLOAD_FILE_NAME, name);
			it.putExtra(KEY_DOWNLOAD_PKG_NAME, pkg);
			sendBroadcast(it);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String message = String.format("test", nickname);
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * Set and post download start status
		 */
		public void downloadStart() {
			Intent it = new Intent(ACTION_DOWNLOAD_START);
			it.putExtra(KEY_DOWNLOAD_URI, url);
			it.putExtra(KEY_DOWNLOAD_FILE_NAME, name);
			it.putExtra(KEY_DOWNLOAD_PKG_NAME, pkg);
			sendBroadcast(it);
		}

		/**
		 * Returns NOTHING when there is no active network or it is unavailable, MOBILE for a
		 * mobile connection, and WIFI for any other type.
		 */
		public NetworkState getNetworkState(Context ctx) {
			ConnectivityManager connManager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isAvailable()) {
				return NetworkState.NOTHING;
			} else {
				if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					return NetworkState.MOBILE;
				} else {
					return NetworkState.WIFI;
				}
			}
		}

		/**
		 * Builds a fresh client for one transfer with 30-second connect and read timeouts;
		 * rawOpenUrl shuts it down in its finally block.
		 */
		public HttpClient getHttpClient(Context context) {
			getNetworkState(context);
			HttpClient httpClient = new DefaultHttpClient();
			NetworkState currentNetwork = NetworkState.NOTHING;
			HttpParams params = httpClient.getParams();
			HttpConnectionParamBean paramsBean = new HttpConnectionParamBean(
					params);
			paramsBean.setSoTimeout(30000);
			paramsBean.setConnectionTimeout(30000);
			return httpClient;
		}

		/**
		 * Broadcasts success or failure with the identifying extras and removes the task from the
		 * map. It then posts the matching toast to the main thread.
		 */
		public void downloadEnd(boolean success, Exception e) {
			Intent it = null;
			if (success) {
				it = new Intent(ACTION_DOWNLOAD_SUCCESS);
			} else {
				it = new Intent(ACTION_DOWNLOAD_FAIL);
				it.putExtra(KEY_DOWNLAOD_ERROR, error);
			}
			it.putExtra(KEY_DOWNLOAD_URI, url);
			it.putExtra(KEY_DOWNLOAD_FILE_NAME, name);
			it.putExtra(KEY_DOWNLOAD_PKG_NAME, pkg);
			sendBroadcast(it);

			synchronized (mDownLoadingTask) {
				mDownLoadingTask.remove(pkg);
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (success) {
						String message = String.format("test", nickname);
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					} else {
						String message = null;
						// An empty error gives the nickname-based message, and any error text
						// gives the fixed "error2" message.
						if (TextUtils.isEmpty(error)) {
							message = String.format("test", nickname);
						} else {
							message = "error2";
						}
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		/**
		 * Broadcasts progress; step is the percent computed in rawOpenUrl.
		 */
		public void downloadUpdate(int step) {
			Intent it = new Intent(ACTION_DOWNLOAD_UPDATE);
			it.putExtra(KEY_DOWNLOAD_URI, url);
			it.putExtra(KEY_DOWNLOAD_FILE_NAME, name);
			it.putExtra(KEY_DOWNLOAD_PKG_NAME, pkg);
			it.putExtra(KEY_DOWNLOAD_STEP, step);
			sendBroadcast(it);
		}

		/**
		 * Joins the bundle's entries as key=value pairs separated by &, URL-encoding each part,
		 * and returns an empty string for a null bundle. For example, {a: "x y"} gives "a=x+y".
		 * Pair order follows the bundle's key set.
		 */
		public String encodeUrl(Bundle parameters) {
			if (parameters == null) {
				return "";
			}

			StringBuilder url = new StringBuilder();
			boolean bFirst = true;
			for (String key : parameters.keySet()) {
				if (bFirst) {
					bFirst = false;
				} else {
					url.append("&");
				}
				url.append(URLEncoder.encode(key) + "="
						+ URLEncoder.encode(parameters.getString(key)));
			}
			return url.toString();
		}

		/**
		 * Fetches url into localPath in RANGE_PAGE slices, appending each reply to localPath.temp
		 * and renaming that file to localPath once the server's total is reached. It returns at
		 * once when localPath already exists. A .temp file left by an earlier run is resumed from
		 * its current length.
		 */
		public void rawOpenUrl(String url, String method, Bundle params,
				Context context, String localPath) throws IOException {
			File outputFile = new File(localPath);
			if (outputFile.exists()) {
				return;
			}

			File tempFile = new File(localPath + TEMP_FILE_SUFFIX);
			// Append mode puts resumed bytes after what is already on disk.
			FileOutputStream outputStream = new FileOutputStream(tempFile, true);
			String language = BootActivity.getLanguage();
			HttpClient httpClient = getHttpClient(context);

			// With params null, encodeUrl gives "", so the request ends in "?&lang=" followed by
			// the language.
			String urlExtra = url + "?" + encodeUrl(params) + "&lang="
					+ language;
			HttpGet getRequest;
			HttpResponse httpResponse;
			HttpEntity httpEntity;
			long currentLength, finalLength;
			try {
				// Resume point: the bytes already on disk from an earlier attempt.
				currentLength = tempFile.length();
				while (true) {
					// isCancel is set on the main thread by ACTION_STOP; checking it before each
					// request lets a stop take effect between slices.
					if (isCancel) {
						cancelled();
						break;
					}
					StringBuilder rangeBuilder = new StringBuilder("bytes=");
					rangeBuilder.append(currentLength);
					rangeBuilder.append("-");
					// Example: with currentLength 30721 the header is "bytes=30721-61441".
					rangeBuilder.append(currentLength + RANGE_PAGE);
					getRequest = new HttpGet(urlExtra);
					getRequest.addHeader("Range", rangeBuilder.toString());
					try {
						httpResponse = httpClient.execute(getRequest);
					} catch (NullPointerException e) {
						httpResponse = httpClient.execute(getRequest);
					}
					httpResponse.getStatusLine().getStatusCode();
					httpEntity = httpResponse.getEntity();

					Header[] rangeHeader = httpResponse
							.getHeaders("Content-Range");
					Header[] lengthHeaders = httpResponse.getHeaders("Content-Length");
					// A reply without Content-Range means the server sent the whole body. The temp
					// file is reopened without append, overwritten with that body, and the loop
					// ends as if the download were complete.
					if (rangeHeader == null || rangeHeader.length == 0) {
						outputStream.close();
						outputStream = new FileOutputStream(tempFile, false);
						httpEntity.writeTo(outputStream);
						break;
					} else {
						httpEntity.writeTo(outputStream);
					}
					// Content-Range has the form "bytes start-end/total", and the part after the
					// slash is the full size; "bytes 0-30720/100000" gives finalLength 100000.
					String range = rangeHeader[0].getValue();
					int sp = range.indexOf('/');
					String perLen = range.substring(sp + 1);
					finalLength = Long.parseLong(perLen);
					// Bytes received this round come from Content-Length, or, without that header,
					// from how much the temp file grew.
					long packageLen = lengthHeaders.length > 0 ? Long.parseLong(lengthHeaders[0]
							.getValue()) : tempFile.length() - currentLength;
					currentLength = currentLength + packageLen;
					// Stops once the received count reaches the total; otherwise it reports the
					// percent. After 30721 of 100000 bytes, 100 * 30721 / 100000 gives 30 by
					// integer division.
					if (finalLength <= currentLength) {
						break;
					} else {
						// UI update
						long step = (100 * currentLength / finalLength);
						downloadUpdate((int) step);
						mStep = step;
					}
				}

				// After a cancel the temp file is kept, so a later start resumes it. Otherwise the
				// finished file takes its final name before success is reported.
				if (!isCancel) {
					tempFile.renameTo(outputFile);
					downloadEnd(true, null);
				} else {
					// Marks the AsyncTask cancelled; onStart replaces a stored task for a package
					// once it reports isCancelled.
					this.cancel(true);
				}

			} catch (IOException e) {
				// a failed transfer reports the failure
				downloadEnd(false, e);
				return;
			} finally {
				// Shutting down the connection manager releases this client's connections; every
				// transfer builds its own client.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
				// An IOException thrown while closing leaves rawOpenUrl and is only printed by
				// doInBackground.
				outputStream.close();
			}
			return;
		}

	}

	/**
	 * Created in onCreate on the main thread so that tasks can post toasts to it from their worker
	 * threads.
	 */
	private Handler mHandler;

	/**
	 * Static so DownloadTask can read the cache path set in onCreate and the storage path that
	 * checkSDCard refreshes before each start.
	 */
	private static String cacheDir;
	private static String sdDir;

	/**
	 * Returns null, so the service can only be started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Fetches the app-info reply off the main thread. onPostExecute then acts on it on the main
	 * thread and may start DownLoadApk or stop the service.
	 */
	private class LoadAppInfoTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject appNameObj = null;
			// An earlier check's answer must not stand in for a check that failed.
			appIsUpdate = null;
			// getString throws JSONException for a missing key; if AppIsUpdate is missing,
			// appIsUpdate stays null and no branch below runs.
			try {
				appNameObj = new JSONObject(result);
				if (appNameObj != null) {
					appIsUpdate = appNameObj.getString("AppIsUpdate");
					appUrl = appNameObj.getString("AppDownLoadPath");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only "require" or "optional" with a URL, or "none", lead anywhere; any other value
			// leaves the service running with nothing done.
			if (appIsUpdate != null) {
				if (appIsUpdate.equals("require") && appUrl != null) {
					mustUpdate();
				} else if (appIsUpdate.equals("optional") && appUrl != null) {
					optionalUpdate();
				} else if (appIsUpdate.equals("none")) {
					// The already-newest toast shows only when the style extra of the latest start
					// intent was "user".
					if (KEY_DOWNLOAD_STYLE_VERSION.equals(style)) {
						Toast toast = Toast.makeText(getApplicationContext(),
								getApplication().getString(R.string.already_newst_version),
								Toast.LENGTH_SHORT);
						toast.show();
					}
					// Only the no-update path stops the service; the update paths leave it running
					// after launching DownLoadApk.
					stopSelf();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Returns the "data" string of the NetInterface reply for the given URL; onStart passes
		 * GET_APPINFO as params[0].
		 */
		@Override
		protected String doInBackground(String... params) {
			String urlserver = params[0];
			Bundle bs = NetInterface.HttpRequest(getApplicationContext(),
					urlserver, false, null);
			return bs.getString("data");
		}

	}

	/**
	 * Stores the cache and storage paths and builds the main-thread Handler before any onStart
	 * call can start a task.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		cacheDir = getCacheDir().getAbsolutePath();
		sdDir = getSDPath();
		mHandler = new Handler();
	}

	/**
	 * Refreshes sdDir. When no external storage is mounted it shows a toast and returns false, so
	 * onStart ignores that intent.
	 */
	private boolean checkSDCard() {
		sdDir = getSDPath();
		if (TextUtils.isEmpty(sdDir)) {
			Toast.makeText(this, "instert sdcard", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Asks the system to open f as an Android package through ACTION_VIEW; NEW_TASK is needed
	 * because the activity is started from a service context.
	 */
	public void openFile(File f) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction(Intent.ACTION_VIEW);

		String type = "application/vnd.android.package-archive";
		String fileName = f.toString();
		Uri path = Uri.fromFile(new File(fileName));
		intent.setDataAndType(path, type);

		startActivity(intent);
	}

	/**
	 * Returns the external storage root path when its state is MEDIA_MOUNTED, otherwise null.
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();

		}
		return sdDir != null ? sdDir.toString() : null;
	}

	/**
	 * Extras of the latest onStart intent, overwritten by each start. DownloadTask and the
	 * download thread get their own copies, but LoadAppInfoTask reads style only when its reply
	 * arrives.
	 */
	public String url, name, pkg, dt, style;

	/**
	 * Routes each start intent. One with a file name goes to the check or download path by its
	 * type extra and returns; for any other intent, the action decides whether to start or stop
	 * the DownloadTask for pkg.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			url = intent.getStringExtra(KEY_DOWNLOAD_URI);
			name = intent.getStringExtra(KEY_DOWNLOAD_FILE_NAME);
			pkg = intent.getStringExtra(KEY_DOWNLOAD_PKG_NAME);
			dt = intent.getStringExtra(KEY_DOWNLOAD_TYPE);
			style = intent.getStringExtra(KEY_DOWNLOAD_STYLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (name != null) {
			if (!checkSDCard()) {
				return;
			}
			// dt must be set whenever a file name is given, since equals is called on it directly.
			if (dt.equals("check")) {
				try {
					LoadAppInfoTask loadAppInfoTask = new LoadAppInfoTask();
					loadAppInfoTask.execute(GET_APPINFO);
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}
			} else if (dt.equals("download")) {
				// Copied into a final local so the thread keeps this start's URL even if a later
				// onStart changes url.
				final String downloadUrl = url;
				// downLoadFile is static synchronized, so overlapping download requests run one
				// after another.
				new Thread(new Runnable() {
					@Override
					public void run() {
						File file = downLoadFile(downloadUrl);
						if (file != null) {
							openFile(file);
						}
					}
				}).start();
			}
			return;
		}
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_START.equals(action)) {
			if (!checkSDCard()) {
				return;
			}
			synchronized (mDownLoadingTask) {
				// A package already in the map is left alone unless its task was cancelled, so
				// repeated starts never run two transfers for one package; a replacement task
				// resumes from the .temp file.
				if (!mDownLoadingTask.containsKey(pkg)) {
					DownloadTask task = new DownloadTask();
					mDownLoadingTask.put(pkg, task);
					task.execute(url, name, pkg, "nickname");
				} else {
					DownloadTask task = mDownLoadingTask.get(pkg);
					if (task.isCancelled()) {
						mDownLoadingTask.remove(pkg);
						task = new DownloadTask();
						mDownLoadingTask.put(pkg, task);
						task.execute(url, name, pkg, "nickname");
					}
				}
			}
		} else if (ACTION_STOP.equals(action)) {
			if (!checkSDCard()) {
				return;
			}
			synchronized (mDownLoadingTask) {
				if (mDownLoadingTask.containsKey(pkg)) {
					DownloadTask task = mDownLoadingTask.get(pkg);
					if (task != null) {
						// cancel(true) flags the AsyncTask and interrupts its thread. isCancel is
						// what rawOpenUrl polls, so its loop ends before the next request and
						// reports the cancel.
						task.cancel(true);
						task.isCancel = true;
					}
				}
			}
		}
	}

	/**
	 * Opens DownLoadApk from the service with the update type and the URL from the last reply;
	 * optionalUpdate differs only in the type.
	 */
	private void mustUpdate() {
		Intent intent = new Intent(getApplicationContext(), DownLoadApk.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("upgradetype", "require");
		intent.putExtra("url", appUrl);
		startActivity(intent);
	}

	private void optionalUpdate() {
		Intent intent = new Intent(getApplicationContext(), DownLoadApk.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("upgradetype", "optional");
		intent.putExtra("url", appUrl);
		startActivity(intent);
	}

	/**
	 * Set true when downLoadFile starts.
	 */
	public static Boolean downloadStatus = false;

	/**
	 * Results of the last update check, kept in static fields so they outlive this service; appUrl
	 * starts as the text "null", not a null reference.
	 */
	public static String appIsUpdate = null;
	public static String appUrl = "null";

	/**
	 * Downloads httpUrl with one plain GET into a fixed file under the external storage root,
	 * overwriting any earlier copy, and returns that file. On an I/O error it deletes the partial
	 * file and returns null. A malformed URL is printed and the unwritten file object is returned.
	 */
	public synchronized static File downLoadFile(String httpUrl) {
		File tmpFile = new File("//sdcard");
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		final File file = new File(getSDPath() + "/jianke.apk");
		URL url = null;
		downloadStatus = true;
		try {
			url = new URL(httpUrl);
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				conn = (HttpURLConnection) url
						.openConnection();
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				// Copies in reads of up to 256 bytes until read returns 0 or -1 at end of stream.
				byte[] buf = new byte[256];
				conn.connect();
				double count = 0;
				if (conn.getResponseCode() < 400) {
					while (count <= 100 && is != null) {
						int numRead = is.read(buf);
						if (numRead <= 0) {
							break;
						} else {
							fos.write(buf, 0, numRead);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Deleting here means a null return never leaves a partial file behind.
				file.delete();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Kind of active connection, as classified by getNetworkState.
	 */
	public enum NetworkState {
		NOTHING, MOBILE, WIFI
	};

}
