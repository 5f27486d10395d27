/*
 * Handles account login: it builds a GET request from the entered email and password, sends it on
 * a worker thread, and parses the JSON reply into a Bundle whose "ret" key holds a result code. On
 * "SUCCESS" it saves the user fields in the USER_LOGIN_INFO preferences, starts a task that
 * fetches the portrait URL, and closes. Work done off the main thread is handed back through
 * mHandler, so the dialog, toasts and finish run on the main thread. The public static parse, test
 * and store methods also accept login types 2 to 4, which read the cookie from the "CookieValue"
 * key instead of "Jianke".
 */
package com.zalrabex.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zalrabex.android.R;
import com.zalrabex.application.BaseBackActivity;
import com.zalrabex.models.UserInfo;
import com.zalrabex.net.NetInterface;
import com.zalrabex.util.Json2ObjectUtil;
import com.zalrabex.util.UserInfoClass;
import com.zalrabex.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 页面：登陆页面
 */
public class LoginActivity extends BaseBackActivity {

    /**
     * Filled from intent extras in onCreate, then overwritten from the text fields each time
     * getLoginUrl runs.
     */
    private String mUsername = ""; // 用户名
    private String mPassword = ""; // 密码

    /**
     * Created along with the activity on the main thread, so Runnables posted from loginThread run
     * there.
     */
    private Handler	mHandler = new Handler();

    // 用户登录所必须的信息
    public final static String USER_LOGIN_INFO = "USER_LOGIN_INFO";
    public final static String JIANKE_COOKIE_SP 	  = "JiankeCookieValue";
    @Override
    protected int getLayoutRes() {
        return R.layout.settings_login;
    }

    @Override
    public void onSend() {
        super.onSend();
        final String 		loginUrl = getLoginUrl();
        // A null URL means getLoginUrl has already shown the empty-field toast, so no request is
        // sent.
        if (loginUrl != null && !loginUrl.equals("")) {
            // The indeterminate dialog is dismissed on both the success and the failure branch of
            // the posted Runnable.
            final ProgressDialog loginLoadingDialog = ProgressDialog.show(this, "", // 显示登录中，请稍后
                    getString(R.string.now_load_wait), true);

            // 我要登陆，点击确定按钮启动线程获得返回信息
            final Thread loginThread = new Thread() {
                @Override
                public void run() {
                    // The network call blocks, so it runs on this worker thread. Its result is
                    // posted back because the dialog, toasts and finish() must run on the main
                    // thread.
                    final Bundle retBundle = doLoginToSvr(loginUrl);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean toContinue = testLoginResult(getApplicationContext(), retBundle);
                            if (toContinue) {
                            	// Storing must come before getUserInfoTask starts, because that
                            	// task reads the "UserGuid" this call writes.
                            	storeLoginResult(LoginActivity.this, retBundle, 1);
                            	new getUserInfoTask().execute();
                                loginLoadingDialog.dismiss();
                                setResult(RESULT_CANCELED);
                                finish();
                            } else {
                                loginLoadingDialog.dismiss();
                                String ret = retBundle.getString("ret");
                                // When Utils.getErrorMessage maps the code to a message, that text
                                // is shown. When it yields "", the raw "ret" code itself is shown.
                                if (!Utils.getErrorMessage(getApplicationContext(), ret).equals("")){
	                                String retStr = Utils.getErrorMessage(getApplicationContext(), ret);
	                                
	                                Toast toast = Toast.makeText(getApplicationContext(), retStr,
	                                        Toast.LENGTH_SHORT);
	                                toast.show();
                                }else{
                                	Toast toast = Toast.makeText(getApplicationContext(), ret,
                                			Toast.LENGTH_SHORT);
                                	toast.show();
                                }
                            }
                        }
                    });
                }
            };
            loginThread.start();
        }
    }

    /**
     * Success requires both that getErrorMessage yields "" for the code and that the code is
     * exactly "SUCCESS". Any code that maps to a message fails, even if it equals "SUCCESS".
     */
    public static boolean testLoginResult(Context context, Bundle bundle) {
        String ret = bundle.getString("ret");
        if (!Utils.getErrorMessage(context, ret).equals("")) return false;
        if (ret.equals("SUCCESS")) return true;
        return false;
    }

    /**
     * Any request whose "ret" is not "SUCCESS" is reduced to "FAIL_NETWORK_OPERATION". Otherwise
     * the "data" string is parsed as login type 1.
     */
    private Bundle doLoginToSvr(String loginUrl) {
        Bundle retBundle = NetInterface.LoginRequestGet(getApplicationContext(), loginUrl);
        if (!retBundle.getString("ret").equals("SUCCESS")) {
            retBundle = new Bundle();
            retBundle.putString("ret", "FAIL_NETWORK_OPERATION");
        } else {
            retBundle = parseLoginResult(retBundle.getString("data"), 1);
        }

        return retBundle;
    }

    /**
     * Checks run in this order: a non-empty "Error" field, then Status CODE02 or CODE03, then the
     * type-specific checks. Example: {"Status":"CODE00","Jianke":"abc","UserGuid":"g"} with type 1
     * yields ret SUCCESS, Jianke "abc", UserGuid "g", and "" for UserName and UserKey. Malformed
     * JSON yields FAIL_PARSE_JSON.
     */
    public static Bundle parseLoginResult(String jsonStr, int loginType) {
        Bundle retBundle = new Bundle();
        try {
            JSONObject jo = new JSONObject(jsonStr);
            // An Error holding JSON null reads back as the text "null", so it is treated the same
            // as an absent or empty Error.
            if (jo.has("Error") && !jo.getString("Error").equals("null")
                    && !jo.getString("Error").equals("")) {
                retBundle.putString("ret", jo.getString("Error"));
            } else {
                // A missing Status reads as "". It then matches no code and fails in the
                // type-specific checks.
                String status = getJosnString(jo,"Status");
                if (status.equals("CODE02")) {
                    retBundle.putString("ret", "FAIL_USERNAME_PASSWORD_ERROR");
                } else if (status.equals("CODE03")) {
                    retBundle.putString("ret", "FAIL_ALREADY_LOGIN");
                }else {
                	if (loginType == 1) {
                        if (!status.equals("CODE00")) {
                            retBundle.putString("ret", "FAIL_UNKNOW_REASON");
                            return retBundle;
                        }

                        if (!jo.has("Jianke")) {
                            retBundle.putString("ret", "FAIL_NO_JIANKE_COOKIE");
                            return retBundle;
                        }
                        String JiankeCookieValue =getJosnString(jo,"Jianke");
                        retBundle.putString("Jianke", JiankeCookieValue);
                        String UserKey =getJosnString(jo,"UserKey");
                        retBundle.putString("UserKey", UserKey);
                    } else if (loginType == 2 || loginType == 3 || loginType == 4) {
                        // Types 2 to 4 also accept CODE04, while type 1 accepts only CODE00.
                        if (!status.equals("CODE04") && !status.equals("CODE00")) {
                            retBundle.putString("ret", "FAIL_LOGIN_TO_JIANKE");
                            return retBundle;
                        }

                        if (!jo.has("CookieValue")) {
                            retBundle.putString("ret", "FAIL_NO_JIANKE_COOKIE");
                            return retBundle;
                        }
                        String JiankeCookieValue = jo.getString("CookieValue");
                        retBundle.putString("CookieValue", JiankeCookieValue);
                    } else {
                        retBundle.putString("ret", "FAIL_UNKNOW_REASON");
                        return retBundle;
                    }

                    // This line is reached only after the type-specific checks pass. Any user
                    // field missing from the JSON is stored as "" rather than null.
                    retBundle.putString("ret", "SUCCESS");
                    String  UserGuid  = getJosnString(jo,"UserGuid");
                    String  UserName  = getJosnString(jo,"UserName");
                    String  UserKey  = getJosnString(jo,"UserKey");
                    retBundle.putString("UserGuid", UserGuid);
                    retBundle.putString("UserName", UserName);
                    retBundle.putString("UserKey", UserKey);
                }
            }
        } catch (JSONException e) {
            retBundle.putString("ret", "FAIL_PARSE_JSON");
        }

        return retBundle;
    }

	 /**
	  * Returns "" both when the key is absent and when getString throws, so callers can call
	  * equals on the result without a null check.
	  */
	 public static String getJosnString(JSONObject jo,String key) {
		 if(jo.has(key)){
			 try {
	                return jo.getString(key);
			 } catch (JSONException e) {
				e.printStackTrace();
			 }
		 }
        return "";
    }

    /**
     * Overwrites the user fields in USER_LOGIN_INFO and clears "UserImage" to "", which
     * getUserInfoTask fills later. Both cookie sources are saved under the single key "Jianke", so
     * readers don't need the login type to find the cookie.
     */
    public static void storeLoginResult(Context context, Bundle loginBundle, int loginType) {
        SharedPreferences sp = context.getSharedPreferences(USER_LOGIN_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        // 用户唯一ID
        spEditor.putString("UserGuid", loginBundle.getString("UserGuid"));
        // 用户名称
        spEditor.putString("UserName", loginBundle.getString("UserName"));
        // 用户图片
        spEditor.putString("UserImage", ""); // 先置空，下一步从NetInterface再获取图片地址
        // 用户Key
        spEditor.putString("UserKey", loginBundle.getString("UserKey"));

        if (loginType == 1) {
            if (loginBundle.containsKey("Jianke"))
                spEditor.putString("Jianke", loginBundle.getString("Jianke"));
        } else if (loginType == 2 || loginType == 3 || loginType == 4) {
            if (loginBundle.containsKey("CookieValue"))
                spEditor.putString("Jianke", loginBundle.getString("CookieValue"));
        }

        // 登录成功后的操作
        spEditor.putBoolean("logged_in", true);
        spEditor.putInt("login_type", loginType);
        // commit() writes synchronously, so the values are on disk before the caller starts
        // getUserInfoTask.
        spEditor.commit();
    }

    /**
     * Returns null after showing a toast when either field is empty. Otherwise both values are
     * URL-encoded as UTF-8 so characters like & cannot split the query; for example, password
     * "a&b" becomes "a%26b". If encoding throws, the raw text is used.
     */
    private String getLoginUrl() {
        mUsername = ((EditText) findViewById(R.id.login_email)).getText().toString();
        mPassword = ((EditText) findViewById(R.id.login_password)).getText().toString();

        String loginUrl = null;
        if (mUsername != null && mPassword != null && !mUsername.equals("")
                && !mPassword.equals("")) {
            // 用户名和密码需编码后再放入URL参数
            String encodedUsername = mUsername;
            String encodedPassword = mPassword;
            try {
                encodedUsername = URLEncoder.encode(mUsername, "UTF-8");
                encodedPassword = URLEncoder.encode(mPassword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            loginUrl = "http://www.clipper.example/VFanRequest.ashx";
            loginUrl += "?MsgType=UserLogin";
            loginUrl += "&Email=" + encodedUsername;
            loginUrl += "&Password=" + encodedPassword;
            loginUrl += "&Source=2"; // 2安卓
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.namepassword_null_again,
                    Toast.LENGTH_SHORT);
            toast.show();
        }

        return loginUrl;
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showSendBtn();
		setActivityTitle(getString(R.string.jianke_account_login));
		Intent intent = getIntent();
		// Either extra may be absent. The fields then start empty, and getLoginUrl re-reads them
		// anyway, so these values are only the initial text.
		mUsername = intent.getStringExtra("LOGIN_NAME");
		mPassword = intent.getStringExtra("LOGIN_PASS");

		((EditText) findViewById(R.id.login_email)).setText(mUsername);
		((EditText) findViewById(R.id.login_password)).setText(mPassword);

		findViewById(R.id.btnrigester).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(LoginActivity.this, "0006", "去注册剪客账号");
				//已登录时不允许注册
				if( UserInfoClass.getIsUserLoginInfo(getApplicationContext() ) ){
					Toast.makeText(getApplicationContext(), R.string.preregister, 
							Toast.LENGTH_LONG).show();
					return ;
				}
				
				Intent loginIntent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivityForResult(loginIntent, SettingsActivity.REGISTER);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); // 注册动画
			}
		});
	}
	
	/**
	 * Runs after storeLoginResult and after the activity has called finish(). It reads the stored
	 * UserGuid, falling back to the R.string.myusername text, and requests the profile. Only when
	 * "ErrorMsg" is empty does it save the portrait URL as "UserImage". It always returns null, so
	 * nothing reaches onPostExecute.
	 */
	private class getUserInfoTask extends AsyncTask<Void, Void, Bundle> {
		String selfUserImageURL = null;
		String selfUserGuid = null;
		@Override
		protected Bundle doInBackground(Void... params) {
			Bundle retBundle = new Bundle();
			SharedPreferences sp = getSharedPreferences(USER_LOGIN_INFO,MODE_PRIVATE);		
			selfUserGuid = sp.getString("UserGuid", LoginActivity.this.getResources().getString(R.string.myusername));
			
			//从网络获取用户信息
			Bundle selfInfoBundle = NetInterface.getUserInfo(LoginActivity.this.getApplicationContext(), selfUserGuid);
			String errString = selfInfoBundle.getString("ErrorMsg");
			if(errString == null || errString.length() == 0){
				UserInfo userInfo = Json2ObjectUtil.getUserInfoFromJson( selfInfoBundle.getString("UserInfo") );
				selfUserImageURL = userInfo.getPortraitUrl();
				//领用户的图像地址存放到用户的配置文件中,方便使用
				if(selfUserImageURL != null){
					SharedPreferences spImage = getSharedPreferences(USER_LOGIN_INFO,MODE_PRIVATE);		
					SharedPreferences.Editor spEditor = spImage.edit();
					spEditor.putString("UserImage",selfUserImageURL ).commit();
				}
	  		}else{
	  			retBundle.putString("ret","NETWORK_FAILURE" );
	  		}
			return null;
		}
	}
    
    

	/**
	 * overridePendingTransition must follow finish() so the slide-back animation applies to this
	 * exit. The key event is still passed on to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}

		return super.onKeyDown(keyCode, event);
	}

}
