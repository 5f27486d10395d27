/*
 * Manages one discovery tab's album list. It builds the tab header, restores the category's albums
 * from the local database, wraps them in a pull-to-refresh grid and pages more albums from the
 * server. Every load goes through loadMoreAlbum, which builds a request URL and starts a
 * FetchAlbumThread with one of three listeners (initial, refresh, more). Each listener clears
 * mLoadThreadRunning and then calls onDataLoadingFinished or onDataLoadingError, which merge the
 * batch into mAlbumList, rewrite the category's database rows and redraw the grid. mAlbumList is
 * null until createGridView (or setmAlbumList) sets it, so that must happen before any load. For
 * the subscribed-channel category, unread counts are fetched in the background and written into
 * the albums.
 */
package com.zalrabex.discover;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.business.DiscoverAlbumCenter;
import com.zalrabex.external.PullToRefreshBase;
import com.zalrabex.external.PullToRefreshListView;
import com.zalrabex.home.BootActivity;
import com.zalrabex.models.Album;
import com.zalrabex.models.AlbumList;
import com.zalrabex.models.Category;
import com.zalrabex.net.FetchAlbumThread;
import com.zalrabex.net.NetInterface;
import com.zalrabex.util.AsyncListItemLoader;
import com.zalrabex.util.FileUtilClass;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑列表Ops，套件ListView，包含loading等
 */
public class AlbumGridOpsClassSinglePageDiscovery
{
    /**
     * Indexed directly by mAlbumType in getFetchCateAlumUrl. The empty entry at index 0 lets
     * DISCOVER_ALBUM (1), SUBSCRIBE_ALBUM (2) and USER_CREATED_ALBUM (3) map straight to their
     * message types, so mAlbumType must be one of those three before a URL is built.
     */
    public static final String[] FETCH_ALBUM_MSGTYPE = new String[] {"",
            "GetBoardHome", "GetFollowingBoardList", "GetCreatedBoardList"};

    public static final String CHANNEL_LIST_FINE_NAME = "channel_list";
    public static final String CHANNEL_ALBUM_LIST_FILE_NAME = "channel_album_list_";
    /**
     * Compared as the string "-100" against mTabTag in createGridView, which selects the
     * subscribed-channel path that also fetches unread counts.
     */
    public static final  int FAKE_CATEGORY_ID = -100;        //我订阅的频道fake id

    /**
     * These values index FETCH_ALBUM_MSGTYPE and choose which query parameters getFetchCateAlumUrl
     * appends.
     */
    public static final int DISCOVER_ALBUM = 1;              //首页,非用户频道
    public static final int SUBSCRIBE_ALBUM = 2;             //订阅专辑，小组
    public static final int USER_CREATED_ALBUM = 3;                 //用户创建的专辑

    public static final int START_ALBUM_PAGE_REQUEST_CODE = 16;

    /**
     * Base request for per-album unread counts; createGridView appends a URL-encoded BoardList
     * JSON array of album guids to it.
     */
    private static final String GET_ALBUMNUM = "http://www.discover.example/VFanRequest.ashx?MsgType=GetNewBoardClips";

    private static final String LOG_TAG = "AlbumGridOpsClassSinglePageDiscovery";
    private Context mContext = null;
    private Handler mHandler = null;
    public String mTabTag = null;
    private Category mCategory = null;
    private FetchAlbumThread.onFetchAlbumListener mSetCateAlbumInterface = null;
    private AlbumGridClass2SinglePageDiscovery mAlbumGridClass = null;
    public LinearLayout  mGridViewLayout = null;
    /**
     * The same list reference is handed to the grid class in createInnerGrid, so in-place clear
     * and add calls here change what the grid draws after notifyGridViewDataChanged.
     */
    private ArrayList<Album> mAlbumList = null;
    private String mContinue = "";
    /**
     * Passed to every grid built by createInnerGrid, so image cache entries survive a grid being
     * removed and rebuilt.
     */
    private HashMap<String, Integer> mImageCacheMap = new HashMap<String,Integer>();
    /**
     * When false, loaded batches are still merged into mAlbumList, but no description, toast,
     * bottom mode or redraw is applied.
     */
    public boolean mRenderOnLoadingFinish = true;      //开启线程返回时候如果找不到表格不执行渲染逻辑，防止空间回收bug
    /**
     * Set before a FetchAlbumThread starts and cleared first thing in each listener callback;
     * while set, loadMoreAlbum ignores new requests, so only one fetch runs at a time.
     */
    public boolean mLoadThreadRunning = false;        //数据装载线程运行标示
    private boolean mSubscribed = false;              //是否为订阅专辑
    private int mAlbumType = -1;                       //专辑类型，待发现的，我订阅的，我创建的
    private String mUserGuid = "";                    //用户guid
    private boolean mAddCookie = false;                    //请求是否带cookie

    //常量
    public static final int INIT_LOAD = 0;
    public static final int MORE_LOAD = 1;           //加载下一页
    public static final int REFRESH_LOAD = 2;        //更新
    public  static final int SHOW_UNSUB_FINISH_BTN_MSG = 1;    //显示批量取消“完成”按钮

    /**
     * Copied once, when this class is initialised, from BootActivity's static field; later changes
     * there are not seen here.
     */
    static int discov_tab_h = BootActivity.discov_tab_h;
    public static int [] mCateDisplayOrder = {7,6,8,1,9,3,10,4,0};//最开始需要展示的频道的displayOrder



    private String albumID = "";

    /**
     * Holds the last unread-count URL built by createGridView.
     */
    public static String get_album="";

    /**
     * Set only by a pull-up, and read and cleared in onDataLoadingFinished to decide on the "no
     * more albums" toast.
     */
    private boolean refresh=false;

    /**
     * Size of the most recent initial batch, recorded in the initial-load listener; a pull-up
     * batch smaller than this counts as the last page.
     */
    private int albumlenth;
    /**
     * Only stores collaborators and flags; no views are built here. createTabView and
     * createGridView do that later. mSubscribed is derived from the album type, so only
     * SUBSCRIBE_ALBUM grids get the subscribed behaviour.
     */
    public AlbumGridOpsClassSinglePageDiscovery(Context context, Handler handler, String tabTag,
                                 Category cate, FetchAlbumThread.onFetchAlbumListener onSetCateAlbum,
                                 View.OnClickListener openAlbumClickListener,int albumType,String userGuid,boolean addCookie)
    {
        mContext = context;
        mHandler = handler;
        mTabTag = tabTag;
        mCategory = cate;
        mSetCateAlbumInterface = onSetCateAlbum;
        mOpenAlbumClickListener = openAlbumClickListener;
        mRenderOnLoadingFinish = true;
        mLoadThreadRunning = false;
        mAlbumType = albumType;
        mAddCookie = addCookie;


        if (mAlbumType == SUBSCRIBE_ALBUM)
        {
            mSubscribed = true;
        }
        else
        {
            mSubscribed = false;
        }
        mUserGuid = userGuid;

    }

    public View createTabView()
    {
        // The tab height is read from shared preferences and falls back to 100 pixels when nothing
        // has been stored.
        SharedPreferences sp = mContext.getSharedPreferences(BootActivity.DISCOVERY_TAB,
                Context.MODE_PRIVATE);

        View tabLayoutView = LayoutInflater.from(mContext).inflate(R.layout.discov_tabhost_tab,null);
        int tabHostHigh = sp.getInt(BootActivity.DISCOVERY_TAB_VALULE
                ,100);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, tabHostHigh);
        lp.setMargins(1,0,1,1);
        tabLayoutView.setLayoutParams(lp);



        // The parsed value is not kept; this call only throws NumberFormatException when mTabTag
        // is not an integer string.
        Integer.parseInt(mTabTag);

        TextView tv = (TextView) tabLayoutView.findViewById(R.id.tab_text);
        tv.setText(mCategory.name);

        return tabLayoutView;
    }

    public ArrayList<Album> getAlbumList()
    {
        return mAlbumList;
    }


    /**
     * Removes the grid's view from the container and drops the grid object, so the next
     * createInnerGrid builds a fresh one; the container, the album list and the image cache are
     * kept.
     */
    public void removeInnerGrid(int create_page_type)
    {
        if (mGridViewLayout != null)
        {
            mGridViewLayout.removeView(mGridViewLayout.findViewById(R.id.gridview_layout));
            mAlbumGridClass = null;
        }
    }

    public static final int NEXT_PAGE = 1;
    public static final int PREV_PAGE = 2;
    public static final int CUR_PAGE = 3;
    /**
     * Builds the grid only when the container exists and no grid is held, so repeated calls are
     * no-ops until removeInnerGrid clears it. It always returns 0.
     */
    public int createInnerGrid(int create_page_type)
    {
        if ((mGridViewLayout != null) && (mAlbumGridClass == null))
        {
            mAlbumGridClass = new AlbumGridClass2SinglePageDiscovery(mContext, mHandler, mAlbumList, mOnScrollListener,
                    mOnImageLoadListener,
                    mAlbumImageOnLongClickListener, mUnsubAlbumClickListener,
                    mOnMoreAlbumClickListener, mRefreshAlbumListenerBoth, mRefreshAlbumClickListener,
                    mOpenAlbumClickListener, mSubscribed, mAlbumType,mImageCacheMap);

            // 订阅专辑不满一页时只允许下拉刷新
            if (mAlbumType == SUBSCRIBE_ALBUM)
            {
                // This call runs before the grid view is added to the container. The later call
                // with threshold 12 decides the final state: with 20 albums this line passes true,
                // but that call passes false, so the mode ends as BOTH.
                setAlbumBottomSetting(mAlbumList.size() > 0 &&  mAlbumList.size() < 25);
            }
            View gridViewLayout = mAlbumGridClass.getGridView();
            mGridViewLayout.addView(gridViewLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            // 订阅专辑不满一页时只允许下拉刷新
            if (mAlbumType == SUBSCRIBE_ALBUM)
            {
                setAlbumBottomSetting(mAlbumList.size() > 0 && mAlbumList.size() < 12);
            }

            //开始读取数据
            if (mAlbumList.size() <=0)
            {
                showGridLoadingLayout(true);
                loadMoreAlbum(INIT_LOAD);
            }
        }
        return  0;
    }

    /**
     * The ContinueId offset is the number of albums already held, or 0 for a refresh, which
     * restarts from the top. For example, 24 albums and MORE_LOAD request ContinueId=24 with
     * MaxCount=12. When a fetch is already running, the request is dropped and any pull animation
     * is ended, so the list does not stay in its refreshing state.
     */
    private void loadMoreAlbum(int interface_type)
    {
        int continueID;

        int max_load_num = 12;

        if(interface_type == REFRESH_LOAD)
            continueID = 0;
        else
            continueID = getAlbumList().size();

        String moreAlbumUrl = getFetchCateAlumUrl(mTabTag,continueID,max_load_num);



        if (moreAlbumUrl != null)
        {
            if(mLoadThreadRunning)
            {
                PullToRefreshListView gridView = (PullToRefreshListView) mGridViewLayout.findViewById(R.id.gridview);
                if((gridView != null) && gridView.isRefreshing())
                {
                    gridView.onRefreshComplete();
                }
            }
            else
            {
                mLoadThreadRunning = true;

                // Each load type gets its own listener, because they differ in how the result is
                // merged: the initial load renders only into an empty list, a refresh clears the
                // list first and a more load appends.
                if(interface_type == INIT_LOAD)
                {
                    new FetchAlbumThread(mContext, mHandler, moreAlbumUrl, mCategory.id
                            , mInitialLoadAlbumInterface, mAddCookie, "0").start();

                }
                else if(interface_type == REFRESH_LOAD)
                {
                    new FetchAlbumThread(mContext, mHandler, moreAlbumUrl, mCategory.id
                            , mRefreshAlbumGridInterface, mAddCookie, "0").start();
                }
                else if(interface_type == MORE_LOAD)
                {
                    new FetchAlbumThread(mContext, mHandler, moreAlbumUrl, mCategory.id
                            , mMoreAlbumInterface, mAddCookie, "0").start();
                }
            }
        }
    }
    /**
     * Toggles the spinner that fills the grid area during the first load; it does nothing before
     * the container is inflated.
     */
    private void showGridLoadingLayout(boolean display)
    {
        if (mGridViewLayout != null)
        {
            View loadingLayout = (View)mGridViewLayout.findViewById(R.id.gridview_loading_layout);
            if (loadingLayout != null)
            {
                loadingLayout.setVisibility(display ? View.VISIBLE:View.GONE);
            }
        }
    }
    /**
     * Shows a message with its refresh button re-enabled, because mRefreshAlbumClickListener
     * disables the button on each tap; passing false hides the whole block, and desc is then
     * unused.
     */
    private void showGridViewDesc(boolean display, String desc)
    {
        if (mGridViewLayout != null)
        {
            LinearLayout linearLayout = (LinearLayout) mGridViewLayout.
                    findViewById(R.id.gridview_desc_layout);
            if (linearLayout != null)
            {
                if(display)
                {
                    linearLayout.setVisibility(View.VISIBLE);
                    TextView tv = (TextView) linearLayout.
                            findViewById(R.id.gridview_content_desc);
                    tv.setText(desc);
                    tv.setVisibility(View.VISIBLE);
                    Button btn = (Button) linearLayout.
                            findViewById(R.id.girdview_refresh_btn);
                    btn.setEnabled(true);
                    btn.setVisibility(View.VISIBLE);
                }
                else
                {
                    linearLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds the tab's content from the database copy of the category. It replaces mAlbumList
     * with the stored albums, or with an empty list when none are stored, then makes sure the
     * container and grid exist. For the subscribed-channel category with stored albums, it also
     * starts a background request for unread counts.
     */
    public View createGridView()
    {
        if (mAlbumGridClass != null)
        {
            // Dropping the grid reference lets createInnerGrid build a new grid over the list
            // loaded next.
            mAlbumGridClass = null;
        }
        ArrayList<Album> cateAlbumList = getCategoryAlbumListFromFile(mTabTag);
        if(cateAlbumList == null)
        {
            cateAlbumList = new ArrayList<Album>();
        }
        setmAlbumList(cateAlbumList);


        if(mTabTag .equals(FAKE_CATEGORY_ID+""))
        {
            if(cateAlbumList!=null&&cateAlbumList.size()>0)
            {
                // Builds a JSON array of the albums' guids; two albums with guids a and b give
                // ["a","b"], which is then URL-encoded into the BoardList parameter.
                String sub_guid = "[";
                for(int i = 0;i<cateAlbumList.size();i++)
                {
                    if(i!=cateAlbumList.size()-1)
                    {
                        sub_guid += "\"" + cateAlbumList.get(i).bguid + "\"" + ",";
                    }
                    else
                    {
                        sub_guid += "\"" + cateAlbumList.get(i).bguid + "\"" ;
                    }
                }
                sub_guid += "]";
                String url = GET_ALBUMNUM;
                // The one-argument URLEncoder.encode uses the platform default charset.
                url+= "&BoardList="+ URLEncoder.encode(sub_guid);

                get_album=url;
                // AsyncTask.execute throws RejectedExecutionException when its executor cannot
                // accept the task; the exception is swallowed, so the counts are simply not
                // updated this time.
                try
                {
                    new LoadAlbumNumTask().execute(url);
                } catch (RejectedExecutionException ex) {
                }
            }
            else
            {

                // An empty subscribed channel builds its grid here; the creation below then does
                // nothing, because createInnerGrid skips when a grid is already held.
                if (mGridViewLayout == null)
                {
                    mGridViewLayout = (LinearLayout) LayoutInflater.from(mContext).inflate
                            (R.layout.linearlayout, null);
                }
                int create_page_type = 1;
                createInnerGrid(create_page_type);
            }
        }


        if (mGridViewLayout == null)
        {
            mGridViewLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout
                    .linearlayout, null);
        }
        int create_page_type = 1;
        createInnerGrid(create_page_type);

        return mGridViewLayout;

    }


    /**
     * Called by the load listeners on the thread that runs them. It merges the batch, decides
     * between a message and a redraw, and for subscribed albums switches the pull mode depending
     * on whether this batch filled a page. A null batch only hides the spinner.
     */
    public void onDataLoadingFinished(AlbumList albumArray)
    {
        showGridLoadingLayout(false);
        if(albumArray != null)
        {
            addAlbum(albumArray,albumArray.continued);

            // refresh is set only by a pull-up. If the new batch is smaller than the initial
            // batch, the "no more albums" toast is shown. The flag is cleared after each result.
            if(refresh)
            {
                refresh = false;
                // For example, with albumlenth 12, a pull-up returning 5 albums shows the toast,
                // while one returning 0 does not toast here; that case is handled by the
                // empty-batch branch below for non-subscribed tabs.
                if(albumArray.size() > 0 && albumArray.size() < albumlenth)
                {
                    Toast.makeText(mContext, R.string.no_more_album, Toast.LENGTH_LONG).show();
                }
            }



            if(mRenderOnLoadingFinish)
            {
                if(mAlbumType != SUBSCRIBE_ALBUM)
                {
                    // An empty batch on an empty list shows the description with its refresh
                    // button; an empty batch on a filled list means the end was reached and only a
                    // toast is shown.
                    if(albumArray.size() == 0)
                    {
                        if(getAlbumList().size()<=0)
                            showGridViewDesc(true,mContext.getString(R.string.no_please_refresh));
                        else
                            Toast.makeText(mContext, R.string.no_more_album, Toast.LENGTH_LONG)
                                    .show();
                    }
                }
                // 订阅专辑不满一页时只允许下拉刷新
                else if (albumArray.size() < 12)
                {
                    setAlbumBottomSetting(true);
                }
                else
                {
                    setAlbumBottomSetting(false);
                }
                // This also rewrites the category's database rows from mAlbumList before
                // redrawing.
                notifyGridViewDataChanged();
            }
        }
    }
    // 设置是否已到列表底部，到底部时只允许下拉刷新
    private void setAlbumBottomSetting(boolean isBottom)
    {
        // Nothing changes while no grid exists. Otherwise the grid's bottom flag is set and the
        // list is switched between pull-down-only and both directions.
        if (mAlbumGridClass != null)
        {
            mAlbumGridClass.setAlbumBottom(isBottom);
            PullToRefreshListView gridView = (PullToRefreshListView) mGridViewLayout
                    .findViewById(R.id.gridview);
            if (gridView != null)
            {
                if (isBottom)
                {
                    gridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                }
                else
                {
                    gridView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        }
    }
    /**
     * An empty list shows the error description in place of the grid, unless a subscribed grid's
     * adapter still shows items, in which case only a toast is shown; a filled list keeps its
     * content and gets a toast.
     */
    public void onDataLoadingError()
    {
        showGridLoadingLayout(false);

        if(mRenderOnLoadingFinish)
        {
            if(getAlbumList().size()<=0)
            {
                // 订阅专辑表格中已有内容时只提示，不显示错误描述
                if(mAlbumType == SUBSCRIBE_ALBUM && mAlbumGridClass != null
                        && mAlbumGridClass.getAdapter() != null &&
                        mAlbumGridClass.getAdapter().getCount() > 0)
                {
                    Toast.makeText(mContext, mContext.getString(R.string.load_error_check),
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    showGridViewDesc(true, mContext.getString(R.string.load_error_check));
                }
            }
            else
            {
                Toast.makeText(mContext, mContext.getString(R.string.load_error_check),
                        Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Unwraps the pull-to-refresh wrapper to the inner list view that holds the rows; returns null
     * before the container exists or when the wrapper is not in it.
     */
    public AbsListView getInnerGridView()
    {
        AbsListView view = null;
        if (mGridViewLayout != null)
        {
            PullToRefreshListView gridView = (PullToRefreshListView) mGridViewLayout
                    .findViewById(R.id.gridview);
            if (gridView != null)
            {
                view = gridView.getRefreshableView();
            }
        }
        return view;
    }

    /**
     * Appends a batch, stamping each album with this tab's id and skipping null entries. An empty
     * list takes the whole batch. Otherwise the batch is dropped when its first album's guid is
     * already held; for example, with A, B, C held, a batch B, D, E is discarded in full, so D and
     * E are not added either. mContinue is updated even when the batch is dropped. A null batch or
     * a null list does nothing.
     */
    public void addAlbum(AlbumList albumArray,String continued)
    {
        if((albumArray != null) && (mAlbumList != null))
        {
            mContinue = continued;

            //如果当前列表为空,直接放入
            if(mAlbumList.size() == 0)
            {
                for(int i=0;i<albumArray.size();i++)
                {
                    if(albumArray.get(i) != null)
                    {
                        Album album = albumArray.get(i);
                        album.categoryID =mTabTag;
                        mAlbumList.add(album);
                    }
                }

            }
            //如果接收列表为空，不做处理
            else if(albumArray.size() == 0)
            {
            }
            //判定是否包含
            else
            {
                String firstAlbumGuid = albumArray.get(0).bguid;
                for (int i = 0; i < mAlbumList.size(); i++)
                {
                    if (mAlbumList.get(i).bguid.equals(firstAlbumGuid))
                    {
                        return;
                    }
                }
                for (int i = 0; i < albumArray.size(); i++)
                {
                    if (albumArray.get(i) != null)
                    {
                        Album album = albumArray.get(i);
                        album.categoryID =mTabTag;
                        mAlbumList.add(album);
                    }
                }
            }
        }
    }

    /**
     * Uses List.remove(Object), which removes the first element equal to the album by equals.
     */
    public void delAlbum(Album album)
    {
        if ((album != null) && (mAlbumList != null))
        {
            mAlbumList.remove(album);
        }
    }

    /**
     * When no grid exists, nothing happens, and the database is not touched either. Otherwise the
     * category's rows are replaced with the current list, and the grid is then redrawn against the
     * inner list view.
     */
    public void notifyGridViewDataChanged()
    {
        if (mAlbumGridClass != null)
        {
            if(mAlbumList !=null)
            {
                // The category's database rows are replaced with the current list before the grid
                // is redrawn. An empty list only clears the cached rows.
                DiscoverAlbumCenter discoverAlbumCenter = new DiscoverAlbumCenter(mContext);
                discoverAlbumCenter.deleteDiscoverCategory(mTabTag);
                if(mAlbumList.size()>0)
                {
                    discoverAlbumCenter.insertCollectAlbum(mAlbumList);
                }
            }
            mAlbumGridClass.notifyGridViewDataChanged(getInnerGridView());
        }
    }

    /**
     * Reads the stored albums for mTabTag from the database through DiscoverAlbumCenter; the
     * channelID argument is not used.
     */
    private ArrayList<Album> getCategoryAlbumListFromFile(String channelID)
    {
        DiscoverAlbumCenter discoverCenter = new DiscoverAlbumCenter(mContext);
        return discoverCenter.getDiscoverAlbumListFromDB(mTabTag);
    }

    /**
     * For example, a DISCOVER_ALBUM tab with category "7", continueId 24 and maxCount 12 gives
     * MsgType=GetBoardHome&ChannelId=7&MaxCount=12&ContinueId=24&Source=2; subscribed and
     * user-created types send UserGuid instead of ChannelId. Values are appended without URL
     * encoding.
     */
    public String getFetchCateAlumUrl(String categoryId, int continueId, int maxCount)
    {
        StringBuffer urlSb = new StringBuffer("http://www.discover.example/VFanRequest.ashx");
        String msgType = FETCH_ALBUM_MSGTYPE[mAlbumType];
        urlSb.append("?MsgType=" + msgType);
        if (mAlbumType == SUBSCRIBE_ALBUM || mAlbumType == USER_CREATED_ALBUM)
        {
            urlSb.append("&UserGuid=" + mUserGuid);
        }
        if (mAlbumType == DISCOVER_ALBUM)
        {
            urlSb.append("&ChannelId=" + categoryId);
        }
        urlSb.append("&MaxCount=" + maxCount);
        urlSb.append("&ContinueId=" + continueId);
        urlSb.append("&Source=2");

        return urlSb.toString();
    }
    /**
     * 存储专辑信息文件
     */
    public static void storeAlbumList2File(Context context,ArrayList<Album> albumList,String channelId)
    {
        // Serialises the list to JSON and writes it to an internal file named from the prefix, the
        // channel id and ".txt"; a null list writes nothing.
        if (albumList != null)
        {
            String josnStr= FileUtilClass.AlbumArrayList2Json(albumList);
            String filename = CHANNEL_ALBUM_LIST_FILE_NAME+ channelId +".txt";

            FileUtilClass.writeFileInternal(context, filename, josnStr);
        }
    }

    //取得专辑表格
    public AlbumGridClass2SinglePageDiscovery getmAlbumGridClass()
    {
        return mAlbumGridClass;
    }

    public void setmAlbumGridClass(AlbumGridClass2SinglePageDiscovery mAlbumGridClass)
    {
        this.mAlbumGridClass = mAlbumGridClass;
    }

    public void setmAlbumList(ArrayList<Album> mAlbumList)
    {
        // Only swaps the reference. createGridView clears the grid before calling this, so the
        // grid built next is given the new list.
        this.mAlbumList = mAlbumList;
    }


    //初始化加载回调
    private FetchAlbumThread.onFetchAlbumListener mInitialLoadAlbumInterface = new FetchAlbumThread
            .onFetchAlbumListener()
    {
        @Override
        public void onReady(AlbumList albumArray,int categoryId)
        {
            // The flag is cleared before anything else, so a new load can start even when this
            // result is ignored.
            mLoadThreadRunning = false;
            if (albumArray != null)
            {
                // The batch size is recorded before the empty-list check, so it becomes the
                // reference size for pull-up batches even when the batch itself is not rendered.
                albumlenth = albumArray.size();
                // The batch is rendered only into an empty list, so it is not merged when a
                // refresh or more load has already filled the list.
                if (mAlbumList.size() <= 0)
                {
                    onDataLoadingFinished(albumArray);
                }
            }
        }

        @Override
        public void onError(String error,int categoryId)
        {
            mLoadThreadRunning = false;
            if (mGridViewLayout != null)
            {
                // Errors are shown only while there is still nothing to display; a filled list
                // keeps its content silently.
                if (mAlbumList.size() <= 0)
                {
                    onDataLoadingError();
                }
            }
        }
    };
    //刷新加载回调
    private FetchAlbumThread.onFetchAlbumListener mRefreshAlbumGridInterface = new FetchAlbumThread
            .onFetchAlbumListener()
    {
        @Override
        public void onReady(AlbumList albumArray,int categoryId)
        {
            mLoadThreadRunning = false;
            if (mGridViewLayout != null)
            {
                PullToRefreshListView gridView = (PullToRefreshListView) mGridViewLayout
                        .findViewById(R.id.gridview);
                if(gridView != null)
                {
                    // Results are applied only while the list is still in its refreshing state;
                    // once the pull has ended, the batch is dropped.
                    if(gridView.isRefreshing())
                    {
                        gridView.onRefreshComplete();

                        // A refresh empties the list (the one the grid shows) before the result is
                        // added, so the refreshed page replaces the old albums instead of being
                        // appended to them.
                        mAlbumList.clear();
                        onDataLoadingFinished(albumArray);
                    }
                }
            }
        }

        @Override
        public void onError(String error,int categoryId)
        {
            mLoadThreadRunning = false;
            if (mGridViewLayout != null)
            {
                PullToRefreshListView gridView = (PullToRefreshListView) mGridViewLayout
                        .findViewById(R.id.gridview);
                if(gridView != null)
                {
                    if(gridView.isRefreshing())
                    {
                        gridView.onRefreshComplete();
                        onDataLoadingError();
                    }
                }
            }
        }
    };

    //加载更多回调
    private FetchAlbumThread.onFetchAlbumListener mMoreAlbumInterface = new FetchAlbumThread
            .onFetchAlbumListener()
    {
        @Override
        public void onReady(AlbumList albumArray,int categoryId)
        {
            mLoadThreadRunning = false;
            if (mGridViewLayout != null)
            {
                PullToRefreshListView gridView = (PullToRefreshListView) mGridViewLayout
                        .findViewById(R.id.gridview);
                if(gridView != null)
                {
                    // Appends through onDataLoadingFinished and addAlbum, so a batch starting with
                    // an album already held is discarded.
                    if(gridView.isRefreshing())
                    {
                        gridView.onRefreshComplete();
                        onDataLoadingFinished(albumArray);
                    }
                }
            }
        }

        @Override
        public void onError(String error,int categoryId)
        {
            mLoadThreadRunning = false;
            if (mGridViewLayout != null)
            {
                PullToRefreshListView gridView = (PullToRefreshListView) mGridViewLayout
                        .findViewById(R.id.gridview);
                if(gridView != null)
                {
                    if(gridView.isRefreshing())
                    {
                        gridView.onRefreshComplete();
                        onDataLoadingError();
                    }
                }
            }
        }
    };

    //点击加载更多专辑
    private View.OnClickListener mOnMoreAlbumClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The button is disabled so repeated taps cannot start more loads, and its progress
            // bar is made visible while the next page loads.
            v.setEnabled(false);
            View progressBar = (View)v.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            TextView progress_tv = (TextView)(v.findViewById(R.id.progress_tv));
            progress_tv.setText("\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u947a\u509c\u300b\u93b7\u70fd\u6553\u93c2\u3086\u5af9...");
            loadMoreAlbum(MORE_LOAD);
        }
    };

    private PullToRefreshBase.OnRefreshListener mRefreshAlbumListener
            = new PullToRefreshBase.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            PullToRefreshListView gridView = (PullToRefreshListView) mGridViewLayout
                    .findViewById(R.id.gridview);
            if (gridView != null)
            {
                String label = DateUtils.
                        formatDateTime( mContext,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME|
                                        DateUtils.FORMAT_SHOW_DATE|
                                        DateUtils.FORMAT_ABBREV_ALL);
                gridView.setLastUpdatedLabel(mContext.getString(R.string.update_by) + label);
            }
            // Runs a REFRESH_LOAD, which restarts from offset 0 and replaces the list on success.
            loadMoreAlbum(REFRESH_LOAD);
        }
    };

    /**
     * The listener handed to the grid. Pulling down reloads the first page and replaces the list;
     * pulling up requests the next page and sets refresh, so a short batch produces the "no more
     * albums" toast.
     */
    private PullToRefreshBase.OnRefreshListener2 mRefreshAlbumListenerBoth
            = new PullToRefreshBase.OnRefreshListener2()
    {
        @Override
        public void onPullDownToRefresh()
        {
            PullToRefreshListView gridView = (PullToRefreshListView) mGridViewLayout
                    .findViewById(R.id.gridview);
            if (gridView != null)
            {
                String label = DateUtils.
                        formatDateTime( mContext,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME|
                                        DateUtils.FORMAT_SHOW_DATE|
                                        DateUtils.FORMAT_ABBREV_ALL);
                // The label is padded with leading spaces before the date text.
                gridView.setLastUpdatedLabel( "     "+mContext.getString(R.string.update_by) + label);
            }
            loadMoreAlbum(REFRESH_LOAD);
        }
        @Override
        public void onPullUpToRefresh()
        {
            PullToRefreshListView gridView = (PullToRefreshListView) mGridViewLayout
                    .findViewById(R.id.gridview);
            if(gridView != null)
            {
                String label = DateUtils.
                        formatDateTime( mContext,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME|
                                        DateUtils.FORMAT_SHOW_DATE|
                                        DateUtils.FORMAT_ABBREV_ALL);
                gridView.setLastUpdatedLabel( "     "+mContext.getString(R.string.update_by) + label);

                // Set only when the wrapper view is found; when it is missing, no load starts
                // either.
                refresh = true;
                loadMoreAlbum(MORE_LOAD);
            }
        }
    };

    private View.OnClickListener mRefreshAlbumClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Disabled until showGridViewDesc re-enables it. The tap hides the message, shows the
            // spinner and runs an initial load, whose result renders only while the list is still
            // empty.
            v.setEnabled(false);
            showGridViewDesc(false,null);
            showGridLoadingLayout(true);
            loadMoreAlbum(INIT_LOAD);
        }
    };

    //异步加载
    public AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
    {
        // When scrolling stops, images are loaded only for rows now on screen, which avoids
        // fetching images for rows passed during a fling.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            switch (scrollState)
            {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    mAlbumGridClass.loadListItemOnScreen(view);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount)
        {
            AlbumGridClass2SinglePageDiscovery albumGridClass = mAlbumGridClass;
            if (albumGridClass != null)
            {
                // No idle state follows the first layout, so the first onScroll with visible rows
                // loads that screen's images once; the grid's flag stops this from repeating.
                if ((!albumGridClass.mGridViewloaded) && visibleItemCount > 0)
                {
                    albumGridClass.mGridViewloaded = true;
                    albumGridClass.loadListItemOnScreen(getInnerGridView());

                }
            }
        }
    };
    /**
     * Rows are tagged with their image URI. When a row has scrolled away or been reused,
     * findViewWithTag returns null and the result is ignored.
     */
    public AsyncListItemLoader.OnImageLoadListener mOnImageLoadListener
            = new AsyncListItemLoader.OnImageLoadListener()
    {
        @Override
        public void onImageLoad(String uri, Drawable drawable)
        {
            AbsListView gridView = getInnerGridView();
            if (gridView != null)
            {
                View view = gridView.findViewWithTag(uri);
                if (view != null)
                {
                    ImageView imageView = (ImageView) view.findViewById(R.id.album_image);
                    imageView.setImageDrawable(drawable);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onError(String uri)
        {
            // On a failed image, the row's progress bar is hidden and an error text is shown in
            // its place.
            AbsListView gridView = getInnerGridView();
            if (gridView != null)
            {
                View view = gridView.findViewWithTag(uri);
                if (view != null)
                {
                    View progressBar = view.findViewById(R.id.progressBar);
                    if (progressBar != null)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                    TextView progressText = (TextView)(view.findViewById(R.id.progress_tv));
                    if (progressText != null)
                    {
                        progressText.setText(mContext.getString(R.string.pic_error));
                        progressText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Sends SHOW_UNSUB_FINISH_BTN_MSG to the grid's handler and redraws the visible rows in
     * batch-unsubscribe mode; returning true consumes the long press, so no click follows.
     */
    private View.OnLongClickListener mAlbumImageOnLongClickListener
            = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            //启动长按
            Message msg = Message.obtain();
            msg.what = SHOW_UNSUB_FINISH_BTN_MSG;
            mAlbumGridClass.mHandler.sendMessage(msg);

            //刷新当前屏幕的可显示内容
            mAlbumGridClass.refreshCurScreenBatchUnsub(true,getInnerGridView());

            return  true;
        }
    };

    private View.OnClickListener mOpenAlbumClickListener = null;

    /**
     * Casts mContext to Activity for the modal dialog, so the context must be an Activity. The
     * album comes from the view's tag. The network call runs on a new thread, and its outcome is
     * posted through mHandler, where the dialog is closed and the item re-enabled.
     */
    private View.OnClickListener mUnsubAlbumClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View clickItem)
        {

            final ProgressDialog loadingDialog = ProgressDialog.show((Activity) mContext, "",
                    mContext.getString(R.string.cancel_wait),
                    true);
            clickItem.setEnabled(false);
            Album clickedAlbum = (Album) clickItem.getTag();
            final String albumGuid = clickedAlbum.bguid;
            Thread unsubAlbumThread = new Thread()
            {
                @Override
                public void run()
                {
                    Bundle bundle = NetInterface.unsubscribeAlbum(mContext,
                            albumGuid);
                    boolean success = false;
                    // Success is only the exact "ret" value "SUCCESS"; anything else shows the
                    // response's "data" text as the error message.
                    if (bundle.getString("ret").equals("SUCCESS"))
                    {
                        success = true;
                    }
                    final String resultMessage = bundle.getString("data");
                    if (!success)
                    {
                        //刷新界面
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                loadingDialog.dismiss();
                                Toast.makeText(mContext,
                                        resultMessage, Toast.LENGTH_LONG).show();
                                clickItem.setEnabled(true);
                            }
                        });
                    }
                    else
                    {
                        //刷新界面
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                loadingDialog.dismiss();
                                Toast.makeText(mContext, R.string.cancel_ding, Toast.LENGTH_LONG)
                                        .show();
                                clickItem.setEnabled(true);
                                // After a successful unsubscribe, the album is removed and
                                // notifyGridViewDataChanged rewrites the category's database rows
                                // without it.
                                delAlbum(clickedAlbum);
                                notifyGridViewDataChanged();
                            }
                        });
                    }
                }
            };
            unsubAlbumThread.start();

        }
    };

    /**
     * Fetches unread-clip counts off the main thread and applies them to mAlbumList in
     * onPostExecute, on the main thread, so the list is never changed from the background thread.
     */
    private class LoadAlbumNumTask extends AsyncTask<String,Void,String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String urlserver = params[0]; // URL to call
            Bundle bundle = NetInterface.HttpRequest(mContext,urlserver,true,null);
            // Returns the response's "data" string, which onPostExecute parses as a JSON array.
            return bundle.getString("data");
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try {
                // Each element carries a guid in Item1 and a count in Item2. Hyphens are removed
                // from the guid before it is compared with bguid, so "ab-cd" matches an album
                // whose bguid is "abcd". Every album with that guid gets the count.
                JSONArray jsonArray = new JSONArray(result);
                for(int i = 0;i<jsonArray.length();i++)
                {
                    JSONObject albumJo = jsonArray.getJSONObject(i);
                    String id = albumJo.getString("Item1");
                    id = id.replaceAll("-","");
                    String num = albumJo.getString("Item2");
                    for(int j = 0;j<mAlbumList.size();j++)
                    {
                        if(mAlbumList.get(j).bguid.equals(id))
                        {
                            mAlbumList.get(j).uncheckclipcount = num;
                        }
                    }
                }
                // This redraws the grid and stores the counts in the database rows.
                notifyGridViewDataChanged();
            }
            catch (JSONException e)
            {
                // A malformed response leaves the counts unchanged and skips the redraw; counts
                // written before the bad element are kept in memory.
                e.printStackTrace();
            }
        }

    }
}
