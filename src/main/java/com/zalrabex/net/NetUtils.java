/*
 * Wraps the service's GET calls: request() adds the dispatcher prefix to a query, sends it through
 * NetInterface.HttpRequest with a cookie flag and turns a failed result into an HttpException. The
 * message methods build their queries on it and parse the returned JSON into model objects. The
 * other helpers build HTTP clients, add the shared header and check connectivity.
 */
package com.zalrabex.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zalrabex.models.MessageBoardList;
import com.zalrabex.models.MessageList;
import com.zalrabex.models.MessageTopicList;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpException;
import org.apache.http.HttpMessage;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common request helpers and the message service calls.
 */
public class NetUtils {

	/**
	 * Every query passed to request() is appended to this prefix, so each query is a bare list of
	 * name=value pairs.
	 */
	private static final String URL_PREFIX = "http://www.zalrabex.com/VFanRequest.ashx?";
	// user id of the app's owner (shown in PicIdDialog)
	private static final String APP_OWNER_ID = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";

	public static String getAppid() {
		return APP_OWNER_ID;
	}

	// appends the app version to the query
	public static String getAppendUrl(Context context, String url) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The separator depends on whether the address already has a query, e.g. "list?page=1"
		// becomes "list?page=1&AppVersion=" plus the version name; when the package lookup fails
		// the parameter is sent empty.
		return url + (url.contains("?") ? "&" : "?") + "AppVersion=" + version;
	}

	/**
	 * A new client per call, giving up after 15 seconds of connecting or 30 seconds without data.
	 */
	public static HttpClient getHttpClient(Context context) throws IOException {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		return new DefaultHttpClient(httpParameters);
	}

	public static String execute(HttpClient httpClient, HttpGet request) throws IOException {
		addDefaultHeader(request);
		// The response body is decoded as UTF-8 whatever the status code.
		return EntityUtils.toString(httpClient.execute(request).getEntity(), "UTF-8");
	}

	public static void addDefaultHeader(HttpMessage request) {
		request.setHeader("Accept-Charset", "UTF-8");
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isConn(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the system has no connectivity service or no network is active; isWifi and
		// isConn then both return false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	// private messages
	public static MessageList getMessageList(Context context, String continueId) throws HttpException {
		return getMessageList(context, "2", continueId);
	}

	public static MessageList getMessageList(Context context, String type, String continueId) throws HttpException {
		// The paging queries ask for 25 items per call after the given continue id; the message
		// board query below asks for 19.
		return new MessageList(request(context, "MsgType=GetInternalMessageList&Type=" + type
				+ "&ContinueId=" + continueId + "&MaxCount=25&Source=2"));
	}

	public static MessageTopicList getMessageTpoicList(Context context, String continueId, String otherUserGuid) throws HttpException {
		return new MessageTopicList(request(context, "MsgType=GetInternalMessageTopic&OtherGuid=" + otherUserGuid
				+ "&ContinueId=" + continueId + "&MaxCount=25&Source=2"));
	}

	public static MessageBoardList getMessageBoardList(Context context, String rowKey) throws HttpException {
		return new MessageBoardList(request(context, "MsgType=GetMessageBoardList&ContinueId=" + rowKey
				+ "&MaxCount=19&Source=2"));
	}

	public static int getNewMessage(Context context, String type, String rowKey) throws HttpException, JSONException {
		String data = request(context, "MsgType=GetNewMessageCount&Type=" + type
				+ "&RowKey=" + (rowKey == null ? "" : rowKey));
		// Throws JSONException when the reply is not an object with an integer Count.
		return new JSONObject(data).getInt("Count");
	}

	// body is already URL-encoded
	public static Bundle messageBoardSendMessage(Context context, String senderName, String senderImage, String body) {
		Bundle bundle = new Bundle();
		String status = null;
		try {
			// Name and image are URL-encoded here; the body goes into the query as given.
			String data = request(context, "MsgType=SendMessageBoardMessage&SenderName=" + URLEncoder.encode(senderName)
					+ "&SenderImage=" + URLEncoder.encode(senderImage) + "&Body=" + body + "&Source=2");
			bundle.putString("data", data);
			status = new JSONObject(data).getString("Status");
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// "ret" is SUCCESS only for a Status of "CODE00"; a failed request or unparsable reply
		// leaves status null and gives "FAIL", with "data" set only when the request itself
		// succeeded.
		bundle.putString("ret", "CODE00".equals(status) ? NetInterface.SUCCESS : "FAIL");
		return bundle;
	}

	// GET on the dispatcher, with the cookie when one is stored
	private static String request(Context context, String query) throws HttpException {
		SharedPreferences sp = context.getSharedPreferences("USER_LOGIN_INFO", Context.MODE_PRIVATE);
		// The cookie flag is set only when a non-empty cookie is stored in the login preferences.
		boolean addCookie = !sp.getString(NetInterface.JIANKE_COOKIE_NAME, "").equals("");
		Bundle bundle = NetInterface.HttpRequest(context, URL_PREFIX + query, addCookie, null);
		// Any result but SUCCESS becomes an HttpException whose message is the returned data.
		if (!NetInterface.SUCCESS.equals(bundle.getString("ret"))) {
			throw new HttpException(bundle.getString("data"));
		}
		return bundle.getString("data");
	}
}
