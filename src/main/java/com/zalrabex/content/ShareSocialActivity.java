/*
 * An Android screen that shares a clip's text to up to three social sites, offering each site only
 * when a linked account is stored locally. Each onResume paints the site rows from the local site
 * table through init. Unless a refresh is already running, it also starts getRefreshWeiboInfoTask,
 * which downloads the linked accounts and the board list, rewrites both local tables and calls
 * init again on the UI thread. Tapping a row either toggles that site or opens the third-party
 * login screen. Sending queues every selected site on one ShareAPI object and commits the edited
 * text on a worker thread.
 */
package com.zalrabex.content;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.business.BoardInfoCenter;
import com.zalrabex.business.SiteNameCenter;
import com.zalrabex.models.BoardInfo;
import com.zalrabex.models.Clip;
import com.zalrabex.models.SiteNameUidPair;
import com.zalrabex.net.NetInterface;
import com.zalrabex.settings.ThirdPartyLoginActivity;
import com.zalrabex.util.Json2ObjectUtil;
import com.zalrabex.util.ShareAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareSocialActivity extends BaseActivity {
	private ImageView sendIcon;
	private ImageView sinaIcon;
	private ImageView tencentIcon;
	private ImageView renrenIcon;
	private ImageView sinaSelectIcon;
	private ImageView tencentSelectIcon;
	private ImageView renrenSelectIcon;
	private TextView sinaState;
	private TextView tencentState;
	private TextView renrenState;
	private TextView textLeft;
	private ImageView titleBack;
	private EditText textContent;
	private String sinaSiteUserName="";
	private String qqSiteUserName="";
	private String renrenSiteUserName="";
	/**
	 * The counter shows this value minus the current text length. Nothing here caps input, so the
	 * number drops below zero once the text passes 140 characters.
	 */
	private static int  textLength=140;
	private getRefreshWeiboInfoTask m_getRefreshWeiboInfoTask ;
	String userGuidString;
	/**
	 * Both arrays use index 0 for sina, 1 for qq/tencent and 2 for renren. A site can only be
	 * selected while its login flag is true, because unlinked rows open the login screen instead
	 * of toggling.
	 */
	private boolean[] selected=new boolean[3];
	private boolean[] login=new boolean[3];
	private Clip clip =null ;
	/**
	 * Holds false only while a refresh task is in flight, so onResume does not start a second one.
	 * It is set back to true when the task finishes, so the next resume refreshes again.
	 */
	private boolean weiboInfoFirstTimeToday = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_social_activity);
		// The clip must arrive as the "clip" extra, because the prefilled text and every share
		// call read from it.
		clip=(Clip)getIntent().getSerializableExtra("clip");
		sendIcon=(ImageView)findViewById(R.id.sendicon);
		sinaIcon=(ImageView)findViewById(R.id.imageSina);
		tencentIcon=(ImageView)findViewById(R.id.imageTencet);
		renrenIcon=(ImageView)findViewById(R.id.imageRenren);
		sinaSelectIcon=(ImageView)findViewById(R.id.imageSinaSelect);
		tencentSelectIcon=(ImageView)findViewById(R.id.imageTencetSelect);
		renrenSelectIcon=(ImageView)findViewById(R.id.imageRenRenSelect);
		sinaState=(TextView)findViewById(R.id.sinaState);
		tencentState=(TextView)findViewById(R.id.tencetState);
		renrenState=(TextView)findViewById(R.id.renrenState);
		findViewById(R.id.share_sina_layout).setOnClickListener(onSelectListener);
		findViewById(R.id.share_tencent_layout).setOnClickListener(onSelectListener);
		findViewById(R.id.share_renren_layout).setOnClickListener(onSelectListener);
		textLeft=(TextView)findViewById(R.id.text_left);
		titleBack=(ImageView)findViewById(R.id.titleback);
		sendIcon=(ImageView)findViewById(R.id.sendicon);
		sendIcon.setOnClickListener(onSendListener);
		titleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		textContent=(EditText)findViewById(R.id.textcontent);
		// The text is prefilled as "//" plus the title, so a 10-character title gives length 12
		// and the counter starts at 128.
		textContent.setText("//"+clip.getTitle());
		int length=textContent.length();
		textLeft.setText(String.valueOf(textLength-length));
		// Only afterTextChanged does work, recomputing the counter after every edit, including the
		// initial text set above.
		textContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length=s.length();
				textLeft.setText(String.valueOf(textLength-length));
			}
		});
		// May be null when no user is stored. It is only forwarded as UserId to the login screen.
		userGuidString = getSharedPreferences("USER_LOGIN_INFO", MODE_PRIVATE)
		.getString("UserGuid", null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (weiboInfoFirstTimeToday) {
			m_getRefreshWeiboInfoTask = new getRefreshWeiboInfoTask();
			m_getRefreshWeiboInfoTask.execute();
		}
		// Paints from the cached table at once. A running refresh calls init again with the new
		// data once it completes.
		init();
	}
	
	/**
	 * Every call resets each selected flag to match its login flag, so checkbox changes made by
	 * the user are lost whenever init runs again after a refresh or a resume. If the table holds
	 * two pairs for the same site, the later one's user name wins.
	 */
	private void init(){
		List<SiteNameUidPair> siteNameUidPairs = getSiteNameUidPairsFromDB();
		Bundle checkBundle = new Bundle();
		if (siteNameUidPairs != null && siteNameUidPairs.size() != 0) {
			for (SiteNameUidPair siteNameUidPair : siteNameUidPairs) {
				if (siteNameUidPair.getSite_name().equals(
						SiteNameUidPair.sina)) {
					sinaSiteUserName = siteNameUidPair.getSite_user_name();
					checkBundle.putString("sina", sinaSiteUserName);
				}
				if (siteNameUidPair.getSite_name().equals(
						SiteNameUidPair.qq)) {
					qqSiteUserName = siteNameUidPair.getSite_user_name();
					checkBundle.putString("qq", qqSiteUserName);
				}
				if (siteNameUidPair.getSite_name().equals(
						SiteNameUidPair.renren)) {
					renrenSiteUserName = siteNameUidPair.getSite_user_name();
					checkBundle.putString("renren", renrenSiteUserName);
				}
			}
					
			// The bundle only records which site names appeared in the loop. A missing key means
			// that site has no linked account, so its row shows the disabled icon and the login
			// arrow.
			if(!checkBundle.containsKey("sina")){
				sinaIcon.setImageResource(R.drawable.ic_share_sina_disable);
				sinaState.setText(R.string.didnot_login);
				sinaSelectIcon.setImageResource(R.drawable.ic_list_next);
				selected[0]=false;
				login[0]=false;
			}else{
				sinaIcon.setImageResource(R.drawable.ic_share_sina);
				sinaState.setText(sinaSiteUserName);
				sinaSelectIcon.setImageResource(R.drawable.ic_list_checkbox_on);
				selected[0]=true;
				login[0]=true;
			}
			if(!checkBundle.containsKey("qq")){
				tencentIcon.setImageResource(R.drawable.ic_share_tencent_disable);
				tencentState.setText(R.string.didnot_login);
				tencentSelectIcon.setImageResource(R.drawable.ic_list_next);
				selected[1]=false;
				login[1]=false;
			}else{
				tencentIcon.setImageResource(R.drawable.ic_share_tencent);
				tencentState.setText(qqSiteUserName);
				tencentSelectIcon.setImageResource(R.drawable.ic_list_checkbox_on);
				selected[1]=true;
				login[1]=true;
			}
			if(!checkBundle.containsKey("renren")){
				renrenIcon.setImageResource(R.drawable.ic_share_renren_disable);
				renrenState.setText(R.string.didnot_login);
				renrenSelectIcon.setImageResource(R.drawable.ic_list_next);
				selected[2]=false;
				login[2]=false;
			}else{
				renrenIcon.setImageResource(R.drawable.ic_share_renren);
				renrenState.setText(renrenSiteUserName);
				renrenSelectIcon.setImageResource(R.drawable.ic_list_checkbox_on);
				selected[2]=true;
				login[2]=true;
			}
		}else{
			renrenIcon.setImageResource(R.drawable.ic_share_renren_disable);
			tencentIcon.setImageResource(R.drawable.ic_share_tencent_disable);
			sinaIcon.setImageResource(R.drawable.ic_share_sina_disable);
			renrenState.setText(R.string.didnot_login);
			tencentState.setText(R.string.didnot_login);
			sinaState.setText(R.string.didnot_login);
			renrenSelectIcon.setImageResource(R.drawable.ic_list_next);
			sinaSelectIcon.setImageResource(R.drawable.ic_list_next);
			tencentSelectIcon.setImageResource(R.drawable.ic_list_next);
			login[0]=false;
			login[1]=false;
			login[2]=false;
			selected[0]=false;
			selected[1]=false;
			selected[2]=false;
		}
	}

	/**
	 * For a linked site a tap flips selected and swaps the checkbox image. For an unlinked site it
	 * opens the login screen, passing LOGIN_TYPE 2, 3 or 4, which is also used as the request
	 * code. Returning from that screen triggers onResume, which reloads the rows.
	 */
	private OnClickListener onSelectListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent ;
			switch(v.getId()){
			case R.id.share_sina_layout:
				if(login[0]) {
					if (selected[0]) {
						selected[0]=false;
						sinaSelectIcon.setImageResource(R.drawable.ic_list_checkbox_off);
					} else {
						selected[0]=true;
						sinaSelectIcon.setImageResource(R.drawable.ic_list_checkbox_on);
					} 
				} else {
					intent = new Intent(ShareSocialActivity.this, ThirdPartyLoginActivity.class);
					intent.putExtra("UserId", userGuidString);
					intent.putExtra("MsgType", "AddSiteUid");
					intent.putExtra("LOGIN_TYPE", 2);
					startActivityForResult(intent, 2);
				} 
				break;
			case R.id.share_tencent_layout:
				
				if(login[1]){
					if(selected[1]){
						selected[1]=false;
						tencentSelectIcon.setImageResource(R.drawable.ic_list_checkbox_off);
					}else{
						selected[1]=true;
						tencentSelectIcon.setImageResource(R.drawable.ic_list_checkbox_on);
					}
				} else {
					intent = new Intent(ShareSocialActivity.this, ThirdPartyLoginActivity.class);
					intent.putExtra("UserId", userGuidString);
					intent.putExtra("MsgType", "AddSiteUid");
					intent.putExtra("LOGIN_TYPE", 3);
					startActivityForResult(intent, 3);
				}
				break;
			case R.id.share_renren_layout:
				
				if(login[2]){
					if(selected[2]){
						selected[2]=false;
						renrenSelectIcon.setImageResource(R.drawable.ic_list_checkbox_off);
					} else {
						selected[2]=true;  
						renrenSelectIcon.setImageResource(R.drawable.ic_list_checkbox_on);
					}
				} else {
					intent = new Intent(ShareSocialActivity.this, ThirdPartyLoginActivity.class);
					intent.putExtra("UserId", userGuidString);
					intent.putExtra("MsgType", "AddSiteUid");
					intent.putExtra("LOGIN_TYPE", 4);
					startActivityForResult(intent, 4);
				}
				
				break;
			}
		}
	};
	
	private OnClickListener onSendListener=new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// One ShareAPI collects every selected site. Each share2 call passes the user name
			// that init stored for that site, and the single comit call below sends them all.
			final ShareAPI shareapi=new ShareAPI(ShareSocialActivity.this,clip.getId(),clip.getTitle(),clip.getContentBrief());
			if(selected[0]){
				shareapi.share2Sina(sinaSiteUserName);
				MobclickAgent.onEvent(ShareSocialActivity.this, "0015");
			}
			if(selected[1]){
				shareapi.share2Tencent(qqSiteUserName);
				MobclickAgent.onEvent(ShareSocialActivity.this, "0016");
			}
			if(selected[2]){
				shareapi.share2Renren(renrenSiteUserName);
				MobclickAgent.onEvent(ShareSocialActivity.this, "0018");
			}
			if(selected[0]||selected[1]||selected[2]){
				// Disabling the send button blocks repeat taps while the commit runs. It is
				// re-enabled only on failure, since success finishes the screen.
				sendIcon.setEnabled(false);
				new Thread(new Runnable(){
					@Override
					public void run() {
						// comit runs off the UI thread because it may block. Its boolean result is
						// handed to runOnUiThread, because toasts, finish and view changes must
						// happen on the main thread.
						final boolean isSuccess=shareapi.comit(textContent.getText().toString());
						runOnUiThread(new Runnable() {
								
							@Override
							public void run() {
								if(isSuccess){
									Toast.makeText(ShareSocialActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
									finish();
								}else{
									Toast.makeText(ShareSocialActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
									sendIcon.setEnabled(true);
								}
							}
						});
					}
				}).start();
			}else{
				// No network work happens when nothing is selected. The user only gets a prompt to
				// pick a site.
				Toast.makeText(ShareSocialActivity.this, "您还没选择要分享的网站", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private List<SiteNameUidPair> getSiteNameUidPairsFromDB() {
		SiteNameCenter siteNameCenter = new SiteNameCenter(this);
		return siteNameCenter.getSiteNameFromDB();
	}
	
	/**
	 * The result is always null and onPostExecute ignores it. The task's effect lies entirely in
	 * the two database tables it rewrites and the init call at the end.
	 */
	public class getRefreshWeiboInfoTask extends
	AsyncTask<Boolean, Void, Bundle> {
		@Override
		protected Bundle doInBackground(Boolean... params) {
			Bundle retBundle = NetInterface
					.getRefreshWeiboInfo(ShareSocialActivity.this);
			String errorMsg = retBundle.getString("ErrorMsg");
			// The site table is rewritten only when the response has no error text. A successful
			// response with an empty list still clears the table, which leaves every site shown as
			// unlinked.
			if (errorMsg == null || errorMsg.length() == 0) {
				List<String> SiteNameUidPairArray = retBundle
						.getStringArrayList("SiteNameUidPairArray");
				List<SiteNameUidPair> listSiteName = new ArrayList<SiteNameUidPair>();
				if (SiteNameUidPairArray!=null&&SiteNameUidPairArray.size() != 0) {
					for (String string : SiteNameUidPairArray) {
						listSiteName.add(Json2ObjectUtil
								.getSiteNameUidPairFromJson(string));
					}
				}
				SiteNameCenter siteNameCenter = new SiteNameCenter(ShareSocialActivity.this);
				siteNameCenter.deleteSiteNameFromDB();
				if (listSiteName != null && listSiteName.size() != 0) {
					siteNameCenter.insertSiteNameToDB(listSiteName);
				}

			}
			
			Bundle boardBundle = NetInterface.getBoardList(ShareSocialActivity.this);
			List<BoardInfo> listBoardInfo = new ArrayList<BoardInfo>();
			// The board list is parsed from the "data" string as an object whose "Data" array
			// holds entries with "Id" and "board_name". Every parsed board is tagged RECLIP.
			String jsonString = boardBundle.getString("data");
			try {
				JSONObject json = new JSONObject(jsonString);
				JSONArray jsonArray = json.getJSONArray("Data");
				if (jsonArray == null || jsonArray.length() == 0) {
				} else {
					for (int i = 0 ; i < jsonArray.length(); i++) {
						BoardInfo boardInfo = new BoardInfo();
						boardInfo.setBoardGuid(jsonArray.getJSONObject(i)
								.getString("Id"));
						boardInfo.setBoardName(jsonArray.getJSONObject(i)
								.getString("board_name"));
						boardInfo.setBoardInfoType(BoardInfo.RECLIP);
						listBoardInfo.add(boardInfo);
					}
				}
			} catch (JSONException e) {
				return null;
			}

			BoardInfoCenter bic = new BoardInfoCenter(ShareSocialActivity.this);
			// The board table is cleared only when parsing succeeded. A JSONException returns
			// above and keeps the cached boards.
			bic.deleteBoardInfoFromDB();
			if (listBoardInfo != null && listBoardInfo.size() != 0) {
				bic.insertBoardInfo(listBoardInfo);
			}
			
			
			return null;
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			// Clearing the guard here, on the UI thread, lets the next onResume start a fresh
			// refresh.
			weiboInfoFirstTimeToday = true;
			// Repaints the rows from the table that doInBackground just rewrote.
			init();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the guard is already false if
			// onResume fires again while the task is working.
			weiboInfoFirstTimeToday = false;
		}
	}
}
