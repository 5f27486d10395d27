package com.zalrabex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseBackActivity;
import com.zalrabex.application.ZalrabexApplication;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.models.Clip;
import com.zalrabex.models.UserInfo;
import com.zalrabex.net.ConnChangeBcReceiver;
import com.zalrabex.net.NetInterface;
import com.zalrabex.net.NetUtils;
import com.zalrabex.pages.DownloadSettingActivity;
import com.zalrabex.settings.MessageBoardActivity;
import com.zalrabex.settings.PrivateMessage;
import com.zalrabex.settings.SettingsActivity;
import com.zalrabex.settings.SuggestionActivity;
import com.zalrabex.util.DownloadManager;
import com.zalrabex.util.Json2ObjectUtil;
import com.zalrabex.util.SlipButton;
import com.zalrabex.util.UserInfoClass;
import com.zalrabex.util.Utils;
import com.zalrabex.util.constants.Constants;
import com.zalrabex.util.constants.GlobalCache;
import com.zalrabex.view.PopMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * The settings screen. It shows login state, new-message indicators, cache size and version, and
 * handles cache cleaning and logout through background threads that post back to the UI.
 */
public class SettingsNewActivity extends BaseBackActivity{
	/**
	 * Name of the preferences file that holds the new-message counts and MESSAGE_BOARD_ROWKEY.
	 */
	public static final String SETTINGS_NEW_MESSAGE ="SETTINGS_NEW_MESSAGE";
    private PopMenu popMenu;
    private Handler mHandler;    
    private RelativeLayout settingsLayout;
    private LinearLayout settingsLoginLayout;
    private LinearLayout downloadLayout;
    private LinearLayout myPerisonalLetterLayout;
    private LinearLayout settingsMessageLayout;
    private LinearLayout messageBoardLayout;
    private LinearLayout loadingOptimistionLayout;
    private LinearLayout cleanCacheLayout;
    private LinearLayout microDiscussionLayout;
    private LinearLayout checkToUpgradeLayout;
    private LinearLayout settingsStatementLayout;
	private LinearLayout settingsQuitLayout;    
    private TextView titleTv = null;
    private TextView loginTv = null;
    private TextView loginTvText = null;
    private TextView cleanCacheText = null;
    private TextView checkToUpradeText = null;
    private ImageView loginNextIv = null;
    private ImageView logHeadPortraitIv = null;
    private ImageView messageBoardNewIv = null;
    private ImageView privateLetterNewIv = null;
    private ImageView logHeadPortraitIvMask = null;
    private int messageBoardNew;
    private int privateMessageNew;
    
    private SlipButton autoLoad3GSb = null;
    
    public static final int DIALOG_LOAD_CLICKED = 1;
    public static final int DIALOG_QUIT_CLICKED = 2;
    /**
     * Holds the databases folder size in KB, as returned by cacheSize().
     */
    private long cacheSizeKb = 0;

    public static final String LOAD_CLIP_NO_WIFI = "LOAD_CLIP_NO_WIFI";
    public static final String LOAD_CLIP_NO_WIFI_ISCHECKED = "LOAD_CLIP_NO_WIFI_ISCHECKED";
    public static String appUrl = "null";
    
    @Override
	protected int getLayoutRes() {
		return R.layout.settings_new_layout;
	}

    private View.OnClickListener OnSettingsLoginMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        v.setEnabled(false);
    	Intent loginIntent = new Intent(SettingsNewActivity.this, SettingsActivity.class);
	    startActivity(loginIntent);
        }
    };
    private SlipButton.OnChangedListener slipButton = new SlipButton.OnChangedListener(){
		public void OnChanged(View v, boolean CheckState) {
			// This is the same file and key that onResume reads, with false as the default.
			SharedPreferences sp = getSharedPreferences(LOAD_CLIP_NO_WIFI, Activity.MODE_PRIVATE);
			SharedPreferences.Editor spEditor = sp.edit();
			spEditor.putBoolean(LOAD_CLIP_NO_WIFI_ISCHECKED, CheckState);
	        spEditor.commit();
		}		
	};
    
	private View.OnClickListener myMessageClickListener = new View.OnClickListener() {
	    	public void onClick(View v) {	
	    		PicIdDialog socialDialog = new PicIdDialog(SettingsNewActivity.this);
	            socialDialog.setCanceledOnTouchOutside(false);
	            socialDialog.show();
            }
        };
	private View.OnClickListener myPerisonalLetterClickListener = new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Intent intent = new Intent(SettingsNewActivity.this, PrivateMessage.class);;
	    		startActivity(intent);
	    	}
	    };
	private View.OnClickListener messageBoardClickListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		v.setEnabled(false);
    		Intent intent = new Intent(SettingsNewActivity.this,MessageBoardActivity.class);
    		startActivity(intent);
    		v.setEnabled(true);
    	}
    };
	
	private View.OnClickListener loadingOptimistionClickListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		v.setEnabled(false);
    		v.setEnabled(true);
    	}
    };
	private View.OnClickListener cleanCacheClickListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		v.setEnabled(true);
        	showCleanCache();
    	}
    };
    private View.OnClickListener microDiscussionClickListener = new View.OnClickListener() {	   		
		public void onClick(View v) {
			v.setEnabled(false);
			Intent loginIntent = new Intent(SettingsNewActivity.this, SuggestionActivity.class);
			startActivity(loginIntent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			v.setEnabled(true);
		}
	};
	private View.OnClickListener checkToUpgradeClickListener = new View.OnClickListener() {	   		
		public void onClick(View v) {
			v.setEnabled(false);
			Intent i = new Intent().setClass(getApplicationContext(),
        			DownloadManager.class);
        	i.putExtra("key_download_uri", appUrl);
        	i.putExtra("key_download_file_name", "ZalraBex.apk");
        	i.putExtra("key_download_name", "ZalraBex.apk");
        	i.putExtra("key_download_pkg", "ZalraBex.apk");
        	i.putExtra("key_download_type", "check");       	
        	i.putExtra("user_click", "user");
            startService(i);
			v.setEnabled(true);
        }
	};
	private View.OnClickListener settingsStatemenClickListener = new View.OnClickListener() {	   		
		public void onClick(View v) {
			v.setEnabled(false);
			Intent intent = new Intent(SettingsNewActivity.this, ClipContentActivity.class);	
			// 强制更新加载图片设置
			int networkState = ConnChangeBcReceiver.refreshNetworkState(SettingsNewActivity.this);
			// When refreshNetworkState returns OTHER_NETWORK_CONNECTED, the flag is forced to true.
			// Otherwise the stored value is written back unchanged.
			if(networkState == ConnChangeBcReceiver.OTHER_NETWORK_CONNECTED){
				ConnChangeBcReceiver.setAutoLoadClipImageNoneWifi(SettingsNewActivity.this, true);
			}else{
				ConnChangeBcReceiver.setAutoLoadClipImageNoneWifi(SettingsNewActivity.this, ConnChangeBcReceiver.getAutoLoadClipImageNoneWifi(SettingsNewActivity.this));
			}
			// 把选择的记为列表记录
			List<Clip> clipList = new ArrayList<Clip>();
			Clip clip = new Clip();
			// The same id goes into the selection list and the ClipID extra, so the two must
			// match.
			clip.Id = "ZJXII";
			clipList.add(clip);
			intent.putExtra("ClipID","ZJXII");
			intent.putExtra("ClipTitle",getString(R.string.jiankenetworkcontract));
			intent.putExtra("ClipContentBrief","");
			// The selection is set before startActivity, so it is already in place when the new
			// activity starts.
			GlobalCache.sharedCache().setSelectClips(clipList);
			
			startActivity(intent);
			v.setEnabled(true);
        }
	};
	private View.OnClickListener settingsQuitLayoutClickListener = new View.OnClickListener() {	   		
		public void onClick(View v) {
			v.setEnabled(false);
			quitAccount();
			v.setEnabled(true);
        }
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mHandler = new Handler();
        popMenu = new PopMenu(this);

        setActivityTitle("设置");
        
        settingsLoginLayout = (LinearLayout)findViewById(R.id.settings_login_layout);
        downloadLayout = (LinearLayout)findViewById(R.id.download_setting_layout);
        myPerisonalLetterLayout = (LinearLayout)findViewById(R.id.my_perisonal_letter_layout);
        settingsMessageLayout= (LinearLayout)findViewById(R.id.my_message_layout);
        messageBoardLayout = (LinearLayout)findViewById(R.id.message_board_layout);
        loadingOptimistionLayout = (LinearLayout)findViewById(R.id.loading_optimistion_layout);
     
        cleanCacheLayout = (LinearLayout)findViewById(R.id.clean_cache_layout);        
        microDiscussionLayout = (LinearLayout)findViewById(R.id.micro_discussion_layout);
        checkToUpgradeLayout = (LinearLayout)findViewById(R.id.check_to_upgrade_layout);
        settingsStatementLayout = (LinearLayout)findViewById(R.id.settings_statement_layout);

        settingsLoginLayout = (LinearLayout)findViewById(R.id.settings_login_layout);        
        settingsQuitLayout = (LinearLayout)findViewById(R.id.settings_quit_layout);  
        
        loginTv = (TextView)findViewById(R.id.setting_login_tv);
        loginTvText = (TextView)findViewById(R.id.setting_login_text_tv);
        cleanCacheText = (TextView)findViewById(R.id.clean_cache_text_tv);                
        checkToUpradeText = (TextView)findViewById(R.id.check_to_upgrade_text_tv);      
        loginNextIv = (ImageView)findViewById(R.id.login_content_next_iv);         
        logHeadPortraitIv = (ImageView)findViewById(R.id.login_head_portrait_iv);         
        messageBoardNewIv = (ImageView)findViewById(R.id.message_board_new_iv);
        privateLetterNewIv = (ImageView)findViewById(R.id.my_perisonal_letter_new_iv);
        logHeadPortraitIvMask = (ImageView)findViewById(R.id.login_portrait_mask_iv);       
       
        settingsLoginLayout.setOnClickListener(OnSettingsLoginMoreClickListener);
        myPerisonalLetterLayout.setOnClickListener(myPerisonalLetterClickListener);
        settingsMessageLayout.setOnClickListener(myMessageClickListener);
        messageBoardLayout.setOnClickListener(messageBoardClickListener);
        loadingOptimistionLayout.setOnClickListener(loadingOptimistionClickListener);
        cleanCacheLayout.setOnClickListener(cleanCacheClickListener);       
        microDiscussionLayout.setOnClickListener(microDiscussionClickListener);
        settingsStatementLayout.setOnClickListener(settingsStatemenClickListener);
        checkToUpgradeLayout.setOnClickListener(checkToUpgradeClickListener);  
        settingsQuitLayout.setOnClickListener(settingsQuitLayoutClickListener);
       
        
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingsNewActivity.this, DownloadSettingActivity.class);
                startActivity(intent);
            }
        });
        

        SharedPreferences sp = getSharedPreferences("USER_LOGIN_INFO", Activity.MODE_PRIVATE);
		boolean logged_in = sp.getBoolean("logged_in", false);
		// onResume also calls loadUserInfo when logged in, so on first start it runs twice.
		if(logged_in){
			loadUserInfo();
		}
		autoLoad3GSb = (SlipButton) findViewById(R.id.loading_optimistion_sb);
		autoLoad3GSb.SetOnChangedListener(slipButton);
		
     
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DialogInterface.OnClickListener dialogButtonClicked = 
    		new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						finish();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					}
				}
		};
    	return super.onKeyDown(keyCode, event);
	}
    private void checkSetLogin(){
    	SharedPreferences sp = getSharedPreferences("USER_LOGIN_INFO", Activity.MODE_PRIVATE);
		boolean logged_in = sp.getBoolean("logged_in", false);//可以查看是否登录
		if(!logged_in){
			myPerisonalLetterLayout.setVisibility(View.GONE);
			settingsQuitLayout.setVisibility(View.GONE);
			loginTvText.setText(getResources().getString(R.string.login_text));
		}else{
			// When logged in, the login row is disabled, so tapping it does not open
			// SettingsActivity.
			settingsLoginLayout.setEnabled(false);
			String userName = sp.getString("UserName", getResources().getString(R.string.myusername));
			loginTv.setText(userName);
		}		
    }
	private void doLogout() {
		final ProgressDialog loginLoadingDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.exit_now), true);
		new Thread(){
			public void run() {				
				SharedPreferences sp = getSharedPreferences("USER_LOGIN_INFO",
						Activity.MODE_PRIVATE);
                SharedPreferences.Editor spEditor = sp.edit();
                // Clears every key in USER_LOGIN_INFO, including logged_in, so all later login
                // checks read false.
                spEditor.clear();
                spEditor.commit();
				UserInfoClass.deleteUserInfoInternal(getApplicationContext());
				JianKeDB jianKeDB = JianKeDB.getInstance(getApplicationContext());
				jianKeDB.deleteAll();
				try { 
		        	// Keeps the progress dialog up for at least 800 ms after the deletions finish.
		        	Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// mHandler was created on the UI thread in onCreate, so dismissing the dialog and
				// starting the activity happen on the main thread.
				mHandler.post(new Runnable() {
					public void run() {
						loginLoadingDialog.dismiss();
						//回到默认状态
						SharedPreferences appinfoPrefs = getSharedPreferences("appinfo_ap",
								Activity.MODE_PRIVATE);
						SharedPreferences.Editor spEditor = appinfoPrefs.edit();
						// Blanks the owner and user ids in appinfo_ap before going back to
						// BootActivity.
						spEditor.putString("ownerID", "");
						spEditor.putString("UserGuid", "");
						spEditor.commit();
						startActivity(new Intent(getApplicationContext(), BootActivity.class));
						finish();
					}
				});
			};
		}.start();	
	}
	private void cleanCache() {
		final ProgressDialog loginLoadingDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.clean_cache_ing), true);
		new Thread(){
			public void run() {
				// Deletes stored user info and every database row, just as logout does, but
				// USER_LOGIN_INFO is left alone, so the login flag survives.
				UserInfoClass.deleteUserInfoInternal(getApplicationContext());
				JianKeDB jianKeDB = JianKeDB.getInstance(getApplicationContext());
				jianKeDB.deleteAll();
				File file = new File(Constants.baseFilePath+"/ZalraBex");
				deleteAllFiles(file);
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.post(new Runnable() {
					public void run() {
						loginLoadingDialog.dismiss();
						cleanCacheText.setText(getResources().getString(
								R.string.clean_cache_text)
								+
								0 + "MB");
					}
				});
			}
		}.start();
	}

	private long cacheSize() throws Exception {
		File cacheFile = getCacheDir();
		String dir = cacheFile.getParent()+"/"+"databases";
		File dirFile = new File(dir);
		 // Returns KB, with integer division dropping the remainder (1,536 bytes gives 1). The
		 // folder is the "databases" sibling of the cache dir, so it sits inside the app's own
		 // data folder.
		return getFileSize(dirFile)/1024;
	}
	
	//取得文件大小
	public long getFileSize(File f) throws Exception{
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++){
			if (flist[i].isDirectory()){
				size = size + getFileSize(flist[i]);
			}else{
				size = size + flist[i].length();
			}
		}
		return size;
	}

	DialogInterface.OnClickListener onCleanCacheButtonClicked = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
			 case DialogInterface.BUTTON_NEGATIVE:
				 dialog.dismiss();
				 break;
			 case DialogInterface.BUTTON_POSITIVE:
				//清理本地缓存
				 cleanCache();
            	break;
			}
		}
	};
    DialogInterface.OnClickListener onQuitAccountClicked = new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    		switch(which){
    		 case DialogInterface.BUTTON_NEGATIVE:
    			 dialog.dismiss();
    			 break;
    		 // Only the confirm button logs out.
    		 case DialogInterface.BUTTON_POSITIVE:
    			doLogout();//回到初始界面
             	break;
    		}
    	}
    };	       

    private void showCleanCache() {
        	new AlertDialog.Builder(SettingsNewActivity.this)
        	.setMessage(getResources().getString(R.string.will_clean_cache))
        	.setPositiveButton(getResources().getString(R.string.sure), onCleanCacheButtonClicked)
        	.setNegativeButton(getResources().getString(R.string.cancel), onCleanCacheButtonClicked)
        	.show();
	}
    private void quitAccount(){
	    	new AlertDialog.Builder(SettingsNewActivity.this)
	    	.setMessage(getResources().getString(R.string.will_quit_this_account))
	    	.setPositiveButton(getResources().getString(R.string.sure), onQuitAccountClicked)
	    	.setNegativeButton(getResources().getString(R.string.cancel), onQuitAccountClicked)
	    	.show();
    }
    private void loadUserInfo(){
    	SharedPreferences sp = getSharedPreferences("USER_LOGIN_INFO", Activity.MODE_PRIVATE);
        // If no UserGuid is stored, the myusername string is sent as the id.
        final String UserGuid = sp.getString("UserGuid", getResources().getString(R.string.myusername));
        final String userImage = sp.getString("UserImage", "");
    	new Thread(){
    		public void run() {
    			// Loading the portrait and the network call run off the main thread, and the views
    			// are updated through mHandler.
    			final Bitmap bm = Utils.getPortrait(userImage, "/ZalraBex/messagePortrait/");
    			final Bitmap bmRound = Utils.toRoundBitmap(bm);
    			Bundle userBundle = NetInterface.getUserInfo(SettingsNewActivity.this, UserGuid);
    			UserInfo ui = null;
    			// An ErrorMsg key means the request failed. ui then stays null and the stats line
    			// is hidden.
    			if(!userBundle.containsKey("ErrorMsg")){
    				final String userInfo = userBundle.getString("UserInfo");
    				ui = Json2ObjectUtil.getUserInfoFromJson(userInfo);
    			}
    			final UserInfo uiFinal = ui;
    			mHandler.post(new Runnable() {
					public void run() {
						loginNextIv.setVisibility(View.GONE);
		            	// The portrait and its mask are shown only when a bitmap came back.
		            	// Otherwise the views stay as the layout left them.
		            	if(bm != null){		            		
		            		logHeadPortraitIv.setVisibility(View.VISIBLE);
		            		logHeadPortraitIvMask.setVisibility(View.VISIBLE);
		            		logHeadPortraitIv.setImageBitmap(bmRound);	            	
		            	}
		            	if(uiFinal != null){
		            		loginTvText.setVisibility(View.VISIBLE);
		            		loginTvText.setText(getResources().getString(R.string.clip)+"   "+
		    	    				uiFinal.ClipCount+"   "+getResources().getString(R.string.board)+
		    	    				"   "+uiFinal.BoardCount);
		            	}else{
		            		loginTvText.setVisibility(View.GONE);
		            	}
					}
    			});
    			
    		 }
    	}.start();    	
    }
    private void getNewMessage(){
    	new Thread(){
    		public void run() {
    			try {
					// 获取新消息数目
					boolean logged_in = getSharedPreferences("USER_LOGIN_INFO",
							Activity.MODE_PRIVATE).getBoolean("logged_in", false);
					if(logged_in){	
						// 私信
						privateMessageNew = NetUtils.getNewMessage(SettingsNewActivity.this, "2", null);
					}	
					// 留言板
					String messageBoardRowKey = getSharedPreferences(SETTINGS_NEW_MESSAGE, Activity.MODE_PRIVATE)
						.getString("MESSAGE_BOARD_ROWKEY", null);// 获取上次看过的时候
					messageBoardNew = NetUtils.getNewMessage(SettingsNewActivity.this, "6", messageBoardRowKey);
				} catch (HttpException e) {
					e.printStackTrace();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
    			
    			mHandler.post(new Runnable() {					
					public void run() {
						SharedPreferences sp = getSharedPreferences(SETTINGS_NEW_MESSAGE, Activity.MODE_PRIVATE);
						SharedPreferences.Editor spEditor = sp.edit();
						// The keys "2" and "6" are the same type codes passed to
						// NetUtils.getNewMessage. onResume reads them back under the same keys, so
						// both places must change together.
						spEditor.putInt("6", messageBoardNew);					
						spEditor.putInt("2", privateMessageNew);	
						spEditor.commit();
						// 开始显示获取的数据
		            	if(messageBoardNew > 0){
		            		messageBoardNewIv.setVisibility(View.VISIBLE);
		            	}else{
		            		messageBoardNewIv.setVisibility(View.GONE);
		            	}
		            	// This only ever turns the indicator on. Hiding it for a zero count
		            	// happens in onResume.
		            	if(privateMessageNew > 0){
		            		privateLetterNewIv.setVisibility(View.VISIBLE);
		            	}
					}
				});
    			
    		}
    	}.start();
    }
    @Override
	protected void onDestroy() {
    	super.onDestroy();
		
	}
    
    @Override
    protected void onResume() {
    	boolean logged_in = getSharedPreferences("USER_LOGIN_INFO", Activity.MODE_PRIVATE).getBoolean("logged_in", false);
    	if(logged_in){
    		// checkSetLogin runs after this and hides the quit row again when the user is not
    		// logged in.
    		settingsQuitLayout.setVisibility(View.VISIBLE);    		
    		loadUserInfo();
    	}
    	    	
    	// 加载一些信息
    	 SharedPreferences spMessage = getSharedPreferences(SETTINGS_NEW_MESSAGE, Activity.MODE_PRIVATE);  
    	 int messageBoard = spMessage.getInt("6", 0);
    	 int privateMessage = spMessage.getInt("2", 0);
    	 
    	 if(messageBoard > 0){
     		messageBoardNewIv.setVisibility(View.VISIBLE);
     	 }else{
     		messageBoardNewIv.setVisibility(View.GONE);
     	 }
    	 if(privateMessage > 0){
     		privateLetterNewIv.setVisibility(View.VISIBLE);
     	 }else{
     		privateLetterNewIv.setVisibility(View.GONE);
     	 }
    	 // Counts are fetched from the network again only when at least one stored count is zero.
    	 // While both are non-zero, the stored values are shown as they are.
    	 if(messageBoard == 0 ||  privateMessage == 0 ){
    	 // 进来后，去获取最新的消息记录，并保存起来，用于上面的显示
    	 	getNewMessage();
    	 }
    	 // Placeholder text until the background measurement posts its result.
    	 cleanCacheText.setText("正在计算缓存...");
        new Thread(new Runnable() {			
			@Override
			public void run() {
				File file = new File(Constants.baseFilePath + "/ZalraBex");
				final double size = getDirSize(file);
				try {
					// If cacheSize throws, for example because listFiles returns null for a
					// missing folder, the exception is caught and cacheSizeKb keeps its previous
					// value (0 on first run).
					cacheSizeKb = cacheSize(); 
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						// The shown total is two integer MB counts added together. cacheSizeKb is
						// in KB, so /1024 gives whole MB, and size is cast down separately. For
						// example, 3,500 KB of databases gives 3, and 2.7 MB of files gives 2, so
						// the text shows 5MB.
						cleanCacheText.setText(
							getResources().getString(R.string.clean_cache_text)
							+(cacheSizeKb/1024 + (int)size)
							+"MB");
					}
				});
			}
		}).start();
        
        checkToUpradeText.setText(
        		getResources().getString(R.string.check_to_upgrade_text)
        		+ZalrabexApplication.VERSION);

        SharedPreferences spWifi = getSharedPreferences(LOAD_CLIP_NO_WIFI, Activity.MODE_PRIVATE);  
   	    boolean isChecked = spWifi.getBoolean(LOAD_CLIP_NO_WIFI_ISCHECKED, false);
   	    autoLoad3GSb.setCheck(isChecked);
		super.onResume();
		settingsLoginLayout.setEnabled(true);
		// 登录设置
		checkSetLogin();
    }
	/**
	 * Recursively sums a file or folder in MB. A path that does not exist counts as 0.0.
	 */
	public static double getDirSize(File file) {  
        //判断文件是否存在  
        if (file.exists()) {  
            //如果是目录则递归计算其内容的总大小  
            if (file.isDirectory()) {  
                File[] children = file.listFiles();  
                double size = 0;  
                if (children != null)  
                    for (File f : children)  
                        size += getDirSize(f);  
                return size;  
            } else {//如果是文件则直接返回其大小,以“兆”为单位  
                // Each file counts as fractional MB, so small files still add up. The sum is only
                // truncated where it is displayed.
                return (double) file.length() / 1024 / 1024;  
            }  
        } else {  
            return 0.0;  
        }  
    }  
	/**
	 * Deletes depth first so that each folder is empty before its own delete call. Failed deletes
	 * are not reported.
	 */
	private static void deleteAllFiles(File f) {
		if (f.exists()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						deleteAllFiles(file);
						File fileTag = new File(file.getPath());
						fileTag.delete();
					} else if (file.isFile()) {
						file.delete();
					}
				}
			}
			// The root folder is removed too, so getDirSize reports 0.0 for it until it is created
			// again.
			f.delete();
		}
	}


	
}
