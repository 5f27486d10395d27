/*
 * Lets the user submit a web address so the server builds a clip from that page, then shows the
 * result. onCreate loads the user's avatar and registers this activity as the progress view's
 * listener. If the clipboard holds text, onCreate pastes it and sends it right away. onSend checks
 * the address, shows its host in the progress view and posts it on a background thread, then
 * parses the JSON reply on the UI thread. On success, while in the foreground, the activity either
 * fills the success view, when the reply names a previous user, or opens the clip screen with the
 * clip put in GlobalCache; isForeground, kept by onPause and onResume, decides this.
 */
package com.zalrabex.pages.makeclip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrabex.android.R;
import com.zalrabex.application.BaseBackActivity;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.models.Clip;
import com.zalrabex.net.NetInterface;
import com.zalrabex.util.constants.GlobalCache;
import com.zalrabex.view.MakeClipProgressView;
import com.zalrabex.view.MakeClipSucessView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeByUrlActivity extends BaseBackActivity implements MakeClipProgressView.MakcClipDoneListner{

	
	EditText urlText = null;
	
	MakeClipProgressView progressView;
	MakeClipSucessView sucessView;
	
	/**
	 * Avatar URL read from the "USER_LOGIN_INFO" preferences in onCreate, empty if none is stored;
	 * it is shown here and also handed to the success view.
	 */
	String selfImage = "";
	ImageLoader imageLoader = ImageLoader.getInstance();
	ImageView selfImageView = null;
	
	/**
	 * Read on the UI thread when the server reply arrives; when false, a successful reply only
	 * shows the toast and then finishes the activity, without showing results.
	 */
	public boolean isForeground = true;
	
	@Override
	protected int getLayoutRes() {
		return R.layout.makeclipactivity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityTitle("输入网址制作剪报");
		
		SharedPreferences mySharedPreferences = this.getSharedPreferences("USER_LOGIN_INFO", Activity.MODE_PRIVATE);
		selfImage = mySharedPreferences.getString("UserImage", ""); 	
		
		// Avatar is cached in memory and on disk, shows the placeholder while loading and on
		// failure, and uses RGB_565 to take two bytes per pixel instead of four.
		DisplayImageOptions userImageDisplayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()	
		.cacheOnDisc()	
		.showStubImage(R.drawable.standby_image)
		.showImageOnFail(R.drawable.standby_image)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		urlText = (EditText)findViewById(R.id.urlcontent);
		
		selfImageView = (ImageView)findViewById(R.id.myHeaderImage);
		imageLoader.displayImage(selfImage, selfImageView, userImageDisplayOptions);
		
		progressView = (MakeClipProgressView)findViewById(R.id.makeurl_progress);
		sucessView = (MakeClipSucessView)findViewById(R.id.makeurl_sucess);
		
		// Registers this activity as the listener, so the progress view can reach clipNeedReload.
		progressView.setMakeClipDoneListner(this);
		
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	    
	    // Any clipboard text is pasted and sent, not only addresses; onSend rejects text that does
	    // not start with "http".
	    if (cm.hasText()) {
	    	urlText.setText(cm.getText().toString().trim());
	    	Toast.makeText(MakeByUrlActivity.this, "已经自动粘贴网址", Toast.LENGTH_SHORT).show();
	    	onSend();
	    }
	    showSendBtn();
	}

	@Override
	public void onSend(){
		
		// Disabled so a second request can't start; it is re-enabled both when validation fails
		// and when the reply arrives.
		sendImage.setEnabled(false);
		
		final String url = urlText.getText().toString().trim();
		if (TextUtils.isEmpty(url) || !url.startsWith("http"))
		{
			Toast.makeText(MakeByUrlActivity.this, "请输入正确的网址", Toast.LENGTH_SHORT).show();
			sendImage.setEnabled(true);
			return;
		}
		String host = url.replaceFirst("^https?://", "");
		if (host.indexOf("/") > 0)
		{
			host = host.substring(0, host.indexOf("/"));
		}
		progressView.setVisibility(View.VISIBLE);
		progressView.setMessage(host);
		
		setActivityTitle("一键收集到剪客");
		// The network call runs off the main thread, and every view change is posted back through
		// runOnUiThread.
		Thread initialThread = new Thread(new Runnable(){
			
			@Override
			public void run() {
				List<NameValuePair> paramlist = new ArrayList<NameValuePair>(); 
				paramlist.add(new BasicNameValuePair("InitialUrl", url)); 
				
				final String jsonString = NetInterface.makeClipByUrl(MakeByUrlActivity.this,
						"http://clips.example/api/Clip/AddPrivatClipFromUrl?format=json", paramlist).getString("data");
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Re-enabled before parsing, so every outcome, including a parse error,
						// leaves the button usable.
						sendImage.setEnabled(true);
						try {
							 JSONObject jsonObject = new JSONObject(jsonString);
							 String errorMSG = jsonObject.getString("Status").toString(); 
							 // Only the status string "1" counts as success; anything else hides
							 // the progress view and keeps the activity open for another try.
							 if (!"1".equals(errorMSG))
							 {
								 Toast.makeText(MakeByUrlActivity.this, "制作失败", Toast.LENGTH_SHORT).show();
								 progressView.setVisibility(View.GONE);
								 return;
							 }
							 Toast.makeText(MakeByUrlActivity.this, "剪报制作成功！", Toast.LENGTH_SHORT).show();
							 if (isForeground)
							 {
								 JSONObject data = jsonObject.getJSONObject("Data");
								 String brief = data.getString("Brief");
								 String title = data.getString("Title");
								 String clipid = data.getString("ClipId");
								 // A reply with "LastUserName" shows the success view and returns
								 // without finishing, so the view stays on screen; without it, the
								 // clip screen is opened.
								 if (data.has("LastUserName"))
								 {
									 String LastUserName = data.getString("LastUserName");
									 String LastUserImg = data.getString("LastUserImg");
									 String LastUserId = data.getString("LastUserId");
									 
									 sucessView.setVisibility(View.VISIBLE);
									 sucessView.setPersonImage(LastUserImg);
									 sucessView.setPersonText(LastUserName);
									 sucessView.setUserId(LastUserId);
									 sucessView.setClipBrief(brief);
									 sucessView.setClipId(clipid);
									 sucessView.setClipTitle(title);
									 sucessView.setMyHeaderImage(selfImage);
									 return;
								 }
								 else
								 {
									 // The clip is also stored in GlobalCache as a one-item
									 // selection, with both bGuid and id set to the clip id.
									 Intent intent = new Intent(MakeByUrlActivity.this, ClipContentActivity.class);
										intent.putExtra("ClipID", clipid);
										intent.putExtra("SHOW_MOVE_DIALOG", true);
										List<Clip> list = new ArrayList<Clip>();
										Clip clip = new Clip();
										clip.setbGuid(clipid);
										clip.setId(clipid);
										clip.setContentBrief(brief);
										clip.setTitle(title);
										list.add(clip);
										GlobalCache.sharedCache().setSelectClips(list);
									 startActivity(intent);
								 }
							 }
							} catch (JSONException e) {
								// Reached on malformed JSON or a missing key; the progress view is
								// hidden and the activity stays open.
								Toast.makeText(MakeByUrlActivity.this, "制作失败", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
								progressView.setVisibility(View.GONE);
								return;
							}
						// Reached after the clip screen starts, or after a success while in the
						// background.
						finish();
					}
				});
			}
		});
		initialThread.start();
	}
	

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	public void clipNeedReload() {
		this.finish();
	}
	
	
}
