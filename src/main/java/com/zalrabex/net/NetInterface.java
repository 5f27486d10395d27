/*
 * Wraps a remote HTTP service for the app's screens: each static method builds a request URL or a
 * form parameter list, sends it with Apache HttpClient, and returns the reply as a Bundle, a
 * string or a model object. Most calls go through HttpRequest, which can add the session cookie
 * stored under "Jianke" in the "USER_LOGIN_INFO" preferences and reports the result under "ret"
 * with the body or an error text under "data". LoginRequest and LoginRequestGet are where that
 * cookie value is obtained: they copy it from the client's cookie store into the returned JSON.
 * The wrapper methods then parse that JSON, check its "Error" or "Status" field, and copy chosen
 * fields or array items as strings into a new Bundle. A second group (httpget, getResearchResult,
 * getClipContent, getPicClip) uses the client from NetUtils and returns the raw response text.
 */
package com.zalrabex.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.zalrabex.android.R;
import com.zalrabex.business.SiteNameCenter;
import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.home.BootActivity;
import com.zalrabex.models.CollectBean;
import com.zalrabex.models.MsgNum;
import com.zalrabex.models.SiteNameUidPair;
import com.zalrabex.util.DimenCalcClass;
import com.zalrabex.util.UserInfoClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetInterface {
	
	/**
	 * Result codes written under "ret". Wrappers test them with endsWith(SUCCESS), which works
	 * because neither FAIL code ends with "SUCCESS".
	 */
	public static final String SUCCESS = "SUCCESS";
	public static final String FAIL_COOKIE_NOT_STORED = "FAIL_COOKIE_NOT_STORED";
	public static final String FAIL_COOKIE_EXPIRED = "FAIL_COOKIE_EXPIRED";
	public static final String FAIL_NETWORK_OPERATION = "FAIL_NETWORK_OPERATION";
	/**
	 * Used three ways: as the cookie name sent in the Cookie header, as the preferences key
	 * holding its value, and as the JSON key added to the login reply.
	 */
	public static final String JIANKE_COOKIE_NAME = "Jianke";	
	public static final String TAG = NetInterface.class.getSimpleName();
	
	
	/**
	 * Copied from BootActivity once, when this class is first initialized; later changes to
	 * BootActivity.mDensity are not seen here.
	 */
	static int mDensity = BootActivity.mDensity;
	/**
	 * Ends with "?", so callers append "MsgType=..." directly and join every further parameter
	 * with "&".
	 */
	private static String URL_PREFIX = "http://www.zalrabex.com/VFanRequest.ashx?";
	/**
	 * Base for the "/api/..." endpoints, which take "format=json" as their first query parameter.
	 */
	private static String URL_BASE = "http://www.zalrabex.com";
	
	//片子图片地址
	 public static String getClipTitlePicURL(Context context,String clipId){
		 
		// The picture name is the clip id followed by "m.jpg"; NetUtils.getAppendUrl then adds its
		// own query parameters to the result.
		return NetUtils.getAppendUrl(context,  "http://eachcloudcn.blob.core.chinacloudapi.cn/titlepic/" + clipId + "m.jpg?Source=2");
	}
	/**
	 * 
	 * 获取片子地址
	 * 
	 */
	 public static String getClipContentURL(Context context,String clipID,int width){
		
		// Together these reduce to isWifi || autoLoadOffWifi. Only when both are false does the
		// URL gain lazyLoad=true.
		boolean autoLoadOffWifi = ConnChangeBcReceiver.getAutoLoadClipImageNoneWifi(context); //非WIFI网络是否自动加载图片
		boolean isWifi = NetUtils.isWifi(context);  //是否WIFI网络
		if (isWifi || (!isWifi && autoLoadOffWifi))//(WIFI网络              )||(非WIFI网络,且设置非WIFI网络也自动加载图片) 
		{			
			// Width is turned into density-independent units with integer division: width 720 on a
			// density of 320 gives 720 * 160 / 320 = 360.
			return NetUtils.getAppendUrl(context, "http://www.zalrabex.com/" + clipID + ".clip?InApp2=1&Width=" + width * DisplayMetrics.DENSITY_DEFAULT / DimenCalcClass.mDensity +"&Source=2");
		} else {
			
			return NetUtils.getAppendUrl(context, "http://www.zalrabex.com/" + clipID + ".clip?InApp2=1&lazyLoad=true&Width=" + width * DisplayMetrics.DENSITY_DEFAULT / DimenCalcClass.mDensity +"&Source=2");
		}
    }
	
	 
	 public static String getWeiXinClipContentURL(Context context,String clipID){
		 
		 // The URL is returned as built, without NetUtils.getAppendUrl, and ends with a bare "?".
		 return "http://www.zalrabex.com/" + clipID + ".clip?";
	 }
	
	/**
	* 
	* httpget
	* 
	*/
	public static String httpget(Context context,String url) 
	{
		// Never throws. On any failure it returns the empty string, so callers that feed the
		// result to new JSONObject get a JSONException and handle it there.
		url = NetUtils.getAppendUrl(context,url);
		String strResult = "";
		HttpClient httpclient = null;
		try {
			// If no client can be made, the method returns "" before any request is built.
			httpclient = NetUtils.getHttpClient(context);
		} catch (IOException e1) {
			
			e1.printStackTrace();
			return strResult;
		}

		// ConnectTimeoutException and ClientProtocolException both extend IOException, so their
		// catch clauses must stay ahead of the IOException clause or the code will not compile.
		HttpGet getRequst = new HttpGet(url);
		try {
			if (httpclient != null){
				strResult = NetUtils.execute(httpclient, getRequst);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		catch(Exception e)
		{
			e.printStackTrace();
			}
		// Holds the body only when execute returned normally; otherwise it still holds "".
		return strResult;
	}
	  /**
	   * Same request as httpget, but an I/O failure becomes a ZalraBexIOException with no cause,
	   * while other runtime exceptions propagate unchanged. A null client returns "".
	   */
	  public static String getResearchResult(Context context,String url) throws ZalraBexIOException {
		  		url = NetUtils.getAppendUrl(context,url);
		  		String strResult = "";
		  		
		    	try {
		    		HttpClient httpclient = NetUtils.getHttpClient(context);
		    		HttpGet getRequst = new HttpGet(url);
		    	
						// A null client skips the request, so "" is returned without an exception.
						if (httpclient != null){
							strResult = NetUtils.execute(httpclient, getRequst);
							
						}
						
						
		    	
		    	} catch (ConnectTimeoutException e) {
		    	
		    		throw new ZalraBexIOException();
		    	} catch (ClientProtocolException e) {
		    		
		    		throw new ZalraBexIOException();
		    	} catch (IOException e) {
		    		throw new ZalraBexIOException();
		    	}

			return strResult;
	  }
	  
	  public static String getClipContent(Context context,String url,boolean offline) throws ZalraBexIOException {
		  
		  	// Picks the separator by whether a query string already exists: "x.clip?InApp2=1"
		  	// becomes "x.clip?InApp2=1&offline=true", and "x.clip" becomes "x.clip?offline=true".
		  	StringBuilder buffer = new StringBuilder();
		  	if(url.contains("?")){
		    	buffer.append("&");
		    }else{
		    	buffer.append("?");
		    }
		    buffer.append("offline=").append(offline);
		  
	    	String strResult = "";
	    	try {

	    		HttpClient httpclient = NetUtils.getHttpClient(context);
	    		// The suffix is appended here, after getHttpClient succeeds.
	    		url = url + buffer.toString();
	    		HttpGet getRequst = new HttpGet(url);
	    	
					if (httpclient != null){
						strResult = NetUtils.execute(httpclient, getRequst);
					}
	    	} catch(Exception e) 	{
	    		// Every exception, runtime ones included, is wrapped with its cause kept.
	    		throw new ZalraBexIOException(e);
	    	} 

		return strResult;
  }
	/**
	 * Only IOException and its subclasses are wrapped, with the cause kept. A null client yields
	 * "".
	 */
	public static String getPicClip(Context context,String url) throws ZalraBexIOException{
		 
		 		url = NetUtils.getAppendUrl(context,url);
		 		String strResult = "";
		 		
		   	 	try {
		   	 		HttpClient httpclient = NetUtils.getHttpClient(context);
		   	 		HttpGet getRequst = new HttpGet(url);
		   	 	
						if (httpclient != null){
							strResult = NetUtils.execute(httpclient, getRequst);
							
						 
						}
						
						
		   	 	
		   	 	} catch (IOException e) {
		   	 		throw new ZalraBexIOException(e);
		   	 	}
	
					return strResult;
	 }
	
	/**
	 * POSTs the login form and, when the reply sets the session cookie, writes that cookie's value
	 * into the reply JSON. Each call creates and shuts down its own client, so its cookie store
	 * only holds cookies received during this call.
	 */
	public static Bundle LoginRequest(Context context,
			List<NameValuePair> pair) {
		// Form posts go to the endpoint without a query string, so MsgType travels inside the form
		// body supplied by the caller.
		String url = NetUtils.getAppendUrl(context,
				"http://www.zalrabex.com/VFanRequest.ashx");

		Bundle retBundle = new Bundle();
		DefaultHttpClient httpClient = null;

		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Only the connect timeout is set, at 30 seconds; no read timeout is configured here.
			int timeoutConnection = 30000;
			HttpConnectionParams
					.setConnectionTimeout(httpParameters, timeoutConnection);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPostRequest = new HttpPost(url);
			// Default headers are added before the entity is set; the form is encoded as UTF-8.
			NetUtils.addDefaultHeader(httpPostRequest);
			httpPostRequest.setEntity(new UrlEncodedFormEntity(pair, HTTP.UTF_8));
			HttpResponse httpResp = httpClient.execute(httpPostRequest);
			// The stream is read in the platform default charset, line by line.
			BufferedReader br = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent()));
			StringBuilder sb = new StringBuilder();
			// Each line is re-joined with the platform separator, so a nonempty body always ends
			// with one; readers that compare the text exactly must trim it.
			String NL = System.getProperty("line.separator");
			String line;

			// Reads until end of stream, so the whole body is held in memory.
			while ((line = br.readLine()) != null)
				sb.append(line + NL);
			br.close();
			String retStr = sb.toString();

			// The cookie store belongs to the client created above and is the only source of the
			// session value.
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			Cookie JiankeCookie = null;
			if (!cookies.isEmpty()) {
				for (int i = 0; i < cookies.size(); i++) {
					// Names match without regard to case; if several cookies match, the last one
					// in the list wins.
					if (cookies.get(i).getName().equalsIgnoreCase("Jianke")) {
						JiankeCookie = cookies.get(i);
					}
				}
			}
			// Without a matching cookie the body is returned untouched and need not be JSON.
			if ( JiankeCookie != null) {
				// With the cookie present the body must parse as JSON; if it does not, the
				// JSONException falls into the catch below and the whole call reports
				// FAIL_NETWORK_OPERATION.
				JSONObject jo = new JSONObject(retStr);

				jo.put(JIANKE_COOKIE_NAME, JiankeCookie.getValue());
				retStr = jo.toString();
			}

			retBundle.putString("ret", SUCCESS);
			retBundle.putString("data", retStr);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a missing entity or a JSON error, gives
			// FAIL_NETWORK_OPERATION plus the localized operate_net_error text in "data".
			retBundle.putString("ret", FAIL_NETWORK_OPERATION);
			retBundle.putString("data", context.getResources().getString(R.string.operate_net_error));
		} finally {
			// Runs on success and failure alike, releasing the connections of the client created
			// for this call.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		

		return retBundle;
	}

	// 关注/取消关注：带Cookie的GET请求
	public static Bundle setFollowRelationShip(Context context, String url) {
		// Needs a stored session cookie: without one the FAIL_COOKIE_NOT_STORED bundle is returned
		// and no request is sent.
		return HttpRequest(context, url, true, null);
	}


	/**
	 * Central request path: a null paramsList sends a GET, otherwise a UTF-8 form POST. The HTTP
	 * status code is not inspected, so any readable body is reported as SUCCESS and callers judge
	 * the outcome from the body's content.
	 */
	public static Bundle HttpRequest(Context context, String url,
			boolean addJiankeCookie, List<NameValuePair> paramsList) {
		// Runs before the cookie check, so the URL is extended even on the early-return path.
		url = NetUtils.getAppendUrl(context, url);

		Bundle retBundle = new Bundle();
		String CookieString = null;

		if(addJiankeCookie)
		{
			// An empty stored value counts as not logged in, and the method returns before
			// touching the network.
			SharedPreferences sp = context.getSharedPreferences("USER_LOGIN_INFO", Context.MODE_PRIVATE);
			String JiankeCookieValue = sp.getString("Jianke", "");
			if(JiankeCookieValue.equals("")){
				retBundle.putString("ret", FAIL_COOKIE_NOT_STORED);
				retBundle.putString("data", context.getResources().getString(R.string.not_save_cookie));
				return retBundle;
			}
			// The header is built by hand: a stored value "abc" gives "Lang=zh-CN; Jianke=abc".
			CookieString = "Lang=zh-CN; Jianke="+JiankeCookieValue;
		}

		DefaultHttpClient httpClient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Connect timeout here is 10 seconds, shorter than the 30 seconds used for login.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			httpClient = new DefaultHttpClient(httpParameters);
			
			HttpResponse httpResp;
			
			// The choice between GET and POST rests only on whether paramsList is null; an empty
			// list still sends a POST with an empty form.
			if(paramsList == null){//Get
				HttpGet httpGetRequest = new HttpGet(url);
				NetUtils.addDefaultHeader(httpGetRequest);
				if(addJiankeCookie)
				{
					// setHeader is called after addDefaultHeader, so it replaces any Cookie header
					// that call may have set.
					httpGetRequest.setHeader("Cookie", CookieString);
				}				
				httpResp = httpClient.execute(httpGetRequest);
			}else{//Post
				HttpPost httpPostRequest = new HttpPost(url);
				NetUtils.addDefaultHeader(httpPostRequest);
				if(addJiankeCookie)
				{
					httpPostRequest.setHeader("Cookie", CookieString);
				}
				// Form values are encoded as UTF-8; the query string added by getAppendUrl stays
				// on the URL.
				httpPostRequest.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
				
				httpResp = httpClient.execute(httpPostRequest);
			}
			
			BufferedReader br = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent()));
			StringBuilder sb = new StringBuilder();
			String NL = System.getProperty("line.separator");
			String line;

			while ((line = br.readLine()) != null)
				sb.append(line + NL);
			br.close();
			String retStr = sb.toString();

			retBundle.putString("ret", SUCCESS);
			retBundle.putString("data", retStr);
		} catch (Exception e) {
			// Unlike LoginRequest, the exception is not printed; the caller sees only the failure
			// code and the localized message.
			retBundle.putString("ret", FAIL_NETWORK_OPERATION);
			retBundle.putString("data", context.getResources().getString(R.string.operate_net_error));
		} finally {
			// The per-call client is shut down whatever the outcome.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return retBundle;
	}

	/**
	 * GET-only variant that signals failure by exception instead of a failure code. The only
	 * failure code it can return is FAIL_COOKIE_NOT_STORED, when a cookie is asked for but none is
	 * stored.
	 */
	public static Bundle getCollectAlbum(Context context, String url,
			boolean addJiankeCookie) throws ZalraBexApiException,
			ZalraBexIOException {
		url = NetUtils.getAppendUrl(context, url);

		Bundle retBundle = new Bundle();
		String CookieString = null;

		// Same stored-cookie rule as HttpRequest, using the JIANKE_COOKIE_NAME key.
		if (addJiankeCookie) {
			SharedPreferences sp = context.getSharedPreferences(
					"USER_LOGIN_INFO", Context.MODE_PRIVATE);
			String JiankeCookieValue = sp.getString(JIANKE_COOKIE_NAME, "");
			if (JiankeCookieValue.equals("")) {
				retBundle.putString("ret", FAIL_COOKIE_NOT_STORED);
				retBundle.putString("data", context.getResources().getString(R.string.not_save_cookie));
				return retBundle;
			}
			CookieString = "Lang=zh-CN; " + JIANKE_COOKIE_NAME + "="+ JiankeCookieValue;
		}

		HttpClient httpClient;
		HttpGet httpGetRequest;
		HttpParams httpParameters;

		httpParameters = new BasicHttpParams();
		int timeoutConnection = 30000;
		HttpConnectionParams
				.setConnectionTimeout(httpParameters, timeoutConnection);
		httpClient = new DefaultHttpClient(httpParameters);

		httpGetRequest = new HttpGet(url);
		// Here the Cookie header is set before addDefaultHeader runs, the reverse of the order
		// used in HttpRequest.
		if (addJiankeCookie) {
			httpGetRequest.setHeader("Cookie", CookieString);
		}
		NetUtils.addDefaultHeader(httpGetRequest);
		// ClientProtocolException is caught before IOException because it is a subclass; it
		// becomes a ZalraBexApiException, and every other I/O failure becomes a
		// ZalraBexIOException.
		try {
			HttpResponse httpResp = httpClient.execute(httpGetRequest);

			BufferedReader br = new BufferedReader(new InputStreamReader(httpResp
					.getEntity().getContent()));

			StringBuilder sb = new StringBuilder();
			String NL = System.getProperty("line.separator");
			String line;

			while ((line = br.readLine()) != null)
				sb.append(line + NL);
			String retStr = sb.toString();

			retBundle.putString("ret", SUCCESS);
			retBundle.putString("data", retStr);
		} catch (ClientProtocolException e) {
			throw new ZalraBexApiException(e);
		} catch (IOException e) {
			throw new ZalraBexIOException(e);
		}

		return retBundle;
	}

	/**
	 * Same GET/POST choice and cookie rule as HttpRequest, but a protocol error throws
	 * ZalraBexApiException and any other I/O error throws ZalraBexIOException.
	 */
	public static Bundle getCollectClip(Context context, String url,
			boolean addJiankeCookie, List<NameValuePair> paramsList)
			throws ZalraBexApiException, ZalraBexIOException {
		url = NetUtils.getAppendUrl(context, url);

		Bundle retBundle = new Bundle();
		String CookieString = null;

		if (addJiankeCookie) {
			SharedPreferences sp = context.getSharedPreferences(
					"USER_LOGIN_INFO", Context.MODE_PRIVATE);
			String JiankeCookieValue = sp.getString(JIANKE_COOKIE_NAME, "");
			if (JiankeCookieValue.equals("")) {
				retBundle.putString("ret", FAIL_COOKIE_NOT_STORED);
				retBundle.putString("data", context.getResources().getString(R.string.not_save_cookie));
				return retBundle;
			}
			CookieString = "Lang=zh-CN; " + JIANKE_COOKIE_NAME + "="+ JiankeCookieValue;
		}

		try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			DefaultHttpClient httpClient = new DefaultHttpClient(
					httpParameters);

			HttpResponse httpResp;

			// A null paramsList selects GET; any list, empty or not, selects POST.
			if (paramsList == null) {// Get
				HttpGet httpGetRequest = new HttpGet(url);
				NetUtils.addDefaultHeader(httpGetRequest);
				if (addJiankeCookie) {
					httpGetRequest.setHeader("Cookie", CookieString);
				}

				httpResp = httpClient.execute(httpGetRequest);
			} else {// Post
				HttpPost httpPostRequest = new HttpPost(url);
				NetUtils.addDefaultHeader(httpPostRequest);
				if (addJiankeCookie) {
					httpPostRequest.setHeader("Cookie", CookieString);
				}
				httpPostRequest.setEntity(new UrlEncodedFormEntity(paramsList,
						HTTP.UTF_8));
				httpResp = httpClient.execute(httpPostRequest);
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(
					httpResp.getEntity().getContent()));

			StringBuilder sb = new StringBuilder();
			String NL = System.getProperty("line.separator");
			String line;

			while ((line = br.readLine()) != null)
				sb.append(line + NL);
			String retStr = sb.toString();

			retBundle.putString("ret", SUCCESS);
			retBundle.putString("data", retStr);
		} catch (ClientProtocolException e) {
			// Catch order matters here too, since ClientProtocolException is an IOException.
			throw new ZalraBexApiException(e);
		} catch (IOException e) {
			throw new ZalraBexIOException(e);
		}

		return retBundle;
	}

	// 获取评论
	public static Bundle getReview(Context context, String clipId, int count) {
		// Starts from the first page, with lastRowKey "0".
		return  getReview(context, clipId, "0", count, 1);
	}

	/**
	 * Continues paging from the given row key.
	 */
	public static Bundle getReview(Context context, String clipId, String lastRowKey, int count) {
		return  getReview(context, clipId, lastRowKey, count, 1);
	}

	// 转采片子
	public static Bundle reclip(Context context, String clipId, String comment,
			String boardInfo, String profileJsonStr) {
		// Posts a reclip with a comment and a site list. An empty result bundle means success;
		// "ErrorMsg" is present when the request fails, the reply is not JSON, "Error" is missing,
		// or "Error" is nonempty.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("MsgType", "ReClip"));
		paramsList.add(new BasicNameValuePair("ClipId", clipId));//片子RowKey
		paramsList.add(new BasicNameValuePair("Board", boardInfo));//用json格式 ["专辑ID, ...", "专辑ID"]
		paramsList.add(new BasicNameValuePair("Comment", comment));//发表的评论文字
		paramsList.add(new BasicNameValuePair("ProfileJsonStr", profileJsonStr));//转采同时发表的站点列表，用JSON格式
		paramsList.add(new BasicNameValuePair("FeedFrom", ""));//首页流转采不填
		// Per the existing comment, "2" marks requests from this Android client; every form built
		// in this file sends the same value.
		paramsList.add(new BasicNameValuePair("Source", "2"));//android:2
		Bundle retBundle = new Bundle();

		String url = "http://www.zalrabex.com/VFanRequest.ashx";
		// Uses the stored cookie; if none is stored, HttpRequest returns a failure code and the
		// else branch reports a request error.
		Bundle bundle = HttpRequest(context, url, true, paramsList);

		// endsWith accepts only SUCCESS, since both failure codes end differently.
		if (bundle.getString("ret").endsWith(NetInterface.SUCCESS)) {
			String jsonString = bundle.getString("data");
			try {
				JSONObject jsonObject = new JSONObject(jsonString);

				// getString throws when "Error" is absent, so a reply without that key is reported
				// as a JSON error rather than as success.
				String error = jsonObject.getString("Error");
				if (error != null && error.length() != 0) {
					// reclip return error message!
					retBundle.putString("ErrorMsg", error);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// The text of the ErrorMsg tells apart a body that would not parse from a
				// transport failure.
				retBundle.putString("ErrorMsg", "reclip: parseJson operation error!");
			}
		} else {
			// Covers both transport failure and a missing stored cookie.
			retBundle.putString("ErrorMsg",
					"reclip: httprequest operation error!");
		}
		return retBundle;
	}

	// 获取评论
	public static Bundle getReview(Context context, String clipId, String lastRowKey, int count, int source) {
		// Fetches one page of comments through httpget, so the request carries no session cookie.
		// Counts are copied in the order they are read; if a later key is missing, the bundle
		// keeps only the counts read before it.
		Bundle bundle = new Bundle();

		// URL parameters are concatenated without URL encoding, so clipId and lastRowKey must
		// already be safe for a query string.
		String url = URL_PREFIX + "MsgType=GetClipComments" + "&ClipId="
				+ clipId + "&LastRowKey=" + lastRowKey + "&Count=" + count
				+ "&Source=" +"2";

		try {
			// httpget returns "" on failure, which makes the next line throw and leaves the bundle
			// empty.
			String jsonString = httpget(context,url);

			JSONObject jsonObject = new JSONObject(jsonString);
			// Each get* call throws when its key is missing or of the wrong type, ending the copy
			// at that point.
			boolean allowComment = jsonObject.getBoolean("AllowComment");
			bundle.putBoolean("AllowComment", allowComment);
			int likeCount = jsonObject.getInt("LikeCount");
			bundle.putInt("LikeCount", likeCount);
			int collectCount = jsonObject.getInt("CollectCount");
			bundle.putInt("CollectCount", collectCount);
			int reclipCount = jsonObject.getInt("ReclipCount");
			bundle.putInt("ReclipCount", reclipCount);
			int pvCount = jsonObject.getInt("pvCount");
			bundle.putInt("pvCount", pvCount);
			int commentCount = jsonObject.getInt("commentCount");
			bundle.putInt("commentCount", commentCount);
			
			// getJSONArray throws when "Comments" is absent, so a missing key lands in the catch
			// rather than in the null test.
			JSONArray commentsArray = jsonObject.getJSONArray("Comments");
			// An empty array stores null under "Comments" and returns with all six counts filled,
			// so readers must allow a null list.
			if (commentsArray == null || commentsArray.length() == 0) {
				bundle.putString("Comments", null);
				return bundle;
			}

			// Each comment is stored as its own JSON string, keeping every field of the server
			// object.
			ArrayList<String> reviewList = new ArrayList<String>();
			for (int i = 0; i < commentsArray.length(); i++)
				reviewList.add(commentsArray.getJSONObject(i).toString());
			bundle.putStringArrayList("Comments", reviewList);
		} catch (JSONException e) {
			// On any parse error, whatever was already put in the bundle is returned.
			e.printStackTrace();
			
		}
		return bundle;
	}
	//get专辑信息
	public static Bundle getBoardInfo(Context context,String BoardGuid){
		  // Fetches board details, sending the session cookie only when UserInfoClass reports the
		  // user as logged in. On success "BoardInfo" holds the re-serialized JSON; a failed
		  // request gives "ErrorMsg" = "Wrong data", and an unparsable body gives
		  // "Network_failed".
		  Bundle bundle = new Bundle();
		  
			// BoardGuid is appended without encoding.
			String url = URL_PREFIX + "MsgType=GetBoardInfo" + "&BoardGuid="
					+ BoardGuid + "&Source="+"2";
			try {
			  Bundle httpBundle;
			  // The logged_in flag, not the presence of a stored cookie, decides the cookie
			  // argument; if the flag is true but no cookie is stored, HttpRequest fails with
			  // FAIL_COOKIE_NOT_STORED.
			  Bundle LoginBundle = UserInfoClass.getUserLoginInfo(context);
			  if(LoginBundle.getBoolean("logged_in", false)){
				  httpBundle = HttpRequest( context,  url,  true,  null);
			  }else{
				  httpBundle = HttpRequest( context,  url,  false,  null);
			  }
			  

			  if (httpBundle.getString("ret").endsWith(NetInterface.SUCCESS)) {
					String jsonString = httpBundle.getString("data"); 
					JSONObject jsonObject = new JSONObject(jsonString);
					// Parsing and re-serializing confirms the body is a JSON object; key order and
					// spacing may differ from the original text.
					bundle.putString("BoardInfo", jsonObject.toString());
					
					
			  
					  } else {
							// Reached on any failure code from HttpRequest.
							bundle.putString("ErrorMsg","Wrong data");
							
						}
					
				  
					} catch (JSONException e) {

						// The return here and the one at the end give the same bundle.
						bundle.putString("ErrorMsg","Network_failed");
						e.printStackTrace();
						return bundle;
					}
					
				      return bundle;	  
	}
		/**
		 * Same pattern as getBoardInfo for a clip: "ClipInfo" on success, "Wrong data" on a failed
		 * request, "Network_failed" on an unparsable body.
		 */
		public static Bundle getClipInfo(Context context,String clipId){
		  Bundle bundle = new Bundle();
			
			String url = URL_PREFIX + "MsgType=GetClipInfo" + "&ClipId="
					+ clipId + "&Source="+"2";
			try {
			  Bundle httpBundle;
			  Bundle LoginBundle = UserInfoClass.getUserLoginInfo(context);
			  if(LoginBundle.getBoolean("logged_in", false)){
				  httpBundle = HttpRequest( context,  url,  true,  null);
			  }else{
				  httpBundle = HttpRequest( context,  url,  false,  null);
			  }
			  

			  // Success is judged only by the transport result; server-side error fields in the
			  // JSON are passed through inside "ClipInfo".
			  if (httpBundle.getString("ret").endsWith(NetInterface.SUCCESS)) {//
					String jsonString = httpBundle.getString("data");
					JSONObject jsonObject = new JSONObject(jsonString);
					bundle.putString("ClipInfo", jsonObject.toString());

			  
					  } else {
							bundle.putString("ErrorMsg","Wrong data");
	
						}
					
				  
					} catch (JSONException e) {

						bundle.putString("ErrorMsg","Network_failed");
						e.printStackTrace();
						return bundle;
					}
					
				      return bundle;
	  
	}

	//用户发布片子，失败时返回null
	public static Bundle publishClipByUser(Context context, String title, String Content, String titlePic) {
		// Publishes a new clip made from a title, text and optional picture. All fields are packed
		// into one Gson-serialized map sent as the form value "Param"; the method returns the raw
		// HttpRequest bundle on success and null on any failure code.
		Gson gson = new Gson();
		SharedPreferences sp = context.getSharedPreferences("USER_LOGIN_INFO", Context.MODE_PRIVATE);
		// The same stored user GUID fills both "UserGuid" and "SessionGuid" below.
		String userGuid = sp.getString("UserGuid", null);
		String userKey = sp.getString("UserKey", "");
		SiteNameCenter siteNameCenter = new SiteNameCenter(context);
		// The user's site list is read from the local database and sent as the JSON string
		// ProfileJsonStr.
		List<SiteNameUidPair> siteName = siteNameCenter.getSiteNameFromDB();
		String ProfileJsonStr = gson.toJson(siteName);
		String contentString;
		// TextUtils.isEmpty treats both null and "" as no picture.
		if (TextUtils.isEmpty(titlePic)) {
			// Content is placed into the HTML as given, without escaping.
			contentString = "<html><head></head><body><p align='center'>" + Content + "<br/></p></body></html>";
		} else {
			// With a picture, the image comes first, then a line break, then the text.
			contentString = "<html><head></head><body><p align='center'> <img src='" + titlePic + "'><br/> " + Content
					+ "<br/></p></body></html>";
		}
		// Width and thumbnail type are fixed strings; Board holds a one-element JSON array.
		Map<String, String> dictMap = new HashMap<String, String>();
		dictMap.put("UserGuid", userGuid);
		dictMap.put("Title", title);
		dictMap.put("ImageWidth", "700");
		dictMap.put("CurrentUrl", "");
		dictMap.put("OrigContentWidth", "700");
		dictMap.put("Content", contentString);
		dictMap.put("GuidKey", userKey);
		dictMap.put("Tags", "");
		dictMap.put("ProfileJsonStr", ProfileJsonStr);
		dictMap.put("SessionGuid", userGuid);
		dictMap.put("Board", "[\"00000000000000000000000000000000\"]");
		dictMap.put("ThumbType", "5");
		dictMap.put("TitlePic", titlePic);
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("MsgType", "CfPublishFromClientPreview"));
		paramsList.add(new BasicNameValuePair("Source", "2"));
		// The whole map becomes one JSON string, so the server receives these fields nested inside
		// "Param" rather than as separate form fields.
		paramsList.add(new BasicNameValuePair("Param", gson.toJson(dictMap)));
		String url = "http://www.zalrabex.com/VFanRequest.ashx";
		// Needs a stored cookie; without one the failure code leads to a null return.
		Bundle bundle = HttpRequest(context, url, true, paramsList);
		// Only the transport result is checked; an error inside the reply JSON still returns the
		// bundle, with the reply under "data".
		if (!bundle.getString("ret").endsWith(NetInterface.SUCCESS)) {
			bundle = null;
		}
		return bundle;
	}

	//刷新微博绑定信息及专辑列表
	public static Bundle getRefreshWeiboInfo(Context context) {
		// Refreshes the bound-site list and the board list in one POST. Each array is copied item
		// by item as JSON strings; an empty array is stored as a null list.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("MsgType", "RefreshWeiboInfo"));
		paramsList.add(new BasicNameValuePair("Source", "2"));
		Bundle retBundle = new Bundle();
		String url = "http://www.zalrabex.com/VFanRequest.ashx";
		Bundle bundle = HttpRequest(context, url, true, paramsList);

		if (bundle.getString("ret").endsWith(NetInterface.SUCCESS)) {
			String jsonString = bundle.getString("data");
			try {
				JSONObject jsonObject = new JSONObject(jsonString);

				// If this key is missing the JSONException skips the board array too, leaving only
				// "ErrorMsg".
				JSONArray siteNameUidPairArray = jsonObject.getJSONArray("SiteNameUidPairArray");
				// An empty array stores a null list but does not return, so the board array is
				// still read.
				if (siteNameUidPairArray == null || siteNameUidPairArray.length() == 0) {
					retBundle.putStringArrayList("SiteNameUidPairArray", null);
				} else {
					ArrayList<String> siteNameUidPairList = new ArrayList<String>();
					for (int i = 0; i < siteNameUidPairArray.length(); i++)
						siteNameUidPairList.add(siteNameUidPairArray.getJSONObject(i).toString());
					retBundle.putStringArrayList("SiteNameUidPairArray", siteNameUidPairList);
				}

				// Read only after the first array has been handled without error.
				JSONArray ClipBoardArray = jsonObject.getJSONArray("ClipBoardArray");
				if (ClipBoardArray == null || ClipBoardArray.length() == 0) {
					retBundle.putStringArrayList("ClipBoardArray", null);
					// Returning early here gives the same bundle as falling through.
					return retBundle;
				}

				ArrayList<String> clipBoardList = new ArrayList<String>();
				for (int i = 0; i < ClipBoardArray.length(); i++)
					clipBoardList.add(ClipBoardArray.getJSONObject(i).toString());
				retBundle.putStringArrayList("ClipBoardArray", clipBoardList);

			} catch (JSONException e) {
				// The message names this method so callers can log where parsing failed.
				retBundle.putString("ErrorMsg", "getRefreshWeiboInfo: parse json object error!");
				e.printStackTrace();
			}
		} else {
			retBundle.putString("ErrorMsg", "getRefreshWeiboInfo: httprequest operation error!");
		}
		return retBundle;
	}

		
	//根据用户Guid查看该用户信息
	public static Bundle getUserInfo(Context context,String UserGuid){
		// Fetches a user profile by GUID; the flow and error texts match getBoardInfo, with the
		// result under "UserInfo". This URL carries no Source parameter.
		Bundle bundle = new Bundle();
		  
		// UserGuid is appended without encoding.
		String url = URL_PREFIX + "MsgType=GetUserInfo" + "&UserGuid="
				+ UserGuid;
		try {
		  Bundle httpBundle;
		  Bundle LoginBundle = UserInfoClass.getUserLoginInfo(context);
		  if(LoginBundle.getBoolean("logged_in", false)){
			  httpBundle = HttpRequest( context,  url,  true,  null);
		  }else{
			  httpBundle = HttpRequest( context,  url,  false,  null);
		  }
		  

		  // The reply JSON is stored as a string under "UserInfo", per the existing comment.
		  if (httpBundle.getString("ret").endsWith(NetInterface.SUCCESS)) {//
				String jsonString = httpBundle.getString("data");
				//转成String存进bundle
				JSONObject jsonObject = new JSONObject(jsonString);
				bundle.putString("UserInfo", jsonObject.toString());
				
				
				
		  
				  } else {
						bundle.putString("ErrorMsg","Wrong data");

					}
				
			  
				} catch (JSONException e) {

					bundle.putString("ErrorMsg","Network_failed");
					e.printStackTrace();
					return bundle;
				}
				
				  return bundle;	  
		
		
		
	}
	//同时转采到的相关专辑列表
	public static Bundle getRelateClipsAndBoards(Context context,String clipId){
		// Lists the users tied to a clip, fetched through httpget without a cookie. When "Error"
		// is nonempty the bundle comes back empty, with neither "UserString" nor "ErrorMsg".
		ArrayList<String> clipList = new ArrayList<String>();
		Bundle bundle = new Bundle();
		
		// The clip id is appended without encoding.
		String url = URL_PREFIX + "MsgType=GetRelateClipsAndBoard"  + "&ClipId="
				+ clipId;
		try {
			  String jsonString = httpget(context,url);

			  JSONObject jsonObject = new JSONObject(jsonString);
			  // getString throws if "Error" is missing, which routes the reply to the
			  // Network_failed branch.
			  String errorMSG = jsonObject.getString("Error").toString();

			  if (errorMSG == null || errorMSG.length() == 0) {
				JSONArray jsonArray = jsonObject.getJSONArray("Users");

				// An empty "Users" array stores a null list under "UserString".
				if (jsonArray == null || jsonArray.length() == 0) {
					bundle.putStringArrayList("UserString", null);
					return bundle;
				}

				for(int i = 0; i < jsonArray.length(); i++)
					clipList.add(jsonArray.getJSONObject(i).toString());
				bundle.putStringArrayList("UserString", clipList);
			}
		} catch (JSONException e) {

			bundle.putString("ErrorMsg","Network_failed");
			e.printStackTrace();
			return bundle;
		}
		
		  return bundle;	  
	}
	/**
	 * Passes null for both paging values; string concatenation turns them into the literal text
	 * "null", so clip "ab" with maxCount 10 sends
	 * "ClipId=null&OldestId=null&MaxCount=10&ContinueId=null".
	 */
	public static Bundle getSimilarClip(Context context, String clipId, int maxCount){
		return  getSimilarClip(context, clipId,null,null,maxCount);
		
	}
	/**
	 * Same as the three-argument form but with a continuation id; OldestId still becomes "null".
	 */
	public static Bundle getSimilarClip(Context context, String clipId, String continuID, int maxCount){
		return  getSimilarClip(context, clipId,continuID,null,maxCount);
		
	}	
	//以该clip所在专辑为默认主专辑查看专辑内容（含公开clip）
	public static Bundle getSimilarClip(Context context, String clipId,String continuID,String OldestId, int maxCount){
		// Fetches a page of clips related to the clip, through httpget without a cookie. On
		// success "ContinueId" holds the next paging token and "ClipStrings" holds each item as
		// JSON text, or null when there are none.
		ArrayList<String> clipList = new ArrayList<String>();
		Bundle bundle = new Bundle();
		// The query is a small JSON object, URL-encoded with the one-argument URLEncoder.encode
		// (platform default charset): clip "ab" becomes
		// %7B%22T%22%3A%22ShortUrlIdx%22%2C%22V%22%3A%22ab%22%7D.
		String queryPara = URLEncoder.encode("{\"T\":\"ShortUrlIdx\",\"V\":\"" + clipId + "\"}");
		// continuID is sent twice, as ClipId and as ContinueId.
		String url = URL_PREFIX + "MsgType=GetMainBoardClips" + "&QueryParam="
				+ queryPara + "&ClipId="+continuID+"&OldestId="+OldestId+"&MaxCount="+maxCount
				+ "&ContinueId="+continuID+"&" + "Source=" + "2";
		try {
			  String jsonString = httpget(context,url);

				JSONObject jsonObject = new JSONObject(jsonString);
				String errorMSG = jsonObject.getString("Error").toString();

				if (errorMSG == null || errorMSG.length() == 0) {
					//record continue id
					String continueId = jsonObject.getString("ContinueId").toString();
					// ContinueId is stored before the items are read, so an empty page still
					// carries a token; a missing ContinueId key throws and yields Network_failed.
					bundle.putString("ContinueId", continueId);
					
					JSONArray jsonArray = jsonObject
							.getJSONArray("ItemsMobile");
	
					// An empty "ItemsMobile" array gives a null "ClipStrings" list alongside the
					// ContinueId.
					if (jsonArray == null || jsonArray.length() == 0) {
						bundle.putStringArrayList("ClipStrings", null);
						return bundle;
					}
	
					for(int i = 0; i < jsonArray.length(); i++)
						clipList.add(jsonArray.getJSONObject(i).toString());
					bundle.putStringArrayList("ClipStrings", clipList);
				}
			} catch (JSONException e) {

				// When "Error" is nonempty no keys are set; only JSON failures produce this
				// message.
				bundle.putString("ErrorMsg","Network_failed");
				e.printStackTrace();
				return bundle;
			}
			
			  return bundle;	  
	}
	 //删除评论
	 public static Bundle removeClipComment(Context context,String clipId,String RowKey){
		 // Deletes a comment by clip id and row key, with the stored cookie. An empty result
		 // bundle means success; each failure sets a distinct "ErrorMsg" text.
		 List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("MsgType", "RemoveClipComment"));
			paramsList.add(new BasicNameValuePair("ClipId", clipId));
			paramsList.add(new BasicNameValuePair("RowKey", RowKey));
			// CommentarySource is fixed at "1" for every deletion sent from here.
			paramsList.add(new BasicNameValuePair("CommentarySource", "1"));
			paramsList.add(new BasicNameValuePair("Source", "2"));
			Bundle retBundle = new Bundle();
			String url =  "http://www.zalrabex.com/VFanRequest.ashx";
			// The form is posted to the bare endpoint; HttpRequest adds the common query
			// parameters.
			Bundle bundle = HttpRequest(context, url, true, paramsList);

			if (bundle.getString("ret").endsWith(NetInterface.SUCCESS)) {
				//firstly judge whether return Error
				String jsonString = bundle.getString("data");
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					
					String errorString = jsonObject.getString("Error");
					// An empty "Error" value is the only success case; a missing key throws and is
					// reported as a parse error.
					if (errorString == null || errorString.length() == 0) {
						//success
					} else {
						// The server's own error text is not copied; only this fixed message is
						// stored.
						retBundle.putString("ErrorMsg", "removeClipComment: operation return error msg!");
					}


				} catch (JSONException e) {
					retBundle.putString("ErrorMsg", "removeClipComment: parse json object error!");
					e.printStackTrace();
				}
			} else {
				retBundle.putString("ErrorMsg", "removeClipComment: httprequest operation error!");
			}
			return retBundle;
	 }
	    //添加评论
		public static Bundle addClipComment(Context context,String clipId,String comment){
			// Posts a new comment and returns its "RowKey". The reply's "Error" field is not read,
			// so success means only that "RowKey" was present.
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("MsgType", "AddClipComment"));
			paramsList.add(new BasicNameValuePair("ClipId", clipId));
			paramsList.add(new BasicNameValuePair("Comment", comment));
			paramsList.add(new BasicNameValuePair("FeedFrom", ""));
			paramsList.add(new BasicNameValuePair("Source", "2"));

			Bundle retBundle = new Bundle();
			String url = "http://www.zalrabex.com/VFanRequest.ashx";
			Bundle bundle = HttpRequest(context, url, true, paramsList);

			if (bundle.getString("ret").endsWith(NetInterface.SUCCESS)) {
				String jsonString = bundle.getString("data");
				try {
					// The reply must be a JSON object holding "RowKey".
					JSONObject jsonObject = new JSONObject(jsonString);
					
					// return RowKey of the new comment
					String rowKey = jsonObject.getString("RowKey");
					// Callers can use this key later with removeClipComment.
					retBundle.putString("RowKey", rowKey);

				} catch (JSONException e) {
					// Also set when "RowKey" is absent, since getString throws in that case.
					retBundle.putString("ErrorMsg", "addClipComment: parse json object error!");
					e.printStackTrace();
				}
			} else {
				retBundle.putString("ErrorMsg", "addClipComment: httprequest operation error!");
			}
			return retBundle;
		}
		//收藏某片子到私有
		public static Bundle collectClip(Context context,String clipId){
			// Saves a clip to the user's private board. An empty result bundle means success;
			// "ErrorMsg" is set on a nonempty "Error", a parse failure or a failed request.
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("MsgType", "SaveClipToPrivateBoard"));
			paramsList.add(new BasicNameValuePair("ClipId", clipId));
			paramsList.add(new BasicNameValuePair("Source", "2"));
			Bundle retBundle = new Bundle();
			String url = "http://www.zalrabex.com/VFanRequest.ashx";
			Bundle bundle = HttpRequest(context, url, true, paramsList);

			// Only the transport outcome gates parsing; server rejection shows up in the "Error"
			// field.
			if (bundle.getString("ret").endsWith(NetInterface.SUCCESS)) {
				//firstly judge whether return Error
				String jsonString = bundle.getString("data");
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					
					String errorString = jsonObject.getString("Error");
					if (errorString == null || errorString.length() == 0) {
						//success
					} else {
						// Fixed message; the server's error text is dropped.
						retBundle.putString("ErrorMsg", "collectClip: operation return error msg!");
					}


				} catch (JSONException e) {
					retBundle.putString("ErrorMsg", "collectClip: parse json object error!");
					e.printStackTrace();
				}
			} else {
				retBundle.putString("ErrorMsg", "likeClip: httprequest operation error!");
			}
			return retBundle;
		}
		
		  //收藏某片子，添加到之前创建的专辑里
		public static Bundle collectClipToCollect(Context context,String clipId,String collectId){
			// Adds a clip to a chosen board by sending a ReClip form, using the same
			// empty-bundle-means-success convention as collectClip.
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			  paramsList.add(new BasicNameValuePair("MsgType", "ReClip"));
			  // Builds a one-element JSON array by concatenation: collectId "b1" becomes ["b1"].
			  // The id is not escaped.
			  paramsList.add(new BasicNameValuePair("Board", "[\"" + collectId + "\"]"));
			  // FeedFrom carries the four-letter text "null", unlike reclip and addClipComment,
			  // which send "".
			  paramsList.add(new BasicNameValuePair("FeedFrom", "null"));
			  paramsList.add(new BasicNameValuePair("ClipId", clipId));
			paramsList.add(new BasicNameValuePair("Source", "2"));
			Bundle retBundle = new Bundle();
			String url = "http://www.zalrabex.com/VFanRequest.ashx";
			Bundle bundle = HttpRequest(context, url, true, paramsList);

			if (bundle.getString("ret").endsWith(NetInterface.SUCCESS)) {
				//firstly judge whether return Error
				String jsonString = bundle.getString("data");
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					
					String errorString = jsonObject.getString("Error");
					if (errorString == null || errorString.length() == 0) {
						//success
					} else {
						retBundle.putString("ErrorMsg", "collectClip: operation return error msg!");
					}


				} catch (JSONException e) {
					retBundle.putString("ErrorMsg", "collectClip: parse json object error!");
					e.printStackTrace();
				}
			} else {
				retBundle.putString("ErrorMsg", "likeClip: httprequest operation error!");
			}
			return retBundle;
		}
		 //移动某片子到指定专辑中
		public static Bundle moveClipToAlbum(Context context,String clipId,String collectId){
			  // Moves a clip into the board collectId, posting a hand-built site list; success is
			  // an empty bundle, as in collectClip.
			  List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			  // Each entry names one site with an empty user name and publish_to 0; every entry,
			  // the last one included, ends with a comma.
			  String sina = "{site_name:\"" + SiteNameUidPair.sina + "\", site_user_name:\"\", publish_to:0},";
			  String qq = "{site_name:\"" + SiteNameUidPair.qq + "\", site_user_name:\"\", publish_to:0},";
			  String renren = "{site_name:\"" + SiteNameUidPair.renren + "\", site_user_name:\"\", publish_to:0},";
			  // The three entries are joined inside square brackets to form the ProfileJsonStr
			  // value.
			  String profileJsonStr = "[" + sina + qq + renren + "]";
			  paramsList.add(new BasicNameValuePair("MsgType", "MoveClipToBoard"));
			  paramsList.add(new BasicNameValuePair("ToBoard", collectId));
			  // The source board is given as a fixed thirty-two-character id.
			  paramsList.add(new BasicNameValuePair("FromBoard", "00000000000000000000000000000000"));
			  paramsList.add(new BasicNameValuePair("ProfileJsonStr", profileJsonStr));
			  paramsList.add(new BasicNameValuePair("ClipId", clipId));
			  paramsList.add(new BasicNameValuePair("Source", "2"));
			  Bundle retBundle = new Bundle();
			  String url = "http://www.zalrabex.com/VFanRequest.ashx";
			  Bundle bundle = HttpRequest(context, url, true, paramsList);
				if (bundle.getString("ret").endsWith(NetInterface.SUCCESS)) {
					//firstly judge whether return Error
					String jsonString = bundle.getString("data");
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						
						String errorString = jsonObject.getString("Error");
						if (errorString == null || errorString.length() == 0) {
							//success
						} else {
							retBundle.putString("ErrorMsg", "collectClip: operation return error msg!");
						}


					} catch (JSONException e) {
						retBundle.putString("ErrorMsg", "collectClip: parse json object error!");
						e.printStackTrace();
					}
				} else {
					retBundle.putString("ErrorMsg", "likeClip: httprequest operation error!");
				}
				
			  
			  return retBundle;
		}

		
		  //将clip从专辑中移除
		public static Bundle uncollectClip(Context context,String clipId){
			  // Removes a clip from the private board, reversing collectClip; success is an empty
			  // result bundle.
			  List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			  paramsList.add(new BasicNameValuePair("MsgType", "RemoveClipFromPrivateBoard"));
			  paramsList.add(new BasicNameValuePair("ClipId", clipId));
			paramsList.add(new BasicNameValuePair("Source", "2"));
			Bundle retBundle = new Bundle();
			String url = "http://www.zalrabex.com/VFanRequest.ashx";
			Bundle bundle = HttpRequest(context, url, true, paramsList);

			if (bundle.getString("ret").endsWith(NetInterface.SUCCESS)) {
				//firstly judge whether return Error
				String jsonString = bundle.getString("data");
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					
					String errorString = jsonObject.getString("Error");
					if (errorString == null || errorString.length() == 0) {
						//success
					} else {
						retBundle.putString("ErrorMsg", "likeClip: operation return error msg!");
					}


				} catch (JSONException e) {
					retBundle.putString("ErrorMsg", "likeClip: parse json object error!");
					e.printStackTrace();
				}
			} else {
				retBundle.putString("ErrorMsg", "likeClip: httprequest operation error!");
			}
			return retBundle;
		}
	
	
	
	//点赞某片子
	public static Bundle likeClip(Context context,String clipId) {
		  // Marks a clip as liked; success is an empty result bundle, and each failure stores a
		  // distinct "ErrorMsg".
		  List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		  paramsList.add(new BasicNameValuePair("MsgType", "LikeClip"));
		  paramsList.add(new BasicNameValuePair("ClipId", clipId));
		paramsList.add(new BasicNameValuePair("Source", "2"));
		Bundle retBundle = new Bundle();
		String url = "http://www.zalrabex.com/VFanRequest.ashx";
		
		Bundle bundle = HttpRequest(context, url, true, paramsList);

		if (bundle.getString("ret").endsWith(NetInterface.SUCCESS)) {
			//firstly judge whether return Error
			String jsonString = bundle.getString("data");
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				
				String errorString = jsonObject.getString("Error");
				if (errorString == null || errorString.length() == 0) {
					//success
				} else {
					retBundle.putString("ErrorMsg", "likeClip: operation return error msg!");
				}


			} catch (JSONException e) {
				retBundle.putString("ErrorMsg", "likeClip: parse json object error!");
				e.printStackTrace();
			}
		} else {
			retBundle.putString("ErrorMsg", "likeClip: httprequest operation error!");
		}
		return retBundle;
	}
	
	/**
	 * Delegates to getClipsOfAlbumActivity with empty paging values, which requests the first
	 * page.
	 */
	public static Bundle getClipsOfAlbum(Context context, String boardGuid,int maxCount,boolean isCookie) {
		  
		  return  getClipsOfAlbumActivity(context, boardGuid,"","",maxCount);
		
	}
	
	/**
	 * Delegates to the five-argument form with an empty oldestId.
	 */
	public static Bundle getClipsOfAlbum(Context context, String boardGuid, String continueId, int maxCount) {
		  
		  return getClipsOfAlbum(context,boardGuid,continueId,"",maxCount);
	}
	/**
	* 根据专辑Guid获取片子列表
	* @param context 当前UI的上下文，用于获取当前的Resource
	* @param maxCount 最多返回片子个数*/
	public static Bundle getOldClipsOfAlbum(Context context, String boardGuid ,String continueId, int maxCount) {
		  // Same call as the four-argument getClipsOfAlbum.
		  return  getClipsOfAlbum(context, boardGuid,continueId,"",maxCount);

		  
		
	}
	//get new clips from website
	public static Bundle getNewClipsOfAlbum(Context context, String boardGuid,int maxCount) {
		  
		  // Passes empty continue and oldest ids, so the URL carries
		  // "ContinueId=&ContinueIdDict=&OldestId=".
		  return  getClipsOfAlbum(context, boardGuid,"","",maxCount);
		
	}
	
	/**
	 * Returns the "BackgroundURL" string from the reply, or null when the request fails or the
	 * reply lacks that key.
	 */
	public static String getCover(Context context){
		Bundle bundle = new Bundle();
		String url = URL_BASE + "/api/app/GetBackground?format=json&AppNumber=1";
		SharedPreferences sp = context.getSharedPreferences(
				"USER_LOGIN_INFO", Context.MODE_PRIVATE);
		Bundle bundleClips;
		String BgImage = null;
		// The cookie is sent only when one is stored, so this works for users who are not logged
		// in.
		if(sp.getString(JIANKE_COOKIE_NAME, "").equals("")){
			bundleClips  = NetInterface.HttpRequest(context, url, false, null);
		}else{
			bundleClips = NetInterface.HttpRequest(context, url, true, null);
		}
		
		// On failure "data" holds localized error text, which fails to parse and leads to a null
		// return.
		String jsonString = bundleClips.getString("data");
		bundle.putString("data", jsonString);
		try {
			// Any JSON error leaves BgImage null.
			JSONObject jsonObject = new JSONObject(jsonString);
			BgImage = jsonObject.getString("BackgroundURL");
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
		// The caller must handle null.
		return BgImage;
	}
	/*
	 * 获取消息数量
	 */
	public static MsgNum getMsgNum(Context context){
		// Reads the unread-message counts for the stored user and returns them as a MsgNum, or
		// null if any step fails.
		String url = "http://zalrabex.com/api/Message/GetUserMessageCount?format=json&UserGuid=";
		
		// A missing GUID is concatenated as the text "null".
		String userGuidString = context.getSharedPreferences("USER_LOGIN_INFO", Context.MODE_PRIVATE)
				.getString("UserGuid", null);
		url = url + userGuidString;
		
		MsgNum msgNum2 = null;
		boolean addJiankeCookie = true;
		// A stored cookie is required; without one HttpRequest returns error text, parsing fails
		// below, and the method returns null.
		Bundle bundle = HttpRequest( context,  url,  addJiankeCookie,  null);
		String jsonString = bundle.getString("data");

		try {
			// The counts sit inside a nested "Data" object.
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject dataObject = jsonObject.getJSONObject("Data");
			// Filled in a local first and published only after all five counts are read, so a
			// missing count never yields a half-filled object.
			MsgNum msgNum = new MsgNum();
			msgNum.setComment(dataObject.getInt("Comment"));
			msgNum.setPrivate(dataObject.getInt("Private"));
			msgNum.setSystem(dataObject.getInt("System"));
			msgNum.setContribute(dataObject.getInt("Contribute"));
			msgNum.setApply(dataObject.getInt("Apply"));
			msgNum2 = msgNum;
		} catch (JSONException e) {

			e.printStackTrace();
		}
		// Null signals any network or parse failure.
		return msgNum2;
	}

	
		public static boolean firstStart(Context context,String appId) {
			// Asks the server to set up automatic follows for the stored user and the given app
			// id. Returns true only when the reply text is the word true.
			String url = URL_BASE + "/api/Board/AutoFollow?format=json";
			
			String userGuidString = context.getSharedPreferences("USER_LOGIN_INFO", Context.MODE_PRIVATE)
					.getString("UserGuid", null);
			// Both values are appended without encoding; a missing GUID becomes "null".
			url = url + "&UserGuid=" + userGuidString + "&GuideId=" + appId;
			
			Bundle bundle;
			// Sent without a cookie.
			bundle = HttpRequest( context,  url,  false,  null);
			String jsonString = bundle.getString("data");
			
				// trim is needed because the reader appends a line separator after every line;
				// "true\n" would otherwise not match. On failure "data" holds error text, which
				// gives false.
				if("true".equals(jsonString.trim())){
					return true;
				}else{
					return false;
				}
	
		}
		/**
		 * Registers the device's push ids with the server; returns true when the reply's "Status"
		 * is "0" or "1".
		 */
		public static boolean firstBaidu(Context context,String appId,String userID,String channel_id) {
			String url = "http://zalrabex.com/api/Notification/GetAndroidDevice?format=json";
			
			String userGuidString = context.getSharedPreferences("USER_LOGIN_INFO", Context.MODE_PRIVATE)
					.getString("UserGuid", null);
			// All four values are appended without encoding.
			url = url + "&UserGuid=" + userGuidString + "&BaiduAppId=" + appId + "&UserId=" + userID + "&ChannelId="
					+ channel_id;
			boolean bool = false;

			// Sent without a cookie.
			Bundle bundle = HttpRequest( context,  url,  false,  null);
			String jsonString = bundle.getString("data");

			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				// getString converts a numeric Status to text, so a reply of 0 also matches "0".
				String Status = jsonObject.getString("Status");
				// Any other status, a missing key or an unparsable body leaves the result false.
				if("0".equals(Status) || "1".equals(Status)){
					bool = true;
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return bool;
		}
	
	//获取全部私有专辑列表
	public static Bundle getCollectList(Context context){
		// Fetches the user's private boards and returns the raw body under "data" without parsing
		// it.
		Bundle bundle = new Bundle();
		String url = URL_BASE + "/api/Board/OwnPrivate?format=json";
		SharedPreferences sp = context.getSharedPreferences(
				"USER_LOGIN_INFO", Context.MODE_PRIVATE);
		Bundle bundleClips;
		// The cookie is added only when one is stored.
		if(sp.getString(JIANKE_COOKIE_NAME, "").equals("")){
			bundleClips  = NetInterface.HttpRequest(context, url, false, null);
		}else{
			bundleClips = NetInterface.HttpRequest(context, url, true, null);
		}
		
		// Only "data" is copied; "ret" is dropped, so on failure the caller receives localized
		// error text in its place.
		String jsonString = bundleClips.getString("data");
		bundle.putString("data", jsonString);
		return bundle;
		
		
		
	}
	
          //获取公开专辑列表
		public static Bundle getBoardList(Context context){
			// Same as getCollectList for the public board list: raw body under "data", with no
			// "ret".
			Bundle bundle = new Bundle();
		String url = URL_BASE + "/api/Board/OwnPublic?format=json";
		
		SharedPreferences sp = context.getSharedPreferences(
				"USER_LOGIN_INFO", Context.MODE_PRIVATE);
		Bundle bundleClips;
		// Cookie only when stored, as in getCollectList.
		if(sp.getString(JIANKE_COOKIE_NAME, "").equals("")){
			bundleClips  = NetInterface.HttpRequest(context, url, false, null);
		}else{
			bundleClips = NetInterface.HttpRequest(context, url, true, null);
		}
		
		// A failed request leaves error text in "data" with no failure code beside it.
		String jsonString = bundleClips.getString("data");
		bundle.putString("data", jsonString);
		return bundle;
		
	}
		
		//新建私有专辑
		public static Bundle creatCollect(Context context,CollectBean bean) {
			// Creates a private board named by the bean and returns the raw reply under "data".
			Bundle bundle = new Bundle();
			String boardName = bean.getCollect_name();
			// 专辑名作为查询参数需要编码
			String encodedBoardName = boardName == null ? null : URLEncoder.encode(boardName);
			// The name is URL-encoded with the platform charset, so "my list" becomes "my+list"; a
			// null name is sent as the text "null".
			String url = URL_PREFIX + "MsgType=CreateBoard" + "&BoardName="
					+ encodedBoardName + "&IsPrivate=true&Source="+"2";
		
		
		SharedPreferences sp = context.getSharedPreferences(
				"USER_LOGIN_INFO", Context.MODE_PRIVATE);
		Bundle bundleClips;
		// Sends the cookie only when one is stored.
		if(sp.getString(JIANKE_COOKIE_NAME, "").equals("")){
			bundleClips  = NetInterface.HttpRequest(context, url, false, null);
		}else{
			bundleClips = NetInterface.HttpRequest(context, url, true, null);
		}
		
		String jsonString = bundleClips.getString("data");
		bundle.putString("data", jsonString);
		return bundle;
		
	}
		
		//根据URL_Param 以及paramlist 调用并返回结果
		public static Bundle getClipsOfAlbum(Context context, String url,List<NameValuePair> paramlist) {
			// Runs a caller-supplied URL and optional form and parses a clip page: GET when
			// paramlist is null, POST otherwise. Unlike the other page readers, it tolerates a
			// missing continuation token.
			ArrayList<String> clipList = new ArrayList<String>();
			Bundle bundle = new Bundle();
			
			try {
			  Bundle bundleClips;
				SharedPreferences sp = context.getSharedPreferences(
						"USER_LOGIN_INFO", Context.MODE_PRIVATE);
				// A stored cookie, not the login flag, decides whether the cookie is sent.
				if(sp.getString(JIANKE_COOKIE_NAME, "").equals("")){
					bundleClips  = NetInterface.HttpRequest(context,  url, false, paramlist);
				}else{
					bundleClips = NetInterface.HttpRequest(context,  url, true, paramlist);
				}
				
				String jsonString = bundleClips.getString("data");
			
				JSONObject jsonObject = new JSONObject(jsonString);
				
				// A missing "Error" key, or an unparsable failure text, throws and gives
				// Network_failed.
				String errorMSG = jsonObject.getString("Error").toString();

				if (errorMSG == null || errorMSG.length() == 0) {
					//record continue id
					if (jsonObject.has("ContinueId")) {
						// "ContinueId" takes priority; "ContinueIdDict" is stored under the same
						// bundle key "ContinueId", so callers read one key for either reply shape.
						// With neither key present, no token is stored.
						String retContinueId = jsonObject.getString("ContinueId").toString();
						bundle.putString("ContinueId", retContinueId);
					} else if (jsonObject.has("ContinueIdDict")) {
						// The dictionary value is kept as its JSON text.
						String retContinueId = jsonObject.getString("ContinueIdDict").toString();
						bundle.putString("ContinueId", retContinueId);
					}

					
					// getJSONArray throws if "ItemsMobile" is absent, giving Network_failed.
					JSONArray jsonArray = jsonObject
							.getJSONArray("ItemsMobile");
	
					// An empty page gives a null "ClipStrings" list.
					if (jsonArray == null || jsonArray.length() == 0) {
						bundle.putStringArrayList("ClipStrings", null);
						return bundle;
					}
	
					for(int i = 0; i < jsonArray.length(); i++)
						clipList.add(jsonArray.getJSONObject(i).toString());
					bundle.putStringArrayList("ClipStrings", clipList);
				}
			} catch (JSONException e) {

				bundle.putString("ErrorMsg","Network_failed");
				e.printStackTrace();
				return bundle;
			}
			
			  return bundle;	  

		}
        //根据URL，以及Paramlist 获取jsonbundle
		public static Bundle makeClipByUrl(Context context,String url,List<NameValuePair> paramlist) {

			  // Sends the request with the cookie when one is stored and returns HttpRequest's
			  // bundle unchanged, "ret" and "data" included.
			  Bundle bundleClips;
				SharedPreferences sp = context.getSharedPreferences(
						"USER_LOGIN_INFO", Context.MODE_PRIVATE);
				
				// The same stored-cookie test used by the other list methods.
				if(sp.getString(JIANKE_COOKIE_NAME, "").equals("")){
					bundleClips  = NetInterface.HttpRequest(context,  url, false, paramlist);
				}else{
					bundleClips = NetInterface.HttpRequest(context,  url, true, paramlist);
				}
					
			// The raw body is in "data"; the caller has to parse it.
			return bundleClips;
			

		}
	
	
	
	/**
	 * Fetches a page of the GetFeedHome feed, sending boardGuid as the UserGuid parameter. On
	 * success "ContinueId" holds the next token and "ClipStrings" the items as JSON text, or null
	 * when empty.
	 */
	public static Bundle getClipsOfAlbum(Context context,
			String boardGuid, String continueId, String oldestId, int maxCount) {

		ArrayList<String> clipList = new ArrayList<String>();
		Bundle bundle = new Bundle();
		// continueId goes out twice, as ContinueId and ContinueIdDict; an empty value gives
		// "ContinueId=&ContinueIdDict=", which asks for the first page.
		String url = URL_PREFIX + "MsgType=GetFeedHome" + "&UserGuid="
				+ boardGuid + "&ContinueId="+continueId +"&ContinueIdDict="+continueId+ "&OldestId=" + oldestId + "&MaxCount=" + maxCount
				+ "&Source=" + "2";
		try {
		  Bundle bundleClips;
			SharedPreferences sp = context.getSharedPreferences(
					"USER_LOGIN_INFO", Context.MODE_PRIVATE);
			if(sp.getString(JIANKE_COOKIE_NAME, "").equals("")){
				bundleClips  = NetInterface.HttpRequest(context, url, false, null);
			}else{
				bundleClips = NetInterface.HttpRequest(context, url, true, null);
			}
			
			String jsonString = bundleClips.getString("data");
		
			JSONObject jsonObject = new JSONObject(jsonString);
			
			// A missing "Error" key throws and gives Network_failed.
			String errorMSG = jsonObject.getString("Error").toString();

			if (errorMSG == null || errorMSG.length() == 0) {
				//record continue id
				String retContinueId = jsonObject.getString("ContinueId").toString();
				// Unlike the paramlist version, a missing "ContinueId" throws here and becomes
				// Network_failed.
				bundle.putString("ContinueId", retContinueId);
				
				JSONArray jsonArray = jsonObject
						.getJSONArray("ItemsMobile");

				if (jsonArray == null || jsonArray.length() == 0) {
					bundle.putStringArrayList("ClipStrings", null);
					return bundle;
				}

				for(int i = 0; i < jsonArray.length(); i++)
					clipList.add(jsonArray.getJSONObject(i).toString());
				bundle.putStringArrayList("ClipStrings", clipList);
			}
		} catch (JSONException e) {

			bundle.putString("ErrorMsg","Network_failed");
			e.printStackTrace();
			return bundle;
		}
		
		  return bundle;	  
	}

	/**
	 * Follows a board. The result uses its own codes: "ret" is "SUCCESS" or "FAIL", and "data" is
	 * "" on success, a localized message on request or parse failure, or the server's status code
	 * when it is not "CODE00".
	 */
	public static Bundle subscribeAlbum(Context context,String albumBguid) {
		// Built on URL_PREFIX, so the first parameter needs no leading "&".
		String subUrl = NetInterface.URL_PREFIX;
		subUrl += "MsgType=SetFollowRelationship";
		subUrl += "&Action=Follow";
		// WantToWrite is fixed at 0.
		subUrl += "&WantToWrite=0";
		subUrl += "&BoardGuid=" + albumBguid;
		subUrl += "&Source=" + "2";
		boolean CalledApiSuccess = true;
		Context ctx = context;
		String errorDesc = "";

		// Goes through setFollowRelationShip, which requires a stored cookie; without one the
		// check below reports error_again.
		Bundle subscribeRet = NetInterface.setFollowRelationShip(ctx, subUrl);
		// Compared with equals instead of endsWith; both accept only SUCCESS.
		if (! subscribeRet.getString("ret").equals("SUCCESS")) {
			CalledApiSuccess = false;
			errorDesc = ctx.getResources().getString(R.string.error_again);
		} else {// request success
			String status = null;
			try {
				// A missing "Status" key or an unparsable body throws, leaving status null.
				status = new JSONObject(subscribeRet.getString("data")).getString("Status");
			} catch (JSONException e) {
				CalledApiSuccess =  false;
				errorDesc = ctx.getResources().getString(R.string.parse_error_again);
				e.printStackTrace();
			}
			// Also reached after a JSONException, since status is still null; the parse message is
			// set again.
			if (status == null || status.equals("")) {
				CalledApiSuccess = false;
				errorDesc = ctx.getResources().getString(R.string.parse_error_again);
			} else {// parse success
				// Only "CODE00" counts as success; any other code is passed back as it is, e.g. a
				// status "CODE05" gives ret "FAIL" with data "CODE05".
				if (! status.equals("CODE00")) {
					CalledApiSuccess = false;
					//根据返回的错误码判断错误原因
					errorDesc = status;
				}
			}
		}
		Bundle bundle = new Bundle();
		// "FAIL" is not one of this class's FAIL_ constants, so callers must test for "SUCCESS".
		bundle.putString("ret", (CalledApiSuccess ? "SUCCESS" : "FAIL"));
		bundle.putString("data", errorDesc);
		return bundle;
	}
	
	/**
	 * Unfollows a board with the same result convention as subscribeAlbum: "SUCCESS" or "FAIL" in
	 * "ret", with "" or an error description in "data".
	 */
	public static Bundle unsubscribeAlbum(Context context,String albumBguid) {
		String unsubUrl = NetInterface.URL_PREFIX;
		unsubUrl += "MsgType=SetFollowRelationship";
		unsubUrl += "&Action=Unfollow";
		unsubUrl += "&BoardGuid=" + albumBguid;
		unsubUrl += "&Source=" + "2";
		boolean CalledApiSuccess = true;
		Context ctx = context;
		String errorDesc = "";

		// Requires a stored cookie, as subscribeAlbum does.
		Bundle unsubscribeRet = NetInterface.setFollowRelationShip(ctx, unsubUrl);
		if (! unsubscribeRet.getString("ret").equals("SUCCESS")) {
			CalledApiSuccess = false;
			errorDesc = ctx.getResources().getString(R.string.error_again);
		} else {// request success
			String status = null;
			try {
				status = new JSONObject(unsubscribeRet.getString("data")).getString("Status");
			} catch (JSONException e) {
				CalledApiSuccess =  false;
				errorDesc = ctx.getResources().getString(R.string.parse_error_again);
				e.printStackTrace();
			}
			if (status == null || status.equals("")) {
				CalledApiSuccess = false;
				errorDesc = ctx.getResources().getString(R.string.parse_error_again);
			} else {// parse success
				if (! status.equals("CODE00")) {
					CalledApiSuccess = false;
					//根据返回的错误码判断错误原因
					errorDesc = status;
				}
			}
		}
		Bundle bundle = new Bundle();
		bundle.putString("ret", (CalledApiSuccess ? "SUCCESS" : "FAIL"));
		bundle.putString("data", errorDesc);
		return bundle;
	}
	

	/**
	 * Same feed request and parsing as the five-argument getClipsOfAlbum, except ContinueId is
	 * sent as the fixed text 0 and ContinueIdDict is not sent.
	 */
	public static Bundle getClipsOfAlbumActivity(Context context,
			String boardGuid, String continueId, String oldestId, int maxCount) {

		ArrayList<String> clipList = new ArrayList<String>();
		Bundle bundle = new Bundle();
		// The literal "0" makes this request start from the feed's first page.
		String url = URL_PREFIX + "MsgType=GetFeedHome" + "&UserGuid="
				+ boardGuid + "&ContinueId="+"0" + "&OldestId=" + oldestId + "&MaxCount=" + maxCount
				+ "&Source=" + "2";
		try {
		  Bundle bundleClips;
			SharedPreferences sp = context.getSharedPreferences(
					"USER_LOGIN_INFO", Context.MODE_PRIVATE);
			if(sp.getString(JIANKE_COOKIE_NAME, "").equals("")){
				bundleClips  = NetInterface.HttpRequest(context, url, false, null);
			}else{
				bundleClips = NetInterface.HttpRequest(context, url, true, null);
			}
			
			String jsonString = bundleClips.getString("data");
		
			JSONObject jsonObject = new JSONObject(jsonString);
			
			String errorMSG = jsonObject.getString("Error").toString();

			if (errorMSG == null || errorMSG.length() == 0) {
				//record continue id
				String retContinueId = jsonObject.getString("ContinueId").toString();
				bundle.putString("ContinueId", retContinueId);
				
				JSONArray jsonArray = jsonObject
						.getJSONArray("ItemsMobile");

				if (jsonArray == null || jsonArray.length() == 0) {
					bundle.putStringArrayList("ClipStrings", null);
					return bundle;
				}

				for(int i = 0; i < jsonArray.length(); i++)
					clipList.add(jsonArray.getJSONObject(i).toString());
				bundle.putStringArrayList("ClipStrings", clipList);
			}
		} catch (JSONException e) {

			bundle.putString("ErrorMsg","Network_failed");
			e.printStackTrace();
			return bundle;
		}
		
		  return bundle;	  
	}
	
	
	
	
	///////////////////////////////////VJianke返回数据//////////////////////
	public static Bundle LoginRequestGet(Context context,
			String url) {
		// GET version of LoginRequest: same cookie capture and JSON rewrite, with a 15-second
		// connect timeout and no form body.
		url = NetUtils.getAppendUrl(context, url);
		Bundle retBundle = new Bundle();
		DefaultHttpClient httpClient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Connect timeout only; reads have no timeout set here.
			int timeoutConnection = 15000;
			HttpConnectionParams
					.setConnectionTimeout(httpParameters, timeoutConnection);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGetRequest = new HttpGet(url);
			NetUtils.addDefaultHeader(httpGetRequest);
			HttpResponse httpResp = httpClient.execute(httpGetRequest);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					httpResp.getEntity().getContent()));
			StringBuilder sb = new StringBuilder();
			String NL = System.getProperty("line.separator");
			String line;

			while ((line = br.readLine()) != null)
				sb.append(line + NL);
			br.close();
			String retStr = sb.toString();

			// Only this call's client holds these cookies; a case-insensitive "Jianke" match wins,
			// and the last match wins if there are several.
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			Cookie JiankeCookie = null;
			if (!cookies.isEmpty()) {
				for (int i = 0; i < cookies.size(); i++) {
					if (cookies.get(i).getName().equalsIgnoreCase("Jianke")) {
						JiankeCookie = cookies.get(i);
					}
				}
			}

			// With the cookie present the body must parse as JSON; otherwise the catch reports
			// FAIL_NETWORK_OPERATION.
			if (JiankeCookie != null) {
				JSONObject jo = new JSONObject(retStr);

				jo.put(JIANKE_COOKIE_NAME, JiankeCookie.getValue());
				retStr = jo.toString();
			}

			retBundle.putString("ret", SUCCESS);
			retBundle.putString("data", retStr);
		} catch (Exception e) {
			// Any exception leads here with the localized operate_net_error text.
			retBundle.putString("ret", FAIL_NETWORK_OPERATION);
			retBundle.putString("data", context.getResources().getString(R.string.operate_net_error));
			e.printStackTrace();
		
		} finally {
			// Shuts down the per-call client on both paths.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return retBundle;
	}

}
