/*
 * Registration screen that checks four inputs and then submits them to the server. onSend disables
 * the inputs, and getInputText validates them and stores the values. If validation passes, a
 * progress dialog is shown and doPost sends the JSON request on a background thread. The result is
 * posted back through mHandler to dismiss the dialog, show a toast and re-enable the inputs. After
 * a successful registration, a dialog that cannot be cancelled returns the email and password to
 * the calling activity through setResult.
 */
package com.zalrabex.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseBackActivity;
import com.zalrabex.net.NetInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseBackActivity {
	
	private String mUsername = "";
	private String mEmail = "";
	private String mPassword = "";
	private String mPasswordAgagin = "";
	
	/**
	 * Created during construction on the main thread, so the runnables posted from doPost run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Shown by onSend before doPost and dismissed by the runnable that handles the result.
	 */
	private ProgressDialog mLoadingDialog = null;
	
	TextView submitTv;

	@Override
	protected int getLayoutRes() {
		return R.layout.settings_register;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showSendBtn();
		setActivityTitle(getString(R.string.register_account));
	}
	
	/**
	 * Each field is null-checked, so a layout that lacks one of them is skipped rather than
	 * failing.
	 */
	private void disableOrEnableInput(boolean bEnable)
	{
		View v = findViewById(R.id.register_username);
		if(v != null)
		{
			v.setEnabled(bEnable);
		}
		v = findViewById(R.id.register_email);
		if(v != null)
		{
			v.setEnabled(bEnable);
		}
		v = findViewById(R.id.register_password);
		if(v != null)
		{
			v.setEnabled(bEnable);
		}
		
		v = findViewById(R.id.register_password_again);
		if(v != null)
		{
			v.setEnabled(bEnable);
		}
	}
	
	/**
	 * Returns "SUCCESS" or the first failing message, in this order: name empty, name longer than
	 * 12 or shorter than 2 characters, email empty, either password empty, passwords differ, email
	 * format. For example, a name "a" with an empty email reports only the short-name message. The
	 * values are stored in fields for doPost.
	 */
	private String getInputText()
	{
		EditText editText;
		
		editText = (EditText)findViewById(R.id.register_username);
		mUsername = editText.getEditableText().toString();
		
		editText = (EditText)findViewById(R.id.register_email);
		mEmail = editText.getEditableText().toString();
		
		editText = (EditText)findViewById(R.id.register_password);
		mPassword = editText.getEditableText().toString();
		
		editText = (EditText)findViewById(R.id.register_password_again);
		mPasswordAgagin = editText.getEditableText().toString();
		
		if(mUsername == null || mUsername.equals(""))
		{
			return getResources().getString(R.string.name_not_null);
		}
		if(mUsername.length()>12){
			return "您的名字太长啦！";
		}
		if(mUsername.length()<2){
			return "您的名字太短啦！";
		}
				
		if(mEmail == null || mEmail.equals(""))
		{
			return getResources().getString(R.string.email_not_null);
		}
		
		if(mPassword == null || mPassword.equals("") || mPasswordAgagin == null || mPasswordAgagin.equals(""))
		{
			return getResources().getString(R.string.password_not_null);
		}
		if(!mPassword.equals(mPasswordAgagin))
		{
			return getResources().getString(R.string.password_not_yizhi);
		}
		if(!getEmailCorrect(mEmail))
		{
			return getResources().getString(R.string.mail_is_wrong);
		}
		
		return "SUCCESS";
	}
	
	private boolean getEmailCorrect(String mail)
	{
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		return p.matcher(mail).matches();
	}
	
	/**
	 * Network work runs off the main thread and reads the fields filled by getInputText, so
	 * getInputText must run first.
	 */
	private void doPost()
	{
		new Thread(){
			@Override
			public void run() {
				String successDesc = "";
				boolean success = true;
				
				JSONObject formJo = new JSONObject();
				String param = "";
				try {
					formJo.put("EmailAddress", mEmail);
					formJo.put("Password", mPassword);
					formJo.put("UserName", mUsername);
					
					param = formJo.toString();
				} catch (JSONException e) {
					success = false;
					successDesc = getResources().getString(R.string.input_parse_error);
				}
				
				Bundle retBundle = null;
				if(success)
				{
					String url = "http://www.service.example/VFanRequest.ashx";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("MsgType", "RegisterUser"));
					params.add(new BasicNameValuePair("AuthType", "Email"));
					params.add(new BasicNameValuePair("Source", "2"));
					params.add(new BasicNameValuePair("Param", param));
					retBundle = NetInterface.HttpRequest(RegisterActivity.this, url, false, params);
					// When the HTTP layer does not report SUCCESS, its data string is the message
					// shown to the user.
					if(!retBundle.getString("ret").equals("SUCCESS"))
					{
						success = false;
						successDesc = retBundle.getString("data");
					}
				}
				
				if(success)
				{
					String retStr = retBundle.getString("data");
					JSONObject ret;
					try {
						ret = new JSONObject(retStr);
						String Error = ret.getString("Error");
						// The server signals success with an empty Error or the literal text
						// "null"; any other text becomes the message shown.
						if(Error == null || !(Error.equals("null") || Error.equals("")))
						{
							successDesc = Error;
							// Server errors that mention the e-mail address are replaced by a
							// localized prompt.
							if(successDesc.contains("e-mail address"))
							{
								successDesc = getString(R.string.input_right_email);
							}
						}else
						{
							successDesc = getResources().getString(R.string.register_success);
						}
					} catch (JSONException e) {
						successDesc = getResources().getString(R.string.result_error);
					}
				}
				
				final String successDescFinal = successDesc;
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(mLoadingDialog != null)
						{
							mLoadingDialog.dismiss();
							mLoadingDialog = null;
						}
						
						Toast toast = Toast.makeText(getApplicationContext(), successDescFinal, Toast.LENGTH_SHORT);
						toast.show();
						
						// Success is detected by comparing the message with the register_success
						// string, so the login dialog appears only on that path.
						if(getString(R.string.register_success).equals(successDescFinal)){
							AlertDialog.Builder builder=new AlertDialog.Builder(RegisterActivity.this);
							builder.setMessage(R.string.register_success_load)
							.setCancelable(false)
							.setNegativeButton(R.string.load_jianke,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											// Passes the new credentials back so the caller can
											// log in with them directly.
											Intent intent = new Intent();
											intent.putExtra("loademail", mEmail);
											intent.putExtra("loadpassword", mPassword);
											setResult(RESULT_OK, intent);
											finish();
										}
									});

							builder.show();
						}
						
						//先调用getSharedPreferences，如果不存在则创建它
						SharedPreferences settings = getSharedPreferences("GuidePreference", MODE_PRIVATE);
						// GuidePreference is cleared after every completed attempt, whether it
						// failed or succeeded.
						SharedPreferences.Editor editor = settings.edit();
						editor.clear(); 
						editor.commit();
						
						// Undoes the disabling done in onSend once the result has been handled.
						disableOrEnableInput(true);
					}
				});
			}
		}.start();
	}
	
	@Override
	public void onSend() {
		super.onSend();
		
		// Inputs stay disabled while they are read and the request runs; the failure branch below
		// re-enables them.
		disableOrEnableInput(false);
		
		String resStr = getInputText();
		
		if(!resStr.equals("SUCCESS"))
		{
			Toast toast = Toast.makeText(getApplicationContext(), resStr, Toast.LENGTH_SHORT);
			toast.show();
			disableOrEnableInput(true);
		}else
		{
			// Indeterminate and dismissed only by the result runnable posted in doPost.
			mLoadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.now_register_wait),true);
			doPost();
		}
	}

}
