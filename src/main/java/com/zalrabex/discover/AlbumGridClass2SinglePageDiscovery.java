/*
 * Builds and drives a pull-to-refresh album list: the constructor wraps the caller's album list in
 * an inner adapter and stores the caller's listeners, getGridView inflates the layout and attaches
 * that adapter, and getView binds each row's title, follower count, placeholder cover and follow
 * button. loadListItemOnScreen hands the visible albums to an AsyncListItemLoader and, when
 * onlyLoadDiff is set, only those not covered by the previous call's window. The follow button
 * switches between subscribe and unsubscribe handlers that need a logged-in user, call the network
 * on a new thread, then post toasts, local-store and button updates through mHandler.
 */
package com.zalrabex.discover;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.business.CollectAlbumCenter;
import com.zalrabex.external.PullToRefreshBase;
import com.zalrabex.external.PullToRefreshListView;
import com.zalrabex.home.SettingsNewActivity;
import com.zalrabex.models.Album;
import com.zalrabex.net.NetInterface;
import com.zalrabex.pages.AlbumPageActivity;
import com.zalrabex.util.AsyncListItemLoader;
import com.zalrabex.util.AsyncListItemLoader.OnImageLoadListener;
import com.zalrabex.util.UserInfoClass;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AlbumGridClass2SinglePageDiscovery
{
	public Context mContext = null;
	public Handler mHandler = null;
	private AlbumAdapter mAlbumAdapter = null;
	private PullToRefreshListView gridView;
	private RelativeLayout gridviewLayout;
	private RelativeLayout gridviewFrameLayout;
	/**
	 * Copied from the constructor; when true, rows get the caller's long-click listener and rows
	 * past the data get their padding reset.
	 */
	private boolean mSubscribed = false;
	/**
	 * Written on the network thread and read in the Runnable posted to mHandler; holds the outcome
	 * of the latest subscribe or unsubscribe request.
	 */
	private boolean isSubscribe = false;
	 /**
	  * When true, getListItemOnScreen returns only rows outside the window from its previous call;
	  * defaults to false, so the whole visible range is returned.
	  */
	 boolean onlyLoadDiff = false;
	private int mAlbumW;
	private int mAlbumH;
	public boolean mGridViewloaded = false;
	/**
	 * Previous visible window, used by the onlyLoadDiff comparison; -1 until the first call to
	 * getListItemOnScreen.
	 */
	private int mFirstVisiblePos = -1;
     /**
      * Overwritten on every getListItemOnScreen call with the clamped current window.
      */
     int firstVisiblePos;
     int lastVisiblePos;

	private int mLastVisiblePos = -1;
	private Album mDoubleClickedAlbum = null;
	private AsyncListItemLoader mAsyncListItemLoader = null;
	private AbsListView.OnScrollListener mOnScrollListener = null;
	private OnLongClickListener mOnLongClickListener = null;
	private PullToRefreshBase.OnRefreshListener2 mRefreshAlbumListener = null;
	private OnClickListener mRefreshAlbumClickListener = null;
	private ImageButton subcribeBtn;
	private final String LOG_TAG = this.getClass().getSimpleName();
	/**
	 * Adds one trailing item to getCount, but only when mAlbumPageType is SUBSCRIBE_ALBUM.
	 */
	private boolean mAlbumBottom = false;
	private RelativeLayout frameLayout;
	private TextView tvNum;
	private int mAlbumPageType;
	/**
	 * Intent extra key under which startAlbumPage passes the album's bguid.
	 */
	public static  final  String ALBUM = "ALBUM"; 
	public static  final  String ALBUM_BGUID = "ALBUM_BGUID"; 
	  /**
	   * Values for mAlbumPageType; getCount and getView branch on them.
	   */
	  public static final int DISCOVER_ALBUM = 1;
      public static final int SUBSCRIBE_ALBUM = 2;
      public static final int USER_CREATED_ALBUM = 3;
    	
	/**
	 * The constructor replaces this default with the caller's openAlbumClickListener, so getView
	 * wires the caller's listener.
	 */
	private OnClickListener mOpenAlbumClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//防止快速点击
			v.setEnabled(false);
			Album clickedAlbum = (Album) v.getTag();
			if (null != clickedAlbum) {
				// Clears the album's uncheckclipcount before opening its page.
				clickedAlbum.uncheckclipcount = "0";
				startAlbumPage(clickedAlbum);
				v.setEnabled(true);
	        } 
		}
	};
	
	public AlbumGridClass2SinglePageDiscovery(Context context,
			                       Handler handler,
			                       ArrayList<Album> albumList,
			                       OnScrollListener onScrollListener,
			                       OnImageLoadListener imageLoadListener,
			                       OnLongClickListener onLongClickListener,
								   OnClickListener unSubAlbumClickListener,
			                       OnClickListener moreAlbumListener,
			                       PullToRefreshBase.OnRefreshListener2 refreshAlbumListener,
			                       OnClickListener refreshAlbumClickListener,
			                       OnClickListener openAlbumClickListener,
			                       boolean subscribed,
			                       int album_page_type,
			                       HashMap<String,Integer> hashMap)
	{
		mContext = context;
		mHandler = handler;
		// The adapter keeps the caller's list object itself, so later changes to that list appear
		// after notifyDataSetChanged.
		mAlbumAdapter = new AlbumAdapter(mContext, albumList);
		// mAlbumW and mAlbumH are still at their default of 0 here, since nothing assigns them
		// before this line.
		mAsyncListItemLoader = new AsyncListItemLoader(mHandler, imageLoadListener, hashMap, mAlbumW, mAlbumH);
		mOnScrollListener = onScrollListener;
		mOnLongClickListener = onLongClickListener;
		mRefreshAlbumListener = refreshAlbumListener;
		mRefreshAlbumClickListener = refreshAlbumClickListener;
		mOpenAlbumClickListener = openAlbumClickListener;
		mSubscribed = subscribed;
		mAlbumPageType = album_page_type;
		// Field initializers run before the constructor body, so mGestureDetector and
		// mOnDoubleTapListener already exist at this point.
		mGestureDetector.setOnDoubleTapListener(mOnDoubleTapListener);
		mGridViewloaded = false;

	}
	public void setAlbumBottom(boolean isAlbumBottom)
	{
		mAlbumBottom = isAlbumBottom;
	}
	
	public AlbumAdapter getAdapter()
	{
		return mAlbumAdapter;
	}
	
	public void setAdapterDataList(ArrayList<Album> albumList)
	{
		// Swaps the list only; the caller must still call notifyGridViewDataChanged for the view
		// to redraw.
		mAlbumAdapter.mAlbumList = albumList;
	}
	
    //加载屏幕上的Album Item
	public void loadListItemOnScreen(AbsListView view)
	{
		// Returns null for an empty or invalid window, in which case nothing is queued.
		Album[] items = getListItemOnScreen(view);
		if (items != null)
		{
			mAsyncListItemLoader.loadItemAsync(items, Album.class);
		}
	}
	
	
	
	public Album[] getListItemOnScreen(AbsListView view)
	{
		Album[] albums = null;
		if (view != null)
		{
		    firstVisiblePos = view.getFirstVisiblePosition();
			lastVisiblePos = view.getLastVisiblePosition();
			// The list view may report positions past the data, such as the trailing bottom item,
			// so clamp to the last data index.
			if (lastVisiblePos >= getAlbumList().size())
			{
				lastVisiblePos = getAlbumList().size() - 1;
			}
			// Empty data makes lastVisiblePos -1, so this returns null.
			if (firstVisiblePos < 0 || firstVisiblePos > lastVisiblePos)
			{
				return null;
			}
			
			int first = firstVisiblePos;
			int last = lastVisiblePos;
			// Example, scrolling down: previous window 5..10, now 8..13; first is not below 5 and
			// 8 is not past 10, so first becomes 11 and only 11..13 are returned.
			if (onlyLoadDiff)
			{
				// Example, scrolling up: previous 5..10, now 2..7; 2 is below 5 and 7 reaches 5,
				// so last becomes 4 and 2..4 are returned.
				if (first < mFirstVisiblePos)
				{
					first = firstVisiblePos;
					if (last < mFirstVisiblePos)
					{
						last = lastVisiblePos;
					}
					else
					{
						last = mFirstVisiblePos - 1;
					}
				}
				else
				{
					if (firstVisiblePos > mLastVisiblePos)
					{
						first = firstVisiblePos;
					}
					else
					{
						first = mLastVisiblePos + 1;
					}
					last = lastVisiblePos;
				}
			}
			// The full current window is remembered even when only part of it is returned, so the
			// next diff compares against what is on screen.
			mFirstVisiblePos = firstVisiblePos;
			mLastVisiblePos = lastVisiblePos;
			if (last > getAlbumList().size() - 1)
			{
				last = getAlbumList().size() - 1;
			}
			// When the new window lies inside the old one, last falls below first and null is
			// returned.
			if (last >= first)
			{
				albums = new Album[last - first + 1];
				for (int index = 0; index < albums.length; index++)
				{
					albums[index] = getAlbumList().get(first + index);
				}
			}
		} 
		return albums;
	}
	
	public ArrayList<Album> getAlbumList()
	{
		// The cast holds only while the adapter's list is an ArrayList, as the constructor and
		// setAdapterDataList give it.
		return (ArrayList<Album>) mAlbumAdapter.mAlbumList;
	}
   
	public View getGridView()
	{
		if (mAlbumAdapter != null)
		{
	        // Inflates a new layout on each call, so every call returns a separate view tree bound
	        // to the same adapter.
	        gridviewLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.gridview_layout, null);
			// The loading and description views start hidden; the list shows straight away.
			gridviewLayout.findViewById(R.id.gridview_loading_layout).setVisibility(View.GONE);
			gridviewLayout.findViewById(R.id.gridview_content_desc).setVisibility(View.GONE);
			Button refreshBtn = (Button) gridviewLayout.findViewById(R.id.girdview_refresh_btn);
			refreshBtn.setOnClickListener(mRefreshAlbumClickListener);
	        gridView = (PullToRefreshListView) gridviewLayout.findViewById(R.id.gridview);	
			gridView.setOnRefreshListener(mRefreshAlbumListener);
	        gridView.setShowIndicator(false);
	        // The adapter goes on the inner list from getRefreshableView, not on the
	        // pull-to-refresh wrapper.
	        gridView.getRefreshableView().setAdapter(mAlbumAdapter);
			gridView.setOnScrollListener(mOnScrollListener);
			
			return gridviewLayout;
		}
		else
		{
			
			return null;
		}
	}
	
	
	
	public void notifyGridViewDataChanged(AbsListView gridview)
	{
		mAlbumAdapter.notifyDataSetChanged();
		// Runs after the notify so the visible positions read from gridview match the new data.
		loadListItemOnScreen(gridview);
	}
	
	public void refreshCurScreenBatchUnsub(boolean ifInBatchUnsubMode, AbsListView gridview)
	{
		if (gridview != null)
		{
			int lastVisiblePos;
			int firstVisiblePos = gridview.getFirstVisiblePosition();
			lastVisiblePos = gridview.getLastVisiblePosition();
			// Same clamp as getListItemOnScreen, so get(i) stays inside the data.
			if (lastVisiblePos >= getAlbumList().size())
			{
				lastVisiblePos = getAlbumList().size() - 1;
			}
			for (int i=firstVisiblePos; i<=lastVisiblePos; i++)
			{
				String bguid = getAlbumList().get(i).bguid;
				// Works because getView tags each row's root view with its album bguid; rows not
				// currently attached return null and are skipped.
				View item = gridview.findViewWithTag(bguid);
				if (item != null)
				{
					RelativeLayout itemRelativeLayout = (RelativeLayout)item.findViewById(R.id.album_relative_discovery_layout);
					if (itemRelativeLayout != null)
					{
						// Shifts row content right by 25 pixels in batch-unsubscribe mode and back
						// to 0 otherwise.
						itemRelativeLayout.setPadding(ifInBatchUnsubMode==true ? 25 : 0, 0, 0, 0);
					}
				}

			}
		}
    }
	
	private void startAlbumPage(Album album) {
			if (album != null) {
			Intent foldIntent = new Intent(mContext, AlbumPageActivity.class);
			// Needed for startActivity when mContext is not an Activity.
			foldIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
			foldIntent.putExtra(ALBUM, album.bguid);
			foldIntent.putExtra("album_name", album.name);
			foldIntent.putExtra("album_image_url", album.image_url);
			foldIntent.putExtra("editor_num", album.editor_num);
			foldIntent.putExtra("clip_num", album.clip_num);
	        foldIntent.putExtra("clip_view_count", album.clip_view_count);
			foldIntent.putExtra("follower_num", album.flollower_num);
			foldIntent.putExtra("follow_relationship", album.follow_relationship);
			// The whole Album object is passed as well as the separate fields, so Album must be
			// storable in an Intent.
			foldIntent.putExtra("album", album);
			mContext.startActivity(foldIntent);
			if (tvNum != null)
			tvNum.setVisibility(View.GONE);

			}
	}
	
	private OnClickListener mSubAlbumClickListener = new OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			// Login state comes from the "logged_in" flag in the bundle from UserInfoClass;
			// without it the user gets the login dialog and no request is sent.
			boolean currentIfLoggedIn = UserInfoClass.getUserLoginInfo(AlbumGridClass2SinglePageDiscovery.this.mContext).getBoolean("logged_in");
			if(!currentIfLoggedIn)
			{
				showUnscribeAlbumAlertDialog();
				return;
			}			
			// Relies on getView having tagged the button with its Album; an untagged button would
			// throw here.
			final Album clickedAlbum = (Album) v.getTag();
			final String albumGuid = clickedAlbum.bguid;
			new Thread(){
				public void run() {
					// Blocking network call, so it runs on its own thread; the response's "ret"
					// must be present or equals throws.
					Bundle retBundle = NetInterface.subscribeAlbum(AlbumGridClass2SinglePageDiscovery.this.mContext, albumGuid);
					// On failure the "data" string from the response is shown to the user as the
					// message.
					final boolean success = (retBundle.getString("ret").equals("SUCCESS")) ? true : false;
					final String successDesc = retBundle.getString("data");
					if(!success)
					{
						isSubscribe=false;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, successDesc, Toast.LENGTH_LONG).show();
							}
						});
					}else
					{
						isSubscribe=true;
						// UI changes must run on the thread behind mHandler, so they are posted
						// rather than made here.
						mHandler.post(new Runnable(){
							
							@Override
							public void run() {
								Toast.makeText(mContext,R.string.book_success, Toast.LENGTH_LONG).show();

								if (isSubscribe) {
									if(v instanceof ImageButton){
										// Marks the album as followed, saves it in the local
										// CollectAlbumCenter store, and swaps the button to the
										// unsubscribe handler so the next tap undoes it.
										clickedAlbum.follow_relationship = "Followed";
										CollectAlbumCenter ac = new CollectAlbumCenter(AlbumGridClass2SinglePageDiscovery.this.mContext);
										ac.insertOneCollectAlbum(clickedAlbum);											
										ImageButton button = (ImageButton) v;
										button.setImageResource(R.drawable.ic_follow_hook);
										button.setOnClickListener(UnsubAlbumClickListener);
									}
								}
							}
						});
					}
				};
			}.start();
			return;
		}
	};
	
	/**
	 * Mirror of mSubAlbumClickListener: same login check and threading, but it calls
	 * unsubscribeAlbum and on success removes the album from the local store.
	 */
	private OnClickListener UnsubAlbumClickListener = new OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			boolean currentIfLoggedIn = UserInfoClass.getUserLoginInfo(AlbumGridClass2SinglePageDiscovery.this.mContext).getBoolean("logged_in");
			if(!currentIfLoggedIn)
			{
				showUnscribeAlbumAlertDialog();
				return;
			}			
			final Album clickedAlbum = (Album) v.getTag();
			final String albumGuid = clickedAlbum.bguid;		
			new Thread(){
				public void run() {
					Bundle retBundle = NetInterface.unsubscribeAlbum(AlbumGridClass2SinglePageDiscovery.this.mContext, albumGuid);
					final boolean success = (retBundle.getString("ret").equals("SUCCESS")) ? true : false;
					final String successDesc = retBundle.getString("data");
					if(!success)
					{
						isSubscribe=true;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, successDesc, Toast.LENGTH_LONG).show();
							}
						});
					}else
					{	
						isSubscribe =false;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
	                               Toast.makeText(mContext,R.string.cancel_ding, Toast.LENGTH_LONG).show();
	                             if (!isSubscribe) {
								if(v instanceof ImageButton){
										// Setting "notFollowed" makes getView show the plus icon
										// and subscribe handler when this row is bound again.
										clickedAlbum.follow_relationship = "notFollowed";
										CollectAlbumCenter ac = new CollectAlbumCenter(AlbumGridClass2SinglePageDiscovery.this.mContext);
										ac.deleteOneCollectAlbum(clickedAlbum.bguid);											
										ImageButton button = (ImageButton) v;
										button.setImageResource(R.drawable.ic_follow_plus);
										button.setOnClickListener(mSubAlbumClickListener);
								}
	                             }
							}
						});
					}
				};
			}.start();
			return;
		}
	};
	
	/**
	 * Shown by both follow handlers when the user is not logged in; both buttons share
	 * onSubscribeButtonClicked.
	 */
	private void showUnscribeAlbumAlertDialog()
	{
		new AlertDialog.Builder(mContext)
		.setMessage(mContext.getResources().getString(R.string.ask_user_to_login))
		.setPositiveButton(mContext.getResources().getString(R.string.sure),
				           onSubscribeButtonClicked)
		.setNegativeButton(mContext.getResources().getString(R.string.cancel),
				           onSubscribeButtonClicked)
		.show();
	}
	
	// listen sure and cancel button
	DialogInterface.OnClickListener onSubscribeButtonClicked = new DialogInterface.OnClickListener()
	{
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			// Cancel only dismisses; confirm opens SettingsNewActivity without dismissing the
			// dialog itself.
			case Dialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case Dialog.BUTTON_POSITIVE:
				Intent settingIntent = new Intent(mContext, SettingsNewActivity.class);
				mContext.startActivity(settingIntent);
				break;
			}
		}
	};
	
	/**
	 * Built during field initialization, while mContext is still null.
	 */
	private GestureDetector mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener());
	
	
	private GestureDetector.OnDoubleTapListener mOnDoubleTapListener = new GestureDetector.OnDoubleTapListener()
	{
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			
			return false;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
		
			return false;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{

			Album album = mDoubleClickedAlbum;
			// Reads mDoubleClickedAlbum and returns false, so the double tap is not consumed.
			Toast.makeText(mContext, "id: " + album.bguid, Toast.LENGTH_LONG).show();
			return false;
		}
	};
	
	public class AlbumAdapter extends BaseAdapter {
		private List<Album> mAlbumList = null;

		public AlbumAdapter(Context context, ArrayList<Album> albumList) {
			// The adapter has no mContext of its own, so this writes the outer class's mContext.
			mContext = context;
			mAlbumList = albumList;
		}

		@Override
		public int getCount() {
			int adapterItemCount = 0;
			// Example: SUBSCRIBE_ALBUM with mAlbumBottom true and 12 albums gives 13; any other
			// page type gives 12. A null list gives 0.
			if (mAlbumList != null) {
				// only the subscribed album page shows an extra bottom item
				if (mAlbumPageType == SUBSCRIBE_ALBUM)
                    adapterItemCount += (mAlbumBottom) ? 1 : 0;
				adapterItemCount += mAlbumList.size();
			}
			return adapterItemCount;
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId carry no data; rows read albums from mAlbumList by position.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View contentView, ViewGroup arg2) {

			int listItemCount = mAlbumList.size();
			View albumItemView = null;
			// Reuses a recycled row when given one, so every field set below must be reset for
			// each position.
			if (contentView == null) {

				albumItemView = LayoutInflater.from(mContext).inflate(R.layout.album_frame_discovery,
						null);
			} else {
				albumItemView = contentView;
			}
			
			// Positions past the data are the extra bottom item and get no album tags.
			if (pos <= listItemCount - 1) {
				String albumBguid = mAlbumList.get(pos).bguid;
				albumItemView.setTag(albumBguid);
			}
			
			subcribeBtn = (ImageButton) albumItemView.findViewById(R.id.subcribebtn);
			// Set first, then replaced below for the discover and user-created pages according to
			// follow_relationship; other page types keep the subscribe handler.
			subcribeBtn.setOnClickListener(mSubAlbumClickListener);
			if (pos <= listItemCount - 1) {
				subcribeBtn.setTag(mAlbumList.get(pos));
			}

			if (pos <= listItemCount - 1) {
				if (mAlbumPageType == DISCOVER_ALBUM || mAlbumPageType == USER_CREATED_ALBUM) {
					// follow_relationship must be non-null here, or equals throws.
					if (mAlbumList.get(pos).follow_relationship.equals("Followed")) {
						subcribeBtn.setOnClickListener(UnsubAlbumClickListener);
						subcribeBtn.setImageResource(R.drawable.ic_follow_hook);
					} else {
						subcribeBtn.setOnClickListener(mSubAlbumClickListener);
						subcribeBtn.setImageResource(R.drawable.ic_follow_plus);
					}
				}
			}
			gridviewFrameLayout = (RelativeLayout) albumItemView.findViewById(R.id.album_relative_discovery_layout);
			gridviewFrameLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			int childCount = gridviewFrameLayout.getChildCount();
			ImageView itemView = (ImageView) albumItemView.findViewById(R.id.album_image);
			// Puts the placeholder back on every bind so a recycled row does not show another
			// album's cover until the async loader replaces it.
			itemView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.standby_image));
			frameLayout = (RelativeLayout) albumItemView.findViewById(R.id.album_relative_discovery_layout);
										
			TextView tv_name = (TextView) albumItemView.findViewById(R.id.title_tv);
			
			TextView sub_tv = (TextView) albumItemView.findViewById(R.id.sub_tv);
          	
			if (pos <= listItemCount - 1) {
				tv_name.setText(mAlbumList.get(pos).name);
                    tv_name.getPaint().setFakeBoldText(true);
				tv_name.setVisibility(View.VISIBLE);
				tv_name.setTag(mAlbumList.get(pos));
				tv_name.setOnClickListener(mOpenAlbumClickListener);
				
				// flollower_num must be an integer string; parseInt throws otherwise.
				if (Integer.parseInt(mAlbumList.get(pos).flollower_num) > 10000) {

					// Example: "25678" gives 2.5678; the ".#" format rounds to "2.6", which is
					// parsed back to 2.6 and shown followed by the R.string.wan text.
					double followersInWan = Double.parseDouble(mAlbumList.get(pos).flollower_num) / 10000;
					DecimalFormat decimalFormat = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));
					double roundedWan = Double.parseDouble(decimalFormat.format(followersInWan));

					sub_tv.setText(String.valueOf(roundedWan) + mContext.getResources().getString(R.string.wan));
				} else {
					// Counts of 10000 or less are shown unchanged.
					sub_tv.setText(mAlbumList.get(pos).flollower_num);
				}
			} else {
				// The bottom item hides the title, which also undoes a title left visible on a
				// recycled row.
				tv_name.setVisibility(View.GONE);
			}

			if (pos <= listItemCount - 1) {
				// The cover, the row frame and the title share the same Album tag and open
				// listener, so a tap on any of them opens the album page.
				itemView.setTag(mAlbumList.get(pos));
	            itemView.setOnClickListener(mOpenAlbumClickListener);
	            frameLayout.setTag(mAlbumList.get(pos));
	            frameLayout.setOnClickListener(mOpenAlbumClickListener);
			}
		
			if (mSubscribed) {
				if (pos <= listItemCount - 1) {
					// Long-click is added only to data rows and only when mSubscribed is set; it
					// is not removed from recycled rows otherwise.
					itemView.setOnLongClickListener(mOnLongClickListener);

				} else {
					albumItemView.findViewById(R.id.album_relative_discovery_layout).setPadding(0, 0, 0, 0);

				}

			}

			return albumItemView;
		}
	}
}
