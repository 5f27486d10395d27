/*
 * Lets the user write a comment on a clip, or the text for a reclip, and sends it on a background
 * task. onCreate reads the login fields from shared preferences and reads the clip id, mode and
 * target names from the intent. Mode 1 posts a comment through SendMessageTask, and modes 2 to 5
 * reclip through ReclipTask. The isSend and isReclip flags are cleared in onPreExecute and set
 * again on completion, cancellation or destroy, so a second tap does not start a duplicate task.
 * After a comment succeeds, the new entry is pushed into ClipContentActivity's web view with a
 * JavaScript call.
 */
package com.zalrabex.content;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.models.SiteNameUidPair;
import com.zalrabex.net.NetInterface;
import com.zalrabex.util.CustomToast;
import com.zalrabex.util.Utils;

/**
 * 发表评论
 */
public class SendMessageActivity extends BaseActivity{

	private ImageView leftButton,rightButton;
	private TextView centralTv;
	private EditText editText;
	private String clipID=null;
	private String UserGuid,UserName,UserImage;
	private int mode;
	private String reviewSb;
	private String commentString;
	private CustomToast mPgToast;
	/**
	 * sendComment only starts SendMessageTask while this is true.
	 */
	private boolean isSend=true;
	private String siteName;
	/**
	 * Plays the same role as isSend, but for ReclipTask.
	 */
	private boolean isReclip=true;	
	private String boardId;
	private String boardName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmessage);
		leftButton=(ImageView) findViewById(R.id.titleback);
		rightButton=(ImageView) findViewById(R.id.sendicon);
		centralTv=(TextView) findViewById(R.id.titleText);
		editText=(EditText) findViewById(R.id.sendet);
		// Missing keys default to empty strings. These values are passed to the web view after a
		// comment succeeds.
		SharedPreferences sp=getSharedPreferences("USER_LOGIN_INFO", MODE_PRIVATE);
		UserGuid=sp.getString("UserGuid", "");
		UserName=sp.getString("UserName", "");
		UserImage=sp.getString("UserImage", "");
		Intent intent=getIntent();
		clipID=intent.getStringExtra("ClipID");
		// A missing mode gives -1. That matches no case, so the title and hint stay as laid out
		// and the send button does nothing.
		mode=intent.getIntExtra("mode", -1);
		siteName=intent.getStringExtra("siteName");
		boardId=intent.getStringExtra("boardId");
		boardName=intent.getStringExtra("boardName");
		reviewSb=intent.getStringExtra("reviewSb");
		switch (mode) {
		case 1:
			centralTv.setText(getString(R.string.titlecentral));
			if(TextUtils.isEmpty(reviewSb))
			{
				editText.setHint(getString(R.string.commenthint));
			}
			else
			{
				// When replying to someone, the field is filled with the reply prefix, the name
				// and a colon. The cursor goes after that text so typing continues from there.
				String tempString=getResources().getString(R.string.huisusb)+reviewSb+":";
				editText.setText(tempString);
				editText.setSelection(tempString.length());
			}
			break;
		case 2:
			centralTv.setText(siteName);
			editText.setHint(getString(R.string.commenthint_reclip));
			break;
		case 3:
			centralTv.setText(siteName);
			editText.setHint(getString(R.string.commenthint_reclip));
			break;
		case 4:
			centralTv.setText(siteName);
			editText.setHint(getString(R.string.commenthint_reclip));
			break;
		case 5:
			centralTv.setText(boardName);
			editText.setHint(getString(R.string.commenthint_reclip));
			break;
		default:
			break;
		}
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
				
			}
		});
	}
	
	private void sendComment(){
		commentString=editText.getText().toString();
		//普通评论
		if(mode==1)
		{
			if(!TextUtils.isEmpty(commentString))
			{
				if(isSend)
				{
					new SendMessageTask().execute();
				}
			}else {
				Toast.makeText(this, R.string.comment_null, Toast.LENGTH_LONG).show();
			}
		}
		//转发
		if(mode==5||mode==3||mode==4||mode==2)
		{
			// A reclip may have no text, so an empty field is sent as an empty string.
			if(TextUtils.isEmpty(commentString))
			{
				commentString="";
			}
			if(isReclip)
			{
				new ReclipTask().execute();
			}
		}

	}
	
	private class ReclipTask extends AsyncTask<Void, Void, Bundle>
	{
		/**
		 * This flag decides whether modes 2 to 4 reach the network.
		 */
		boolean reclipToThridParty=false;
		@Override
		protected Bundle doInBackground(Void... params) {
			String profileJsonStr="";
			String sina="";
			String qq="";
			String renren="";
			Bundle retBundle=new Bundle();
			//转发到新浪
			if(mode==2)
			{
				 // Each entry is an object with unquoted keys and a trailing comma. In mode 2 the
				 // list holds only this sina entry, with publish_to 1.
				 sina="{site_name:\""+SiteNameUidPair.sina+"\", site_user_name:\""+siteName+"\", publish_to:1},";
			}
			//转发到qq
			if(mode==3)
			{
				qq="{site_name:\""+SiteNameUidPair.qq+"\", site_user_name:\""+siteName+"\", publish_to:1},";
			}
			//转发到人人
			if(mode==4)
			{
				renren="{site_name:\""+SiteNameUidPair.renren+"\", site_user_name:\""+siteName+"\", publish_to:1},";
			}
			if(mode!=5)
			{
				// In modes 2 to 4 exactly one entry is non-empty, so for those modes this check
				// always sets the flag to true.
				if(sina.length()==0&&qq.length()==0&&renren.length()==0)
				{
					reclipToThridParty=false;
				}
				else
				{
					reclipToThridParty=true;
					profileJsonStr="["+sina+qq+renren+"]";
				}
			}
			//转发到圈子
			if(mode==5)
			{
				// For a board reclip, all three sites are listed with publish_to 0, so
				// profileJsonStr carries three entries.
				sina="{site_name:\""+SiteNameUidPair.sina+"\", site_user_name:\""+siteName+"\", publish_to:0},";
				qq="{site_name:\""+SiteNameUidPair.qq+"\", site_user_name:\""+siteName+"\", publish_to:0},";
				renren="{site_name:\""+SiteNameUidPair.renren+"\", site_user_name:\""+siteName+"\", publish_to:0},";
				profileJsonStr="["+sina+qq+renren+"]";
			}
			
			//没有选择转发的任何目标
			if(!reclipToThridParty&&(mode==3||mode==4||mode==2))
			{
				retBundle.putString("ret", "NO_WHERE");
			}
			else
			{
				String boardString="";
				if(mode==5)
				{
					// For a board id of abc this gives ["abc",] with a trailing comma. In modes 2
					// to 4 the board string stays empty.
					boardString="[\""+boardId+"\",]";
				}
				if(mode==5&&TextUtils.isEmpty(boardString))
				{
					retBundle.putString("ret", "NO_WHERE");
				}else {
					// Runs on the worker thread. Any non-empty ErrorMsg in the reply counts as a
					// failure; anything else counts as success.
					Bundle tempBundle=NetInterface.reclip(SendMessageActivity.this, clipID, commentString, boardString, profileJsonStr);
					String errorMsg=tempBundle.getString("ErrorMsg");
					if(errorMsg!=null&&errorMsg.length()!=0)//转发失败
					{
						retBundle.putString("ret", "FAILURE");
					}
					else
					{
						retBundle.putString("ret", "SUCCESS");
					}
				}
			}
			return retBundle;
		}
		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			// Sets the flag again so the next tap can start a new reclip.
			isReclip=true;
			if(mPgToast!=null&&mPgToast.isShown())
			{
				mPgToast.cancel();
			}
			String ret=result.getString("ret");
			// ret holds one of the three markers set in doInBackground. Only success closes the
			// screen; the other results leave the text in place for another try.
			if(ret.endsWith("SUCCESS"))
			{
				Toast.makeText(SendMessageActivity.this, R.string.repost_sucess,Toast.LENGTH_SHORT).show();
				finish();
			}
			else if(ret.endsWith("FAILURE"))
			{
				Toast.makeText(SendMessageActivity.this, R.string.reply_fail, Toast.LENGTH_SHORT).show();
			}
			else if(ret.endsWith("NO_WHERE"))
			{
				Toast.makeText(SendMessageActivity.this, R.string.norepost_target, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(R.string.now_send);
			isReclip=false;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(mPgToast!=null&&mPgToast.isShown())
			{
				mPgToast.cancel();
			}
			isReclip=true;
		}
	}
	
	//发表评论异步线程类
	class SendMessageTask extends AsyncTask<Void, Void,Bundle>{
		@Override
		protected Bundle doInBackground(Void... params) {
			return NetInterface.addClipComment(SendMessageActivity.this, clipID, commentString);
		}
		@Override
		protected void onPostExecute(Bundle bundle) {
			super.onPostExecute(bundle);
			isSend=true;
			if(mPgToast!=null&&mPgToast.isShown())
			{
				mPgToast.cancel();
			}
			String errorMsg=bundle.getString("ErrorMsg");
			if(errorMsg!=null&&errorMsg.length()!=0)//评论失败
			{
				Toast.makeText(SendMessageActivity.this, R.string.comment_fault, Toast.LENGTH_SHORT).show();
			}
			else//评论成功
			{
				// RowKey identifies the new comment. It is passed to the content page together
				// with the text and the user fields.
				String rowKey=bundle.getString("RowKey"); 
				sendMessageFromUrl(rowKey, commentString, UserGuid, UserImage, UserName);
				Toast.makeText(SendMessageActivity.this, R.string.comment_success,Toast.LENGTH_SHORT).show();
				finish();
			}
			
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(R.string.now_send);
			isSend=false;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(mPgToast!=null&&mPgToast.isShown())
			{
				mPgToast.cancel();
			}
			isSend=true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any visible progress toast so it does not stay on screen after the activity is
		// gone.
		if(mPgToast!=null&&mPgToast.isShown())
		{
			mPgToast.cancel();
		}
		isSend=true;
		isReclip=true;
	}
	
	/**
	 * Creates the progress toast the first time and reuses it for every later send.
	 */
	private void showProgress(int res){
		if ( mPgToast == null )
		{
			mPgToast = Utils.createProgressCustomToast(res,this);			
		}		
		mPgToast.show();
	}
	
	public void sendMessageFromUrl(String rowKey,String comment,String userGuid,String userImage,String userName){
		// Each value is escaped and wrapped in single quotes, giving five JavaScript string
		// literals. For example, a comment of it's becomes 'it\'s'. A null value becomes the
		// quoted text 'null'.
		String url="'"+escapeJs(rowKey)+"','"+escapeJs(comment)+"','"+escapeJs(userGuid)+"','"+escapeJs(userImage)+"','"+escapeJs(userName)+"'";
		// The comment is inserted only when the content screen's static web view exists; otherwise
		// nothing happens.
		if(ClipContentActivity.contentWebView!=null)
		{
			ClipContentActivity.contentWebView.loadUrl("javascript:inserCommentToStart("+url+")");
		}
	}
	
	// 转义单引号字符串中的特殊字符，防止脚本注入
	private static String escapeJs(String value){
		if(value==null)
		{
			return "null";
		}
		// Backslashes are doubled first, so the backslashes added by the later replacements are
		// not doubled again. For example, a\b'c becomes a\\b\'c.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
}
