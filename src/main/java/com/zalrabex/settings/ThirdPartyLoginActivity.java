/*
 * Logs a user in through a third-party site chosen by the LOGIN_TYPE extra (2, 3 or 4), then logs
 * into the app's server with the tokens. For type 2, the Weibo SDK's SsoHandler authorizes and
 * AuthDialogListener fills the token fields. For types 3 and 4, GetUrlInfoTask gets a request
 * token from the server and loads the site's authorize page in a WebView; MyWebViewClient catches
 * the redirect to the local callback URL and pulls out the verifier. Both paths end in
 * loginJianKe, which sends the three token fields from a worker thread and posts UI work through
 * mHandler.
 */
package com.zalrabex.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.models.UserInfo;
import com.zalrabex.net.NetInterface;
import com.zalrabex.util.GUIDRandom;
import com.zalrabex.util.Json2ObjectUtil;
import com.zalrabex.util.Utils;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginActivity extends BaseActivity {
	
    private final String LOG_TAG = getClass().getSimpleName();
    
    private static final String RENREN_LOGIN_CALLBACK_URL = "http://www.portal.example/androidlocallogincallback.renren";
    private static final String QQ_LOGIN_CALLBACK_URL = "http://www.portal.example/androidlocallogincallback.qq";
    private static final String SINA_LOGIN_CALLBACK_URL = "http://www.portal.example/androidlocallogincallback.sina";

    
    public static final String SinaAppKey = "YOUR_SINA_APP_KEY";
    private Weibo weibo;

    public static  Oauth2AccessToken accessToken;
    
	public static final String THIRD_PARTY_LOGIN_JIANKE_COOKIE_NAME = "CookieValue";
	/**
	 * A prefix of every callback URL above. MyWebViewClient matches on it to tell callback
	 * redirects from ordinary pages.
	 */
	private static final String THIRD_PARTY_LOGIN_CALLBACK_URL = "http://www.portal.example/androidlocallogincallback";
	
	private WebView webView;
	private int mLoginType = 0; // 0-invalid, 2-sina, 3-qq, 4-renren
	/**
	 * Set when a callback URL is caught, so that shouldOverrideUrlLoading starts the login only
	 * once.
	 */
	private boolean mLocalCallbackCalled = false;
	/**
	 * These three fields are filled by GetUrlInfoTask, the WebView callback or AuthDialogListener.
	 * getLastStepLoginUrl sends them as oauth_token, oauth_secret and oauth_verifier.
	 */
	private String mJiankeRequestToken = null;
	private String mJiankeRequestTokenSecret = null;
	private String mOAuthVerifier = null;
	
	private String loginSiteName = "";

	private String url = "";

	private SsoHandler mSsoHandler;

	
	private Handler mHandler = new Handler();
	
	ProgressDialog loadingDialog;
    
	/**
	 * In milliseconds, so 30000 lets a page idle for 30 seconds before the timer closes the
	 * activity.
	 */
	private long timeout=30000;  
	private Timer timer;
	private getUserInfoTask mGetUserInfo;
	/**
	 * "UserLoginOAuth" means a full login. Any other value adds UserGuid and SessionGuid to the
	 * request, and the activity finishes without storing a login result.
	 */
	private String MsgType = "UserLoginOAuth";
	private String UserId = "UserId";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_login);

		mLocalCallbackCalled = false;
        webView = (WebView) findViewById(R.id.sina_login_webview);
        webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new MyWebViewClient());
        
		Intent callingIntent = getIntent();
		
		// No intent gives type 0, which fails the range check below; the activity shows a toast
		// and finishes.
		if (callingIntent == null) {
			mLoginType = 0;
		} else {
			mLoginType = callingIntent.getIntExtra("LOGIN_TYPE", 0);
		}

		// invalid login type
		if ((mLoginType < 2)
				|| (mLoginType > 4)) {
			Toast.makeText(this, R.string.jianke_load, Toast.LENGTH_LONG)
					.show();
			finish();
			return;
		}

		// callingIntent cannot be null here, since type 0 has already returned. A missing UserId
		// becomes an empty string.
		UserId = callingIntent.getStringExtra("UserId");
		if( UserId==null || UserId.length()==0){
			UserId="";
		}
		
        MsgType = callingIntent.getStringExtra("MsgType");
        if(MsgType == null || MsgType.length() == 0) {
        	MsgType = "UserLoginOAuth";
        }

		switch (mLoginType) {	
        case 2:
            loginSiteName = getString(R.string.sina);
            break;
        case 3:
        	loginSiteName = getString(R.string.tencent_weibo);
            break;
        case 4:
        	loginSiteName = getString(R.string.renren);
            break;	
        default:
        	loginSiteName = getString(R.string.sina);
            break;
        }
		// Type 2 authorizes through the SDK and skips the request-token step; types 3 and 4 go
		// through the server and the WebView.
		if(mLoginType == 2)
		{			
			weibo = Weibo.getInstance(SinaAppKey,
				            "http://www.portal.example");
		
		mSsoHandler = new SsoHandler(ThirdPartyLoginActivity.this, weibo);
	    mSsoHandler.authorize(new AuthDialogListener());
		}else{
			new GetUrlInfoTask().execute();
		}
		
    }

	public Bundle getJiankeRequestToken(Context context) {
		// Any type outside 2 to 4 falls through and keeps "sinav2".
		String loginType = "sinav2";
		
		switch (mLoginType) {
		case 2:
			loginType = "sinav2";
			break;
		case 3:
			loginType = "t.qq";
			break;
		case 4:
			loginType = "renren";
			break;
		default:
			break;
		}
		String url = "http://www.portal.example/VFanRequest.ashx?MsgType=GetRequestToken&Source=2";
		url += "&SiteName=" + loginType;
		// Only type 3 passes a callback to the server. For example, type 4 ends the URL with
		// "&SiteName=renren" and nothing more.
		if (mLoginType == 3) {
			url += "&OauthCallback=" + QQ_LOGIN_CALLBACK_URL;
		}
		return NetInterface.HttpRequest(context, url, false, null);
	}
	
	/**
	 * Builds the form for the final login. Type 2 is sent as "sinav2sso" rather than the "sinav2"
	 * used for the request token.
	 */
	public List<NameValuePair> getLastStepLoginUrl(int login_type) {	
		String siteName = "";
		switch (login_type) {
		case 2:
			siteName = "sinav2sso";
			break;
		case 3:
			siteName = "t.qq";
			break;
		case 4:
			siteName = "renren";
			break;
		default:
			break;
		}
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("MsgType", MsgType));
		// Outside a full login, the existing user and a fresh session GUID go with the request.
		if(!MsgType.equals("UserLoginOAuth") ) {
			paramsList.add(new BasicNameValuePair("UserGuid", UserId));
			paramsList.add(new BasicNameValuePair("SessionGuid", new GUIDRandom().valueBeforeMD5));
		}
		paramsList.add(new BasicNameValuePair("SiteName", siteName));
		paramsList.add(new BasicNameValuePair("oauth_token", mJiankeRequestToken));
		paramsList.add(new BasicNameValuePair("oauth_secret", mJiankeRequestTokenSecret));
		paramsList.add(new BasicNameValuePair("oauth_verifier", mOAuthVerifier));
		
		// Types 2 and 4 each add their own callback URL; type 3 sends none.
		if (login_type == 4) {
			paramsList.add(new BasicNameValuePair("callback_url", RENREN_LOGIN_CALLBACK_URL));
		}
		if (login_type == 2) {
			paramsList.add(new BasicNameValuePair("callback_url", SINA_LOGIN_CALLBACK_URL));
		}
		paramsList.add(new BasicNameValuePair("Source", "2"));
		
		return paramsList;
	}
	
	public Bundle loginToJianke(List<NameValuePair> loginUrl, int loginType) {
        Bundle loginRetBundle = NetInterface.LoginRequest(getApplicationContext(), loginUrl);
		// On "SUCCESS" the bundle is replaced by the parsed data. Otherwise it comes back as is,
		// with "ret" holding the error code that loginJianKe shows.
		if (loginRetBundle.getString("ret").equals("SUCCESS")) { // login succeed
		    loginRetBundle = LoginActivity.parseLoginResult(loginRetBundle.getString("data"), loginType);
		}
		return loginRetBundle;
	}
	
	public void thirdPatryLoginCallback(WebView webview,
			String url) {
		int loginType = 0;
		// Each site puts the verifier under a different query name: oauth_verifier for type 3 and
		// code for type 4.
		if (url.startsWith(QQ_LOGIN_CALLBACK_URL)) {
			loginType = 3;
			mOAuthVerifier = getUrlParam(url, "oauth_verifier");
			
		} else if (url.startsWith(RENREN_LOGIN_CALLBACK_URL)) {
			loginType = 4;
			mOAuthVerifier = getUrlParam(url, "code");
		} else {// Sina Weibo is handled separately
			Toast.makeText(this, getResources().getString(R.string.no_third_account), Toast.LENGTH_LONG)
				.show();
		    return;
		}
		loginJianKe(loginType);

	}

	private void loginJianKe(int loginType) {
		// The dialog is shown on the UI thread before the worker starts. Every later UI step is
		// posted through mHandler, because the network calls run on the worker thread.
		final ProgressDialog loadingDialog = ProgressDialog.show(ThirdPartyLoginActivity.this, "", getResources().getString(R.string.now_load_wait), true);
		final int loginTypeFinal = loginType;
	    new Thread() {
	    	public void run() {
	    		List<NameValuePair> lastStepLoginUrl =  getLastStepLoginUrl(loginTypeFinal);
	    		final Bundle retBundle = loginToJianke(lastStepLoginUrl, loginTypeFinal);
	    		// Outside a full login the result is not tested: the dialog closes and the
	    		// activity finishes with RESULT_CANCELED.
	    		if(!MsgType.equals("UserLoginOAuth") ) {
	    			mHandler.post(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							ThirdPartyLoginActivity.this.setResult(RESULT_CANCELED);
							ThirdPartyLoginActivity.this.finish();
						}
					});
	    			return;
	    		}
	    		final boolean success = LoginActivity.testLoginResult(getApplicationContext(), retBundle);
	    		if (success) {
	    			LoginActivity.storeLoginResult(ThirdPartyLoginActivity.this, retBundle, loginTypeFinal);
	    			
	    			mHandler.post(new Runnable() {
						public void run() {
							// get portrait
							mGetUserInfo = new getUserInfoTask();
	        				mGetUserInfo.execute(retBundle.getString("UserGuid"));
	    					loadingDialog.dismiss();
	    					ThirdPartyLoginActivity.this.setResult(RESULT_CANCELED);
	    					ThirdPartyLoginActivity.this.finish();
						}
					});
	    		} else {
	    			mHandler.post(new Runnable() {
						public void run() {
		    			    loadingDialog.dismiss();
							String ret = retBundle.getString("ret");
		    				String retDesc = Utils.getErrorMessage(getApplicationContext(), ret);
		    				// When no message is mapped for the code, the raw code itself is
		    				// shown. The activity stays open.
		    				if (retDesc.equals("")) {
		    					retDesc = ret;
		    				}
		    				Toast.makeText(ThirdPartyLoginActivity.this, retDesc, Toast.LENGTH_LONG)
		    				    .show();
						}
					});
	    		}
	    	}
	    }.start();	
	}
	
	/**
	 * Returns the text between "name=" and the next '&' or the end of the string, or null when
	 * "name=" is absent. For example, u "x?code=ab&s=1" with name "code" gives start 2, end 9, and
	 * "ab".
	 */
	public static String getUrlParam(String u, String name) {
		String param = null;
		int start = -1;
		
		start = u.indexOf(name + "=");
		if (start == -1) {
			return param;
		}
		
		int end = u.indexOf('&', start + name.length() + 1);
		if (end == -1) {
			end = u.length();
		}
		
		param = u.substring(start + name.length() + 1, end);
		
		return param;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // Only type 2 creates the handler; the SDK gets its single sign-on reply through this
	  // activity result.
	  if(mSsoHandler!=null){
	  mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	  }
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(webView!=null){
			webView.destroy();
		}
		// Cancelling stops a pending TimerTask from calling finish after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	class AuthDialogListener implements WeiboAuthListener {
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String secret = values.getString("uid");
			// The SDK bundle is mapped onto the login fields: the token becomes oauth_token, uid
			// becomes oauth_secret, and the formatted expiry time becomes oauth_verifier.
			accessToken = new Oauth2AccessToken(token, expires_in);

			// If the session is not valid, nothing happens and the activity stays open.
			if (accessToken.isSessionValid()) {
				String token2 = accessToken.getToken();
				String expires_time1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date(accessToken
						.getExpiresTime()));
				String refresh_token = accessToken.getRefreshToken();
				mOAuthVerifier = expires_time1;
				mJiankeRequestTokenSecret = secret;
				mJiankeRequestToken = token2;
				loginJianKe(2);
			} 
		}

		public void onError(WeiboDialogError e) {
			Toast.makeText(
					getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		public void onWeiboException(WeiboException e) {
			Toast.makeText(
					getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	
	class GetUrlInfoTask extends AsyncTask<Void, Void, Bundle> {

		@Override
		protected Bundle doInBackground(Void... params) {
			return getJiankeRequestToken(ThirdPartyLoginActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			loadingDialog = ProgressDialog.show(ThirdPartyLoginActivity.this, "", getResources().getString(R.string.privacy_wait), true);
		}

		@Override
		protected void onPostExecute(Bundle retBundle) {
			super.onPostExecute(retBundle);
			
			loadingDialog.dismiss();
            
			// On success the server's JSON must hold RequestToken and RequestTokenSecret. A parse
			// failure turns into a toast, and no page is loaded.
			boolean success = retBundle.getString("ret").equals("SUCCESS");
			String successDesc = "";
			if (success) {
				  try {
					JSONObject jo = new JSONObject(retBundle.getString("data"));
					mJiankeRequestToken = jo.getString("RequestToken");
					mJiankeRequestTokenSecret = jo.getString("RequestTokenSecret");
					
				} catch (JSONException e) {
					success = false;
					successDesc = getResources().getString(R.string.parse_error_again);
				}
			}else {
				successDesc = retBundle.getString("data");
			}

			if (!success) {
				final String successDescFinal = successDesc;
				Toast.makeText(ThirdPartyLoginActivity.this, successDescFinal, Toast.LENGTH_LONG)
	            .show();
			} 
			else{
			String url = "";
		    // Type 3 passes the request token as oauth_token. Type 4 passes it as client_id, with
		    // its own callback as redirect_uri.
		    switch(mLoginType){
			case 3:
				
				String loginQQSiteName = getString(R.string.tencent_weibo);
				url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token="+mJiankeRequestToken;
				break;
			case 4:
				
				String loginRenrenSiteName = getString(R.string.renren);
				url = "https://graph.renren.com/oauth/authorize?client_id="+mJiankeRequestToken+"&redirect_uri="+RENREN_LOGIN_CALLBACK_URL+"&response_type=code&scope=status_update+photo_upload+publish_feed";
				break;
			}
			
			webView.loadUrl(url);}
		}
	}
	 
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			// close the page if the login has not finished in time
			if (timer != null) {
				timer.cancel();
			}
			timer=new Timer();  
	        TimerTask tt = new TimerTask(){  
	            @Override  
	            public void run() {  
	                timer.cancel();  
	                timer.purge();  
	                finish();  
	            }              
	        };  
	        timer.schedule(tt,timeout,1);  
			
			
			// Ordinary pages load in this same WebView. Returning true tells the WebView that the
			// client has handled the URL.
			if (!url.startsWith(THIRD_PARTY_LOGIN_CALLBACK_URL)) {
				view.loadUrl(url);
			} else {
				if (mLocalCallbackCalled == false) {
					mLocalCallbackCalled = true;
					view.stopLoading();
				    thirdPatryLoginCallback(view, url);
				}
			}
			return true;
		}		

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// This catches callback URLs that start loading without passing through
			// shouldOverrideUrlLoading. It sets the flag but does not check it.
			if (url.startsWith(THIRD_PARTY_LOGIN_CALLBACK_URL)) {
				mLocalCallbackCalled = true;
				view.stopLoading();
				thirdPatryLoginCallback(view, url);
			}
		}
	}
	
	private class getUserInfoTask extends AsyncTask<String, Void, Bundle> {
		String selfUserImageURL = null;
		String selfUserGuid = null;
		
		@Override
		protected Bundle doInBackground(String... params) {
			Bundle retBundle = new Bundle();

			selfUserGuid = params[0];
			Bundle selfInfoBundle = NetInterface.getUserInfo(getApplicationContext(), 
					selfUserGuid);
            // A non-empty ErrorMsg ends the task with "NETWORK_FAILURE"; otherwise the returned
            // bundle stays empty.
            String errString = selfInfoBundle.getString("ErrorMsg");
            if(errString != null && errString.length() != 0){
       			retBundle.putString("ret", "NETWORK_FAILURE");
            	return retBundle;
            }
            else{
	       		UserInfo userInfo = Json2ObjectUtil.getUserInfoFromJson(selfInfoBundle.getString("UserInfo"));
	       		selfUserImageURL = userInfo.getPortraitUrl();
				
				// The portrait URL is written under "UserImage" in the private USER_LOGIN_INFO
				// preferences, and commit is called on the background thread.
				if (selfUserImageURL != null) {
					SharedPreferences sp = getSharedPreferences(
							"USER_LOGIN_INFO",
							MODE_PRIVATE);
					SharedPreferences.Editor spUserInfoEditor = sp.edit();

					spUserInfoEditor.putString("UserImage", selfUserImageURL)
							.commit();					
				}
            }
			return retBundle;
		}
    }
}
