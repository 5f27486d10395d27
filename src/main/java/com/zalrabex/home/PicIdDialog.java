/*
 * Shows a dialog with a fixed ID picture and the app owner's portrait, name, description and
 * e-mail, plus a button to send the owner a private message. The owner's details are cached in the
 * author preferences. onCreate shows the cache when both portrait URL and name exist. Otherwise
 * getOwnerInfoTask fetches the details, writes the cache, fills the views and starts LoadImageTask
 * for the portrait. Each task does its network work off the UI thread and changes views only in
 * onPostExecute.
 */
package com.zalrabex.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.models.MessageList;
import com.zalrabex.models.MessageListItem;
import com.zalrabex.models.UserInfo;
import com.zalrabex.net.NetInterface;
import com.zalrabex.net.NetUtils;
import com.zalrabex.settings.PrivateMessageTopic;
import com.zalrabex.util.CustomToast;
import com.zalrabex.util.Json2ObjectUtil;
import com.zalrabex.util.Utils;
import com.zalrabex.util.constants.Constants;

import java.util.concurrent.RejectedExecutionException;

public class PicIdDialog extends AlertDialog {
     private ImageView messageIv;
     private ImageView ownerPor;
     private ImageView owerId;
     private TextView ownerName;
     private TextView ownerDes;
     private TextView ownerEmail;
     private ImageView mask;
     private String ownerId;
     private String imageUrl;
     private String userName;
     private String userGuid;
     /**
      * Created on first use and reused; cancelled in onStop and when the owner request finishes.
      */
     private CustomToast mPgToast;//自定义的Toast
     /**
      * Cleared in getOwnerInfoTask.onPreExecute and set again when that task finishes or the
      * dialog stops; onCreate starts a request only while it is true.
      */
     private boolean mTask = true;//可以启动任务
     private Context mContext;
     /**
      * Preference file name and keys for the cached owner details.
      */
     public static final String  AUTHOR = "author";
     public static final String AUTHOURPIC ="authorpic";
     public static final String AUTHOURNAME="authorname";
     public static final String AUTHORSIGNED="authorsigned";
     public static final String AUTHOREMAIL ="authoremail";
     
     
     
		/**
		 * Both constructors keep the context for preferences and for starting the message screen.
		 */
		protected PicIdDialog(Context context) {
		super(context);
		mContext = context;
	}
		
		 public PicIdDialog(Context context, int theme) {
			 super(context, theme);
			 mContext = context;
		 }
		
     /** Called when the dialog is first created. */
     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.picdialoglayout);
          messageIv=(ImageView)findViewById(R.id.startMessage);
          ownerPor = (ImageView)findViewById(R.id.ownerPortrait);
          owerId= (ImageView)findViewById(R.id.idpicview);
          mask = (ImageView)findViewById(R.id.messageportrait_mask);
          ownerName = (TextView)findViewById(R.id.ownname);
          ownerDes=(TextView)findViewById(R.id.ownsource);
          ownerEmail=(TextView)findViewById(R.id.emailText);
          NetUtils.getAppid();
          SharedPreferences preferences = mContext.getSharedPreferences("appinfo_ap", Context.MODE_PRIVATE);
          // The value read from appinfo_ap is replaced on the next line, so the owner id used is
          // the one from NetUtils.getAppid().
          ownerId = preferences.getString("ownerID", "");
          ownerId=NetUtils.getAppid();
          //判断登录状态
          SharedPreferences sp = mContext.getSharedPreferences("USER_LOGIN_INFO",
    								Context.MODE_PRIVATE);
    		// An empty value means logged out; the check below hides the button's parent with
    		// INVISIBLE, so its space in the layout stays.
    		userGuid = sp.getString("UserGuid", "");
    		//未登录或用户是拥有者自己时 隐藏“发消息”
    		if(TextUtils.isEmpty(userGuid)||TextUtils.isEmpty(ownerId)||ownerId.equals(userGuid)){
    			((View) messageIv.getParent()).setVisibility(View.INVISIBLE);
    		}else {
    			((View) messageIv.getParent()).setVisibility(View.VISIBLE);
			}
          
          //主要显示拥有者的信息，发起私信，头像，名字，描述，邮箱
          //缓存在SharedPreferences中，如果用户没有改变会一直显示
          SharedPreferences authorSp = mContext.getSharedPreferences(AUTHOR, Context.MODE_PRIVATE);
          imageUrl = authorSp.getString(AUTHOURPIC, "");
          userName = authorSp.getString(AUTHOURNAME, "");
          String userEmail =authorSp.getString(AUTHOREMAIL, "");
          String userDescription =authorSp.getString(AUTHORSIGNED, "");
          // Opens the private chat as a one-item MessageList at position 0, built from the owner
          // id, portrait URL and name held in fields at click time, so values from a later
          // successful fetch are used.
          messageIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageList messageList = new MessageList();
				MessageListItem messageListItem = new MessageListItem();
				messageListItem.FromUserGuid = ownerId;
				messageListItem.FromUserImage = imageUrl;
				messageListItem.FromUserName = userName;
				messageList.messageList.add(messageListItem);
				Intent intent = new Intent(mContext, PrivateMessageTopic.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("message", messageList);
				bundle.putInt("currentPosition", 0);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
          // Loads the fixed ID picture from Constants.PICIDURL independently of the owner data.
          try{
         	 new LoadIdPic().execute();
          }catch(RejectedExecutionException er){
         	 //无法启动工作线程，头像停留为默认的头像
          }
          // Cached details are shown only when both portrait URL and name are present; in that
          // case the owner request is skipped and the cache is not refreshed.
          if(!TextUtils.isEmpty(imageUrl)&&!TextUtils.isEmpty(userName)){
        	  messageIv.setClickable(true);
        	  ownerName.setText(userName);
        	  ownerDes.setText(userDescription);
              ownerEmail.setText(userEmail);
        	  new LoadImageTask().execute(imageUrl);
          }else {
        	// Sending stays disabled until getOwnerInfoTask succeeds.
        	messageIv.setClickable(false);
        	if(mTask){
        		try{
        			new getOwnerInfoTask().execute(ownerId);
        		}catch(RejectedExecutionException er){
        			//无法启动工作线程，忽略
        		}
        	}
          }
         
     }
     /**
		 * 
		 * @param ResId 显示的文本的ID。
		 */
		private void showProgress(int ResId) {
			// The text id is used only when the toast is first created; later calls show that same
			// toast whatever ResId is passed.
			if (mPgToast == null) {
				mPgToast = Utils.createProgressCustomToast(ResId,mContext);
			}
			mPgToast.show();
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			// Reset so reopening the dialog can start a new owner request even if the last one
			// never finished.
			mTask = true; 
			if (mPgToast != null && mPgToast.isShown()) {
				mPgToast.cancel();
			}
		}
		
		
		/**
		 * 加载ID图片
		 */
		 private class LoadIdPic extends AsyncTask<Void, Void, Bitmap>{

			@Override
			protected Bitmap doInBackground(Void... params) {
				// A null result leaves the view unchanged.
				return Utils.getPortrait(Constants.PICIDURL,"/ZalraBex/messagePortrait/");
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if(result!=null){
					owerId.setImageBitmap(result);
				}
			}
			 
		 }
		 /**
		  * 获取拥有者头像
		  */
     private class LoadImageTask extends AsyncTask<String, Void, Bitmap>{

    	@Override
    	protected Bitmap doInBackground(String... params) {
    		// Fetches the portrait at params[0] using the same directory as the ID picture; the
    		// mask is shown only over a loaded image.
    		return Utils.getPortrait(params[0],"/ZalraBex/messagePortrait/");
    	}
    	 @Override
    	 protected void onPostExecute(Bitmap result) {
    		super.onPostExecute(result);
    		if(result!= null ){
    			mask.setVisibility(View.VISIBLE);
    		    ownerPor.setImageBitmap(result);
    		}
    	}
    }

		/**
		 * 获取图集拥有者的信息:头像，签名，邮箱,名字
		 */
    private class getOwnerInfoTask extends AsyncTask<String, Void,Bundle>{
    	/**
    	 * Filled in doInBackground and read in onPostExecute.
    	 */
    	String ownUserImageURL = null;
    	String ownUserGuid = null;
    	@Override
		protected Bundle doInBackground(String... people) {  
			ownUserGuid = people[0];   
			return NetInterface.getUserInfo(mContext, ownUserGuid);
		}
		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			mTask = true;
			if(mPgToast!=null&&mPgToast.isShown()){
				mPgToast.cancel();
			} 
			// A missing or empty ErrorMsg counts as success; otherwise the message is shown as a
			// toast and nothing is cached.
			String errString = result.getString("ErrorMsg");
			if(errString==null||errString.length()==0){
				//请求成功，修改拥有者头像
					messageIv.setClickable(true);//可以发消息啦
					UserInfo ownerInfo = Json2ObjectUtil.getUserInfoFromJson(result.getString("UserInfo")); 
					ownUserImageURL=ownerInfo.getPortraitUrl();
					//把图片URL。签名，名字，邮箱缓存起来
					SharedPreferences authorSp = mContext.getSharedPreferences(AUTHOR, Context.MODE_PRIVATE);
					SharedPreferences.Editor spEditor = authorSp.edit();
					// A null portrait URL keeps the previously cached URL, but imageUrl below
					// still becomes null.
					if(ownUserImageURL!=null){
						//更新拥有者头像 ，可能拥有者没有头像。
						spEditor.putString(AUTHOURPIC, ownUserImageURL).commit();
						new LoadImageTask().execute(ownUserImageURL);
					}
					// Each value is written with its own commit, so these are separate disk
					// writes.
					spEditor.putString(AUTHORSIGNED, ownerInfo.getDescription()).commit();
					spEditor.putString(AUTHOREMAIL, ownerInfo.getEmail()).commit();
					spEditor.putString(AUTHOURNAME, ownerInfo.getAuthorName()).commit();
					ownerName.setText(ownerInfo.getAuthorName());
		        	ownerDes.setText(ownerInfo.getDescription());
		            ownerEmail.setText(ownerInfo.getEmail()); 
		            // Updating the fields lets the message button send the fresh name and
		            // portrait.
		            imageUrl = ownUserImageURL;
		            userName = ownerInfo.getAuthorName();
			}else {//请求失败
				Toast.makeText(mContext, errString, Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the progress toast and mTask change
			// before the request starts.
			showProgress(R.string.inload);
			mTask = false;
		}
		
    }
}
