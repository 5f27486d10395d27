/*
 * Hosts a header bar and a container that embeds one of four child activities (selection,
 * subscription, person, discovery) through a LocalActivityManager. After launch it also starts
 * background sync. onCreate stores the activity, container, manager and header buttons in static
 * fields. The static go2* methods then swap the container content and choose which header buttons
 * show, so child screens may call them, but only after onCreate has run. Children report loading
 * through bit flags, and the refresh button keeps spinning until every flag is cleared. A delayed
 * job polls messages and the cover image and, on Wi-Fi, queues favourite and created albums for
 * download.
 */
package com.zalrabex.home;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.business.CollectAlbumCenter;
import com.zalrabex.discover.DiscoverActiviySinglePageTest;
import com.zalrabex.discover.SearchActivity;
import com.zalrabex.models.Album;
import com.zalrabex.models.AlbumDownLoad;
import com.zalrabex.models.AlbumList;
import com.zalrabex.models.CollectBean;
import com.zalrabex.models.MsgNum;
import com.zalrabex.net.NetInterface;
import com.zalrabex.net.NetUtils;
import com.zalrabex.offline.core.SingleThreadDownLoader;
import com.zalrabex.pages.PersonActivity;
import com.zalrabex.pages.makeclip.MakeClipMenuActivity;
import com.zalrabex.util.FileUtilClass;
import com.zalrabex.util.SaveWithJson;
import com.zalrabex.util.constants.Constants;
import com.zalrabex.view.MorePopMenu;
import com.zalrabex.view.PopMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActivityGroup {
    /**
     * Static so child screens can reach the host through the go2* and refresh-animation methods;
     * these fields are set in onCreate and used without null checks, so those methods need
     * onCreate to have run first.
     */
    public static LocalActivityManager localActivityManager;
    public static Context context;
    public static LinearLayout container;
    public static TextView jiankeTitleNameTv;
    public static ImageButton moreBtn;
    public static MorePopMenu morePopMenu;
    private static ImageButton searchBtn;
    private static ImageButton findBtn;
    private static ImageButton refreashBtn;
    /**
     * Shared downloader obtained inside the delayed job; albums are queued on it and only start
     * downloading when startLoad is called.
     */
    private SingleThreadDownLoader cloudLoader;
    private Handler handler;
    // The cover's load target: the loader holds it only weakly, so it is kept here.
    private ImageView coverTarget;

    public static PopMenu popMenu;
    /**
     * Bit values so several pending loads can be combined in refreshFlag, for example TYPE_GetClip
     * | TYPE_GetAlbum = 0x03.
     */
    public interface Refresh{
        int TYPE_GetClip = 0x01;
        int TYPE_GetAlbum = 0x02;
        int TYPE_Selection = 0x04;
    }
    /**
     * OR of the Refresh types still loading; the spinner stops when this drops back to zero.
     */
    private static int refreshFlag = 0;

    /**
     * 广播接收器，用于结束Activity
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Registered in onCreate for ExitActivity.EXIT_ACTION and unregistered in onDestroy.
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainlayout);

        // 注册广播接收
        IntentFilter filter = new IntentFilter();
        filter.addAction(ExitActivity.EXIT_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
        // MODE picks the first screen: A subscription, B selection, C person, D discovery. A
        // missing or empty extra falls back to B, and any other value leaves the container empty.
        String modeFlag = getIntent().getStringExtra("MODE");
        if (TextUtils.isEmpty(modeFlag)) {
            modeFlag = "B";
        }
        context = this;
        // Must run before the listeners below and any go2* call, since they use the header fields
        // it assigns.
        initHead(modeFlag);
        container = (LinearLayout) findViewById(R.id.container);
        int Height = container.getMeasuredHeight();
        View currentFocus = this.getCurrentFocus();
        // Kept statically so the go2* methods can start child activities into this group.
        localActivityManager = getLocalActivityManager();
        // 初始化popmenu;
        popMenu = new PopMenu(this);
        morePopMenu = new MorePopMenu(this);
        // Set before the start screen is chosen; the go2* call below replaces it with that
        // screen's title.
        jiankeTitleNameTv.setText(R.string.my_subscription);
        
        findBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MainActivity.go2Discovery(Constants.ActivityAnim.none);
            }
        });
        // Spins and disables the button, then asks the current child to reload. The button is
        // enabled again only by stopRefreashAnimation, and the cast requires the shown child to be
        // a BaseActivity.
        refreashBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.progress_rotate);
                animation.setInterpolator(new LinearInterpolator());
                refreashBtn.clearAnimation();
                refreashBtn.setEnabled(false);
                refreashBtn.startAnimation(animation);
                BaseActivity baseActivity = (BaseActivity) localActivityManager.getCurrentActivity();
                baseActivity.needRefreash();
            }
        });
        // Opening the menu also swaps the icon back to the plain one, clearing the unread-message
        // marker set by the background job.
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopMenu.showAsDropDown(moreBtn);
                moreBtn.setImageResource(R.drawable.ic_top_more);
            }
        });
        
        // A long press opens the clip-making menu instead; returning true stops the short click
        // from also firing.
        moreBtn.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                Intent intent=new Intent(MainActivity.this, MakeClipMenuActivity.class);
                startActivity(intent);
                return true;
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("keyword", "剪客");
                context.startActivity(intent);
            }
        });
        jiankeTitleNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMenu.showAsDropDown(jiankeTitleNameTv);
            }
        });
        if ("B".equals(modeFlag)) {
            MainActivity.go2Selection(Constants.ActivityAnim.none);
        } else if ("A".equals(modeFlag)) {
            MainActivity.go2Subscription(Constants.ActivityAnim.none);
        }
        else if ("C".equals(modeFlag)) {
            MainActivity.go2Person(Constants.ActivityAnim.none);
        }
        else if ("D".equals(modeFlag)) {
            MainActivity.go2Discovery(Constants.ActivityAnim.none);
        }
        
        // Runs after the first screen is shown; its network work is delayed by 8000 ms.
        initBackGound();
    }

    /**
     * 初始化相应的后台操作。
     * 
     */
    public void initBackGound() {
    	// Without a connection only a toast is shown and nothing is scheduled; the check is made
    	// once, at start.
    	if(!NetUtils.isConn(context)){
    		Toast.makeText(context, "没有网络连接！", Toast.LENGTH_LONG).show();
    	}else{
    		
    	
        // Kept in a field so onDestroy can drop the delayed job if the activity ends within the
        // 8000 ms.
        handler = new Handler();
		// 启动消息线程
		handler.postDelayed(new Runnable() {
			public void run() {
				new Thread(new Runnable() {
					public void run() {
						// The network calls run on a new thread, and views are touched only
						// through runOnUiThread.
						MsgNum msgNum=NetInterface.getMsgNum(getApplicationContext());
						if(msgNum != null){
							// Only a positive total is saved under msgTag and switches the more
							// button to its message icon; zero leaves both unchanged.
							if(msgNum.getTotleNum()>0){
								SaveWithJson.saveDataWithGson(
				                        getApplicationContext(), msgNum, "msgTag");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
									moreBtn.setImageResource(R.drawable.ic_top_more_message);
									}
						});
							}
						}
                        final String url=NetInterface.getCover(getApplicationContext());
                        if(url!=null){
                        	runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// An off-screen view used only as the load target; when
									// loading completes, the bitmap is written to
									// Constants.CoverImage rather than shown.
									coverTarget = new ImageView(MainActivity.this);
									ImageLoader.getInstance().displayImage(
											url, coverTarget, new SimpleImageLoadingListener() {
												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														Bitmap loadedImage) {
													FileUtilClass
															.storeDrawable2File(
																	loadedImage,
																	Constants.CoverImage);
												}

											});				
								}
							});
                        }
					}
				}).start();
				// The favourite and created albums below are both queued on this one downloader
				// before startLoad runs.
				cloudLoader = SingleThreadDownLoader.getCloudInstence(MainActivity.this);
				//加载收藏夹的画集
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Album sync runs only on Wi-Fi; on other networks this thread ends with
						// nothing queued.
						if (!NetUtils.isWifi(MainActivity.this)) {
							return;
						}
						List<CollectBean> collectList=new ArrayList<CollectBean>();
						Bundle bundle=NetInterface.getCollectList(MainActivity.this);
						String clipStrings=bundle.getString("data");
						try {
							JSONObject jsonObject=new JSONObject(clipStrings);
							// Each Data entry supplies Id and board_name. The list is saved under
							// CollectList only when non-empty, so an empty reply leaves the saved
							// list as it was. A JSON error is printed, and any entries added
							// before it are still queued below.
							JSONArray jsonArray=jsonObject.getJSONArray("Data");
							if(jsonArray!=null&&jsonArray.length()!=0){
								for(int i=0;i<jsonArray.length();i++){
									CollectBean collect=new CollectBean();
									collect.setId(jsonArray.getJSONObject(i).getString("Id"));
									collect.setCollect_name(jsonArray.getJSONObject(i).getString("board_name"));
									collectList.add(collect);
								}
								SaveWithJson.saveDataWithGson(MainActivity.this, collectList, "CollectList");//保存关注画集列表
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
 						for (CollectBean collect : collectList) {
 							cloudLoader.LoadAlbum(new AlbumDownLoad(collect), null);
						}
						/**加载创建的画集**/
						AlbumList AlbumClasses = new AlbumList();
						SharedPreferences sp = context.getSharedPreferences("USER_LOGIN_INFO",Context.MODE_PRIVATE);
						String UserGuid = sp.getString("UserGuid", null);
						// Requests up to 50 boards created by the logged-in user, with ChannelId
						// -1.
						String url = "http://clipservice.example/VFanRequest.ashx?MsgType=GetCreatedBoardList&ContinueId=0"
								+ "&MaxCount=" + 50 + "&ChannelId=" + -1
								+ "&UserGuid=" + UserGuid;
						Bundle bundle_created_channels = NetInterface.HttpRequest(
								context, url, false, null);
						// On SUCCESS the stored albums of category 1 are replaced: the old ones
						// are deleted, each fetched album is tagged with category_id 1, and the
						// list is inserted. On any other ret, AlbumClasses stays empty and no
						// created album is queued.
						if (bundle_created_channels.getString("ret").equals(
								"SUCCESS")) {
							AlbumClasses = new AlbumList(bundle_created_channels.getString("data"));
							CollectAlbumCenter mCollectAlbumCenter=new CollectAlbumCenter(MainActivity.this);
							mCollectAlbumCenter.deleteCollectAlbumByCategray("1");
							for (Album albumean : AlbumClasses) {
								albumean.category_id=Integer.parseInt("1");
							}
							mCollectAlbumCenter.insertCollectAlbum(AlbumClasses);
						}
						/**下载画集中的图片**/
						for (Album album : AlbumClasses) {
							cloudLoader.LoadAlbum(new AlbumDownLoad(album), null);
						}
						// Starts downloading everything queued on cloudLoader above.
						cloudLoader.startLoad();
					}
				}).start();
			}
		}, 8000);
    	}
    }

    /**
     * 头部初始化方法
     * 
     */
    protected void initHead(String modeTag) {
        // Only looks up the header views; modeTag is not used here.
        jiankeTitleNameTv = (TextView) findViewById(R.id.jianke_title_name_tv);
        moreBtn = (ImageButton) findViewById(R.id.jianke_title_more);
        searchBtn = (ImageButton) findViewById(R.id.jianke_title_search);
        findBtn=(ImageButton)findViewById(R.id.jianke_title_new);
        refreashBtn= (ImageButton) findViewById(R.id.jianke_title_refreash);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts ExitActivity and consumes the key rather than finishing; this activity
        // closes when EXIT_ACTION is broadcast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, ExitActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops the delayed start of the sync threads if it has not fired yet; threads already
            // started keep running.
            handler.removeCallbacksAndMessages(null);
        }
        container = null;
        unregisterReceiver(mBroadcastReceiver);//Receiver被销毁
    }
    
	/**
	 * Each go2* method follows the same steps: stop the spinner, set the title, empty the
	 * container, start or resume the child under its id with CLEAR_TOP, add its decor view with
	 * the chosen animation, then set the header buttons. Discovery (id D) shows only search.
	 */
	public static void go2Discovery(Constants.ActivityAnim anim) {
		stopRefreashAnimation();
		jiankeTitleNameTv.setText(R.string.discovery);
		container.removeAllViews();
		Window w = localActivityManager.startActivity(
				"D",
				new Intent(context, DiscoverActiviySinglePageTest.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		View view = w.getDecorView();
		setViewAnim(view, anim);

		container.addView(view);
		
		searchBtn.setVisibility(View.VISIBLE);
		moreBtn.setVisibility(View.GONE);
		refreashBtn.setVisibility(View.GONE);
		findBtn.setVisibility(View.GONE);
		
	}

	/**
	 * Person screen, id C: shows only the more button.
	 */
	public static void go2Person(Constants.ActivityAnim anim) {
		stopRefreashAnimation();
		jiankeTitleNameTv.setText(R.string.savejia);
		container.removeAllViews();
		Window wPerson = localActivityManager.startActivity("C",
				new Intent(context, PersonActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		View viewPerson = wPerson.getDecorView();
		setViewAnim(viewPerson, anim);
		container.addView(viewPerson);
		
		searchBtn.setVisibility(View.GONE);
		moreBtn.setVisibility(View.VISIBLE);
		refreashBtn.setVisibility(View.GONE);
		findBtn.setVisibility(View.GONE);
	}

	/**
	 * Subscription screen, id A: more, refresh and find are visible, search is hidden.
	 */
	public static void go2Subscription(Constants.ActivityAnim anim) {
		stopRefreashAnimation();
		jiankeTitleNameTv.setText(R.string.my_subscription);
		container.removeAllViews();
		Window wSubscribe = localActivityManager.startActivity("A",
				new Intent(context, SubscriptionActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		View viewSubscribe = wSubscribe.getDecorView();
		setViewAnim(viewSubscribe, anim);
		container.addView(viewSubscribe);
		
		searchBtn.setVisibility(View.GONE);
		moreBtn.setVisibility(View.VISIBLE);
		refreashBtn.setVisibility(View.VISIBLE);
		findBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same steps and same resulting screen as go2Subscription.
	 */
	public static void fastInit(Constants.ActivityAnim anim){
		stopRefreashAnimation();
		jiankeTitleNameTv.setText(R.string.my_subscription);
		container.removeAllViews();
		Window wSubscribe = localActivityManager.startActivity("A",
				new Intent(context, SubscriptionActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		View viewSubscribe = wSubscribe.getDecorView();
		setViewAnim(viewSubscribe, anim);
		container.addView(viewSubscribe);
		
		searchBtn.setVisibility(View.GONE);
		moreBtn.setVisibility(View.VISIBLE);
		refreashBtn.setVisibility(View.VISIBLE);
		findBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Selection screen, id B: more and refresh are visible, search and find are hidden.
	 */
	public static void go2Selection(Constants.ActivityAnim anim) {
		stopRefreashAnimation();
		jiankeTitleNameTv.setText(R.string.selection);
		container.removeAllViews();
		Window wSelection = localActivityManager
				.startActivity("B",
						new Intent(context, SelectionsActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		View viewSelection = wSelection.getDecorView();
		setViewAnim(viewSelection, anim);
		container.addView(viewSelection);

		searchBtn.setVisibility(View.GONE);
		moreBtn.setVisibility(View.VISIBLE);
		refreashBtn.setVisibility(View.VISIBLE);
		findBtn.setVisibility(View.GONE);

	}

    /**
     * Left plays push_right_in and Right plays push_left_in; any other value adds no animation.
     */
    private static void setViewAnim(View view, Constants.ActivityAnim anim) {
        switch (anim) {
        case Left:
            view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
            break;
        case Right:
            view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
            break;
        default:
            break;
        }
    }
    
    /**
     * Stops the spinner and re-enables the button without looking at refreshFlag, which keeps its
     * bits.
     */
    public static void stopRefreashAnimation(){
    	refreashBtn.clearAnimation();
		refreashBtn.setEnabled(true);
    }
    /**
     * Spins the button without disabling it and without touching refreshFlag.
     */
    public static void startRefreashAnimation(){
    	Animation animation = AnimationUtils.loadAnimation(context, R.anim.progress_rotate);
		animation.setInterpolator(new LinearInterpolator());
		refreashBtn.clearAnimation();
		refreashBtn.startAnimation(animation);
    }
    public static void startRefreashAnimation(int type){
    	// Example: starting TYPE_GetClip then TYPE_GetAlbum gives 0x01 | 0x02 = 0x03.
    	refreshFlag = refreshFlag | type;
    	startRefreashAnimation();
    }
    public static void stopRefreashAnimation(int type){
    	// Clearing one bit keeps the spinner going while others remain: 0x03 & ~0x01 = 0x02 still
    	// spins, and clearing 0x02 then gives 0 and stops it. Clearing a bit that is not set
    	// changes nothing.
    	refreshFlag = refreshFlag & (~type);
    	if(refreshFlag == 0)
    		stopRefreashAnimation();
    }
}
