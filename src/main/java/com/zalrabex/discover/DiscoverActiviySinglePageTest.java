/*
 * A tab activity that shows discovery categories, one tab per category, each backed by an
 * AlbumGridOpsClassSinglePageDiscovery found by its tag. That tag is the category id as a string.
 * onCreate builds tabs from categories stored through CategoryCenter, or starts a
 * FetchCategoryThread whose callback stores the new categories and adds their tabs. Switching tabs
 * fills the new tab's grid and clears the previous one; album fetch results are routed back to the
 * tab whose tag matches the category id. Tapping an album opens AlbumPageActivity for a result,
 * and the returned follow state is written into the current tab's albums. The search field and
 * button both start SearchActivity.
 */
package com.zalrabex.discover;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zalrabex.android.R;
import com.zalrabex.business.CategoryCenter;
import com.zalrabex.home.ExitActivity;
import com.zalrabex.models.Album;
import com.zalrabex.models.AlbumList;
import com.zalrabex.models.Category;
import com.zalrabex.net.FetchAlbumThread;
import com.zalrabex.net.FetchCategoryThread;
import com.zalrabex.pages.AlbumPageActivity;
import com.zalrabex.util.DimenCalcClass;
import com.zalrabex.util.FileUtilClass;
import com.zalrabex.util.UserInfoClass;

import java.util.ArrayList;
import java.util.List;

public class DiscoverActiviySinglePageTest extends TabActivity implements TabContentFactory { // 用于分类展示的TAB页面

	public static final String ALBUM = "ALBUM";
	/**
	 * Static flag that blocks a second album launch after the first tap until onResume sets it
	 * back to true.
	 */
	private static boolean clickble = true;
	public static final String ALBUM_BGUID = "ALBUM_BGUID";
	
	/**
	 * Starts at "-1" so that on the first tab change the parsed previous id is negative and no
	 * removeInnerGrid call is made.
	 */
	private String mCurTabTag = "-1";
	private TabHost mTabHost = null;
	private Activity mThisActivity = null;
	private Handler mHandler = null;
	/**
	 * Lookup list for getCateOpsClassByTag; tags are compared by string equality.
	 */
	private List<AlbumGridOpsClassSinglePageDiscovery> mCategoryTabList = new ArrayList<AlbumGridOpsClassSinglePageDiscovery>(); // 所有频道tab的列表
	private boolean mAddCookie = false;
	public ArrayList<Category> mCategoryList = null;
	private AlbumGridOpsClassSinglePageDiscovery mCateOp = null;
	
	/**
	 * Static copies of the DimenCalcClass sizes taken when the class loads; onSaveInstanceState
	 * and onRestoreInstanceState carry them across recreation under keys matching the field names.
	 */
	public static int discov_album_h = DimenCalcClass.discov_album_h;
	public static int discov_album_w = DimenCalcClass.discov_album_w;
	public static int subscribe_album_w = DimenCalcClass.subscribe_album_w;
	public static int subscribe_album_h = DimenCalcClass.subscribe_album_h;
	public static int userpage_album_w = DimenCalcClass.userpage_album_w;
	public static int userpage_album_h = DimenCalcClass.userpage_album_h;
	public static int discov_album_margin = DimenCalcClass.discov_album_margin;
	public static int discov_tab_h = DimenCalcClass.discov_tab_h;
	
	/**
	 * Set in onResume to one eleventh of the screen height below the status bar, using integer
	 * division: (1280 - 50) / 11 = 111.
	 */
	public static int tabHostHigh = 0;
	
	/**
	 * Category ids below zero are ignored, and a result whose id matches no tab tag is dropped.
	 */
	public FetchAlbumThread.onFetchAlbumListener mSetCateAlbumInterface = new FetchAlbumThread.onFetchAlbumListener() {
		@Override
		public void onReady(AlbumList albumList, int currentCategoryId) {
			// Results go only to the tab whose tag equals the category id, and only when that id
			// is not negative.
			if (currentCategoryId >= 0) {
				AlbumGridOpsClassSinglePageDiscovery cateTab = getCateOpsClassByTag("" + currentCategoryId);
				if (cateTab != null) {
					cateTab.onDataLoadingFinished(albumList);
				}
			}
		}

		@Override
		public void onError(String errorString, int currentCategoryId) {
			// The next-page button is re-enabled on every error, before the tab is told, even when
			// no tab matches the id.
			Button discovMoreBtn = (Button)findViewById(R.id.discov_album_next_page_btn);
			discovMoreBtn.setEnabled(true);
			
			if (currentCategoryId >= 0) {
				AlbumGridOpsClassSinglePageDiscovery cateTab = getCateOpsClassByTag("" + currentCategoryId);
				if (cateTab != null) {
					cateTab.onDataLoadingError();
				}
			}
		}
	};
	/**
	 * Returns without any change when the array is empty or every category already has a tab.
	 * Otherwise mCategoryList takes the full array, while the stored categories are replaced by
	 * only the new ones and only those become tabs.
	 */
	private FetchCategoryThread.onFetchAlbumListener mSetCategoryInterface = new FetchCategoryThread.onFetchAlbumListener() { // 发现频道分组取回实现接口

		@Override
		public void onReady(Category[] categoryArray) {
			if (categoryArray == null || categoryArray.length == 0) {
				return;
			}
			ArrayList<Category> newExtraCateList = getNewExtraCateList(categoryArray);
			if (newExtraCateList == null || newExtraCateList.size() == 0) {
				return;
			}
			
			setCategoryList(categoryArray2List(categoryArray));
			
			CategoryCenter categoryCenter = new CategoryCenter(getApplicationContext());
			categoryCenter.deleteAllCategory();
			categoryCenter.insertCategoryCenter(newExtraCateList);
			addTabToTabhost(newExtraCateList);
		}

		@Override
		public void onError(String errorString) {
		}
	};
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is fed to the gesture detector first; its result is ignored, so normal
		// dispatch to the views still happens.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private GestureDetector gestureDetector;
	public void flingLeft() {
	}

	public void flingRight() {
	}

	/**
	 * Returns null when the current tag matches no entry, for example before any tab exists.
	 */
	private AlbumGridOpsClassSinglePageDiscovery getCurCategoryTab() {
		String cateId = mTabHost.getCurrentTabTag();
		return getCateOpsClassByTag(cateId);
	}
	
	private ArrayList<Category> categoryArray2List(Category[] categoryArray) {
		ArrayList<Category> cateList = new ArrayList<Category>();
		for (int i = 0; i < categoryArray.length; i++) {
			cateList.add(categoryArray[i]);
		}
		return cateList;
	}
	
	/**
	 * For each incoming category, scans the tabs for a tag equal to its id; reaching the end
	 * without a match marks it new. With tabs "3" and "7" and incoming ids 3 and 5, the result is
	 * [5]. Ids repeated in the input are each added.
	 */
	private ArrayList<Category> getNewExtraCateList(Category[] newCateArray) {
		ArrayList<Category> newExtraCateList = new ArrayList<Category>();
		for (int i = 0; i < newCateArray.length; i++) {
			boolean newCate = false;
			int j = 0;
			while (j < mCategoryTabList.size()) {
				if (mCategoryTabList.get(j).mTabTag.equals((new StringBuilder(String.valueOf(newCateArray[i].id))).toString())) {
					break;
				}
				j++;
			}
			if (j == mCategoryTabList.size()) {
				newCate = true;
			}

			if (newCate) {
				newExtraCateList.add(newCateArray[i]);
			}
		}
		return newExtraCateList;
	}
	
	private void addTabToTabhost(ArrayList<Category> newExtraCateList) {
		if (newExtraCateList != null && newExtraCateList.size() > 0) {
			// Clearing first means the lookup list afterwards holds only the categories passed in,
			// even though earlier tabs stay in the TabHost.
			mCategoryTabList.clear();

			for (int i = 0; i < newExtraCateList.size(); i++) { // 新增加频道，添加分率入频道分类列表，并填充内容
				AlbumGridOpsClassSinglePageDiscovery categoryTab = new AlbumGridOpsClassSinglePageDiscovery(
						mThisActivity,
						mHandler,
						(new StringBuilder(String.valueOf(newExtraCateList.get(i).id))).toString(),
						newExtraCateList.get(i),
						mSetCateAlbumInterface,	
						mOpenAlbumClickListener,
						AlbumGridOpsClassSinglePageDiscovery.DISCOVER_ALBUM, "", mAddCookie);
				mCateOp = new AlbumGridOpsClassSinglePageDiscovery(
						mThisActivity,
						mHandler,
						(new StringBuilder(String.valueOf(newExtraCateList.get(i).id))).toString(),
						newExtraCateList.get(i),
						mSetCateAlbumInterface,	
						mOpenAlbumClickListener,
						AlbumGridOpsClassSinglePageDiscovery.DISCOVER_ALBUM, "", mAddCookie);
				mCategoryTabList.add(categoryTab);
				// setContent(this) makes the TabHost call createTabContent with this tag to obtain
				// the tab's view.
				TabSpec spec = mTabHost.newTabSpec(categoryTab.mTabTag)
						.setIndicator(categoryTab.createTabView())
						.setContent(this);
				mTabHost.addTab(spec);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		MobclickAgent.onEvent(this, "0007"); // 友盟事件跟踪
		MobclickAgent.onError(this);

		setContentView(R.layout.discov_tabhost_test);
		if (savedInstanceState != null) {
			tabHostHigh = savedInstanceState.getInt("tabHostHigh");
		}
		
		// Keeps the soft keyboard hidden when the activity opens, even though the search field is
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mThisActivity = this;
		mHandler = new Handler();
		
		searchEditText = (EditText) findViewById(R.id.searchEt);
		searchEditText.setOnEditorActionListener(mWriteListener);
		searchButton = (ImageView)findViewById(R.id.searchbtn);
		OnClickListener onClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String keyword = searchEditText.getText().toString();
				
				// Empty or whitespace-only input shows a toast instead of searching; the keyword
				// passed on is trimmed.
				if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 关闭软键盘
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);

					Intent intent = new Intent(mThisActivity, SearchActivity.class);
					intent.putExtra("keyword", keyword.trim());
					startActivity(intent);
				}else{
					Toast toast = Toast.makeText(getApplicationContext(), R.string.discover_search_null, Toast.LENGTH_LONG);
					toast.show();
				}
				
			}
		};
		searchButton.setOnClickListener(onClickListener);

		mTabHost = getTabHost();
		// Registered before any tab is added so it is in place for every tab selection. Tags must
		// parse as integers here.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() { // 切后频道回调函数

			public void onTabChanged(String tabId) {
				// New tab first, then the stored tag is swapped, then the old tab is cleared; the
				// old value must be read before mCurTabTag is overwritten. Switching from "3" to
				// "7" fills tab 7, then clears tab 3.
				int clickedTabId = Integer.parseInt(tabId);
				if (clickedTabId >= 0) {
					getCateOpsClassByTag("" + clickedTabId).createInnerGrid(AlbumGridOpsClassSinglePageDiscovery.CUR_PAGE); // 频道切换被点击时，自动刷新频道内容
				}
				int oriTabId = Integer.parseInt(mCurTabTag);
				mCurTabTag = tabId;
				if (oriTabId >= 0) {
					getCateOpsClassByTag("" + oriTabId).removeInnerGrid(AlbumGridOpsClassSinglePageDiscovery.PREV_PAGE); //频道切后清除原频道的内容
				}
			}
		});
		// Stored categories become tabs at once; if there are none, the fetch thread runs and its
		// onReady adds the tabs later.
		CategoryCenter categoryCenter = new CategoryCenter(getApplicationContext());
		ArrayList<Category> categoryList = (ArrayList<Category>)categoryCenter.getAllCategoryFromDB();
		// Read before tabs are built, because each tab receives this value when it is constructed.
		mAddCookie = UserInfoClass.getUserLoginInfo(this).getBoolean("logged_in", false); // 是否添加用户cookie，不添加则默认为非登录用户
		
		if (categoryList == null || categoryList.size() == 0) {
			FetchCategoryThread fetchCategoryThread = new FetchCategoryThread(
					mThisActivity, mHandler, mSetCategoryInterface);
			fetchCategoryThread.start();
		}else {
			addTabToTabhost(categoryList);
		}
		
		// When the fetch path runs, this stores the empty or null stored list until onReady
		// replaces it.
		setCategoryList(categoryList);
		
		mAddCookie = UserInfoClass.getUserLoginInfo(this).getBoolean("logged_in", false); // 是否添加用户cookie，不添加则默认为非登录用户
		
		 // Lays the tab indicators out vertically.
		 TabWidget tw = mTabHost.getTabWidget();  
	     tw.setOrientation(LinearLayout.VERTICAL);

	     gestureDetector = new GestureDetector(new DefaultGestureDetector()); 
	}
	class DefaultGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling counts only with more than 100 pixels of horizontal travel and more than 200
			// pixels per second horizontal speed. From x = 400 to x = 250 at -900 px/s gives 150
			// and 900, so flingLeft runs. Returning false leaves the fling unconsumed.
			if ((e1.getX() - e2.getX()) > 100 && Math.abs(velocityX) > 200) {
				flingLeft();
			} else if ((e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 200) {
				flingRight();
			}
			return false;
		}

	};
	private EditText searchEditText;
	private ImageView searchButton;

	private OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {

		// Only the search action starts a search, but true is returned for every action, so other
		// editor actions are consumed as well.
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				String keyword = searchEditText.getText().toString();
				
				if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 关闭软键盘
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),InputMethodManager.HIDE_IMPLICIT_ONLY);

					Intent intent = new Intent(mThisActivity, SearchActivity.class);
					intent.putExtra("keyword", keyword.trim());
					startActivity(intent);
				}else{
					Toast toast = Toast.makeText(getApplicationContext(), R.string.discover_search_null, Toast.LENGTH_LONG);
					toast.show();
				}

			}

			return true;
		}
	};
	
	
	/**
	 * 获得频道的专辑布局实例
	 */
	private AlbumGridOpsClassSinglePageDiscovery getCateOpsClassByTag(String tabTag) {
		for (int i = 0; i < mCategoryTabList.size(); i++) {
			if (mCategoryTabList.get(i).mTabTag.equals(tabTag)) {
				return mCategoryTabList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Returns null for a tag with no entry in the lookup list.
	 */
	public View createTabContent(String tag) {
		AlbumGridOpsClassSinglePageDiscovery cateTab = getCateOpsClassByTag(tag);
		if (cateTab == null) {
			return null;
		}
		return cateTab.createGridView();
	}
	
	/**
	 * Reads channel_list.txt from internal storage; returns null when the read gives null or an
	 * empty string, otherwise the parsed list.
	 */
	private ArrayList<Category> getCategoryListFromFile() {
		String mJsonFile = "channel_list.txt";
		String jsonStr = FileUtilClass.readFileInternal(getApplicationContext(), mJsonFile);

		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		} else {
			return FileUtilClass.Json2CategoryArrayList(jsonStr);
		}
	}
	
	
	/**
	 * 打开专辑
	 */
	private OnClickListener mOpenAlbumClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Album album = (Album) v.getTag();
			
			if (album != null && clickble) {
				clickble = false;
				Intent intent = new Intent(DiscoverActiviySinglePageTest.this, AlbumPageActivity.class);
				intent.putExtra(ALBUM, album.bguid);
				intent.putExtra("album_name", album.name);
				intent.putExtra("album_image_url", album.image_url);
				intent.putExtra("editor_num", album.editor_num);
				intent.putExtra("clip_num", album.clip_num);
				intent.putExtra("clip_view_count", album.clip_view_count);
				intent.putExtra("follower_num", album.flollower_num);
				intent.putExtra("follow_relationship", album.follow_relationship);
				intent.putExtra("album", album);
				// The request code lets onActivityResult recognise this launch.
				DiscoverActiviySinglePageTest.this.startActivityForResult(intent, AlbumGridOpsClassSinglePageDiscovery.START_ALBUM_PAGE_REQUEST_CODE);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == AlbumGridOpsClassSinglePageDiscovery.START_ALBUM_PAGE_REQUEST_CODE) {
			if (data != null) {
				final String albumGuid = data.getStringExtra(ALBUM);
				final String albumFollowRelationship = data.getStringExtra("follow_relationship");
				final AlbumGridOpsClassSinglePageDiscovery curCate = getCurCategoryTab();
				if (curCate != null) {
					View albumLayout = curCate.mGridViewLayout.findViewWithTag(albumGuid);
	
					if (albumLayout != null) {
						new Thread() {
							public void run() {
								ArrayList<Album> albumList = curCate.getAlbumList();
								// Every album with the matching bguid is updated, not just the
								// first.
								for (int i = 0; i < albumList.size(); i++) {
									Album album = albumList.get(i);
									if (album.bguid.equals(albumGuid)) {
										album.follow_relationship = albumFollowRelationship;
									}
								}
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										
										curCate.notifyGridViewDataChanged();										
									}

								});
							};
						}.start();
					}
	
				}
			}
		}
	}
	
	private void setCategoryList(ArrayList<Category> cateList) {
		mCategoryList = cateList;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {

		// Screen size, density and status bar height are pushed into DimenCalcClass before the
		// framework's onResume runs. The status bar height is taken as the top of the window's
		// visible frame.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		displayMetrics = getResources().getDisplayMetrics();

		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		int density = displayMetrics.densityDpi;
		
		DimenCalcClass.setDensity(density);

		Rect frame = new Rect();

		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		int statusBarHeight = frame.top;
		
		DimenCalcClass.setScreenWH(screenWidth, screenHeight, statusBarHeight);

		tabHostHigh = (screenHeight - statusBarHeight)/11;
		
		super.onResume();	
		// Re-enables album opening once this activity is back in front.
		clickble = true;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("discov_album_h", discov_album_h);
		savedInstanceState.putInt("discov_album_w", discov_album_w);
		savedInstanceState.putInt("subscribe_album_w", subscribe_album_w);
		savedInstanceState.putInt("subscribe_album_h", subscribe_album_h);
		savedInstanceState.putInt("userpage_album_w", userpage_album_w);
		savedInstanceState.putInt("userpage_album_h", userpage_album_h);
		
		savedInstanceState.putInt("discov_album_margin", discov_album_margin);
		savedInstanceState.putInt("discov_tab_h", discov_tab_h);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		discov_album_h = savedInstanceState.getInt("discov_album_h");
		discov_album_w = savedInstanceState.getInt("discov_album_w");
		subscribe_album_w = savedInstanceState.getInt("subscribe_album_w");
		subscribe_album_h = savedInstanceState.getInt("subscribe_album_h");
		userpage_album_w = savedInstanceState.getInt("userpage_album_w");
		userpage_album_h = savedInstanceState.getInt("userpage_album_h");
		
		discov_album_margin = savedInstanceState.getInt("discov_album_margin");
		discov_tab_h = savedInstanceState.getInt("discov_tab_h");

		// Exceptions thrown by the framework's own state restore are caught and ignored, so the
		// static sizes set above are kept.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens ExitActivity, which decides whether the app closes.
			Intent intent = new Intent(this, ExitActivity.class);
			startActivity(intent);
			// Returning true stops the default Back handling, so this activity is not finished
			// here; other keys go to the framework.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
