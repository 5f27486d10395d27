/*
 * Shows the clips of one album in a pull-to-refresh list. It first fills the list from clips
 * cached in the local database. When none are cached, it fetches the first page of 25 from the
 * server on a background thread and caches it. Pull-down runs onRefreshTask, which puts clips
 * newer than the newest one shown at the front. The footer row runs LoadMoreTask, which appends
 * older clips starting at continueId. In parallel, getBoardInfoTask loads the creator name,
 * portrait and follow relationship that drive the header and the subscribe icon, and
 * BooKAlbumAsyncTask and UnBooKAlbumAsyncTask change that relationship on the server and in the
 * local collected-album store. The shared ifSubscribe and mFollowRelationship fields link these
 * tasks, and the relationship goes back to the caller as result code 2 when the user presses back.
 */
package com.zalrabex.pages;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrabex.android.R;
import com.zalrabex.application.BaseBackActivity;
import com.zalrabex.business.ClipCenter;
import com.zalrabex.business.CollectAlbumCenter;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.external.PullToRefreshBase;
import com.zalrabex.external.PullToRefreshListView;
import com.zalrabex.models.Album;
import com.zalrabex.models.BoardInfo;
import com.zalrabex.models.Clip;
import com.zalrabex.net.ConnChangeBcReceiver;
import com.zalrabex.net.NetInterface;
import com.zalrabex.util.ClipAdapter;
import com.zalrabex.util.GuideUtil;
import com.zalrabex.util.Json2ObjectUtil;
import com.zalrabex.util.UserInfoClass;
import com.zalrabex.util.constants.GlobalCache;
import com.zalrabex.view.ProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * 显示归属同一个专辑的所有剪藏
 * 
 */
public class AlbumPageActivity extends BaseBackActivity {

    /**
     * Request code for opening a clip; onActivityResult redraws the list only for this code.
     */
    private static final int REQUEST = 1;
    /**
     * Load-more cursor. It is set from the "ContinueId" of server responses and from the adapter,
     * and LoadMoreTask treats a value ending in "-1" as the end of the album.
     */
    private String continueId = "";
    private ClipAdapter clipAdapter = null;
    /**
     * Only the intent sets it; a successful subscribe builds a minimal one when it is missing so
     * the album can still be stored locally.
     */
    private Album mAlbum;// 依据参数,有可能Album对象为null
    /**
     * Album id sent with every network call and, prefixed with saveTag, the key of the cached
     * clips; it is "default" when the intent has no "ALBUM" extra.
     */
    private String mAlbumBguid = null;
    /**
     * Prefix that keeps this page's cached clips apart by album: for album id "42" the cache key
     * is "clipTag42".
     */
    private String saveTag = "clipTag";
    /** 显示更多剪藏内容的PullToRefreshListView */
    private PullToRefreshListView mPullRefreshListView;
    private ProgressView progress = null;
    /**
     * Chooses the icon and what a tap does: subscribed asks to unsubscribe, otherwise it
     * subscribes. It is written by getBoardInfoTask and both subscription tasks.
     */
    private boolean ifSubscribe = false;// 是否订阅此专辑
    /**
     * Stays "unknown" when board info fails to load; preFinish hands this value back to the
     * caller.
     */
    private String mFollowRelationship = "unknown";// 订阅关系:Followed(已订阅)或者UnFollowed(未订阅)
    private ImageView bookIv = null;// 显示是否已经订阅的ImageView

    public static String mAlbumGuid = null;
    private List<Clip> clipList = null;
    /**
     * Lets only one LoadMoreTask run at a time. It is cleared when a task starts and set again in
     * that task's onPostExecute, or at once if the executor rejects it.
     */
    private boolean mLoadMoreTask = true;// 是否允许执行加载更多任务
    /**
     * Created on the main thread during field setup; the first-load thread posts its UI work
     * through it.
     */
    private Handler mHandler = new Handler();

    /**
     * Shared image loader, used here only for the creator portrait.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    // 创建者头像显示属性
    DisplayImageOptions userImageDisplayOptions;
    /**
     * Set to true after a refresh that succeeds or finds no data, and to false after any failed
     * refresh.
     */
    public static boolean albumNumUpdate = false;

    public static String albumGuid = "default";
    /**
     * From the "showsub" extra, default true; getBoardInfoTask.onPostExecute uses it to show or
     * hide the subscribe icon.
     */
    boolean showsub = true;
    private TextView mEditorTv;// 创建者标签
    private TextView followTv;// 关注者数目显示Tv
    private String creatorName = null;
    private String creatorImageURL = null;
    private String ownerId = null;
    private FrameLayout frameLayout;
    private ImageView portraitIv;
    private ImageView backIv;

    /**
     * setUncheckclipcount resets the unread count only when this equals "SUBSCRIPTION".
     */
    private String subscroption = null;// 是否是订阅的专辑

    /**
     * Set on the worker thread once board info arrives without an error; until then a portrait tap
     * only shows a waiting toast.
     */
    private boolean getUserinfo = false;// 是否得到用户信息

    @Override
    protected void onStop() {
        super.onStop();
    }

    /***
     * 从数据库中获取对应专辑的剪宝
     * 
     * @param clipNum
     * @return
     */
    private List<Clip> getAlbumOfClipFromDB(int clipNum) {
        ClipCenter mClipCenter = new ClipCenter(this.getApplicationContext());
        // saveClipToDB writes under the same saveTag + mAlbumBguid key, so this returns what the
        // last first load cached. A null or empty result sends onCreate to the server path.
        List<Clip> clipList = mClipCenter.getAllClip(saveTag + mAlbumBguid);
        if (clipList != null)
            clipList.size();
        return clipList;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.album_of_clips_layout;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Portrait options: a stub avatar while loading, a fallback image on failure, memory and
        // disk caching, and RGB_565 at 2 bytes per pixel instead of 4.
        userImageDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory().cacheOnDisc()
                .showStubImage(R.drawable.pic_avatar)
                .showImageOnFail(R.drawable.standby_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();// 创建者头像显示属性
        mPullRefreshListView = (PullToRefreshListView) this
                .findViewById(R.id.clip_listview);
        mPullRefreshListView.setShowIndicator(false);// 右侧显示右下拉刷小图标
        followTv = (TextView) findViewById(R.id.collectnum);
        mEditorTv = (TextView) findViewById(R.id.authorname);
        // Starts as the caption alone; getBoardInfoTask appends the creator name once it is known.
        mEditorTv.setText(getResources().getString(R.string.main_editor)
                + " ");

        progress = (ProgressView) findViewById(R.id.circleProgressBar);
        // The spinner stays until the first list is shown or the first load fails or comes back
        // empty.
        progress.showProgress();
        bookIv = (ImageView) findViewById(R.id.book);
        portraitIv = (ImageView) findViewById(R.id.authorportrait);
        portraitIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!getUserinfo) {
                    Toast.makeText(AlbumPageActivity.this, "正在获取用户信息...",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Board info can load and still lack an owner id or portrait URL; the profile
                // screen is opened only when both are present.
                if (TextUtils.isEmpty(ownerId) || TextUtils.isEmpty(creatorImageURL)) {
                    Toast.makeText(AlbumPageActivity.this, "没有用户信息",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes the creator name, portrait URL and owner id as extras.
                Intent intent = new Intent(AlbumPageActivity.this,
                        UserInfoActivity.class);
                intent.putExtra("userInfo_name", creatorName);
                intent.putExtra("userInfo_portrait", creatorImageURL);

                intent.putExtra("userInfo_id", ownerId);
                startActivity(intent);

            }
        });

        frameLayout = (FrameLayout) findViewById(R.id.authorportraitlayout);
        backIv = (ImageView) findViewById(R.id.titleback);
        backIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();// 获取意图
        // With the "ALBUM" extra, the title, follower count, album object, subscription marker and
        // showsub all come from the intent.
        if (intent.hasExtra("ALBUM")) {// 意图中是否带有专辑
            // 获取专辑码
            mAlbumBguid = intent.getStringExtra("ALBUM");
            setActivityTitle(intent.getStringExtra("album_name"));
            if (intent.hasExtra("follower_num")) {
                followTv.setText(intent.getStringExtra("follower_num")
                        + getString(R.string.album_of_clips_subscribe_static_text));
            } else {
                // Without a follower count from the caller, the count is hidden rather than shown
                // empty.
                followTv.setVisibility(View.GONE);
            }
            // 获取专辑对象
            mAlbum = (Album) intent.getSerializableExtra("album");
            subscroption = intent.getStringExtra("SUBSCRIPTION");
            showsub = intent.getBooleanExtra("showsub", true);
            // Hidden until board info arrives; getBoardInfoTask then shows it unless showsub is
            // false.
            bookIv.setVisibility(View.GONE);
        } else {
            mAlbumBguid = "default";
        }
        // Board info loads in parallel with the clips. If the executor rejects the task, the
        // exception is dropped: creator info stays empty, the relationship stays "unknown" and the
        // portrait tap keeps showing the waiting toast.
        try {
            // 获取专辑信息,包括创建者名字,关注者数目等
            new getBoardInfoTask().execute();
        } catch (RejectedExecutionException e) {

        }
        // 设置图书的样式
        if (ifSubscribe) {
            bookIv.setImageResource(R.drawable.ic_top_unfollow);
        } else {
            bookIv.setImageResource(R.drawable.ic_top_follow);
        }
        // Each tap disables the icon first. It is enabled again when the unsubscribe dialog is
        // answered or cancelled, when the user is not logged in, or when a subscription task
        // finishes, so one tap cannot overlap a running request.
        bookIv.setClickable(true);
        bookIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bookIv.setClickable(false);// 使设置为不可点击
                if (ifSubscribe) {// 已经订阅此专辑
                    showUnscribeAlbumAlertDialog();
                } else {// 没有订阅此专辑
                    // Login state comes from the stored user info's "logged_in" flag.
                    boolean currentIfLoggedIn = UserInfoClass.getUserLoginInfo(
                            AlbumPageActivity.this).getBoolean("logged_in");
                    if (!currentIfLoggedIn) {// 如果用户还没有登录
                        Toast.makeText(AlbumPageActivity.this,
                                R.string.not_login_not_use, Toast.LENGTH_SHORT)
                                .show();
                        bookIv.setClickable(true);
                    } else {
                        try {
                            new BooKAlbumAsyncTask().execute();
                        } catch (RejectedExecutionException e) {

                        }

                    }
                }
            }
        });
        // 下拉刷新
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh() {
                // The label is set to the current date and time, abbreviated, just before the
                // request starts.
                mPullRefreshListView.setLastUpdatedLabel(DateUtils
                        .formatDateTime(getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL));
                // Fetches clips newer than the newest one shown.
                new onRefreshTask().execute(true); // 下拉省略改变数据的影响
            }

            @Override
            public void onPullUpToRefresh() {
            }
        });
        // Cached clips are shown at once and then refreshed from the network. With no cache, the
        // first page is fetched from the server.
        clipList = getAlbumOfClipFromDB(25);
        if (clipList != null && clipList.size() != 0) {
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            ListView actualListView = mPullRefreshListView.getRefreshableView();
            clipAdapter = new ClipAdapter(getApplicationContext(), clipList,
                    actualListView, true);
            progress.cancelProgress();
            actualListView.setAdapter(clipAdapter);
            actualListView.setOnItemClickListener(onItemClickListener);
            // The first load-more cursor is taken from the clip the adapter picks by continue id,
            // so LoadMoreTask continues after the cached clips.
            continueId = clipAdapter.getContinueClipUseContinueID()
                    .getContinuedId();
            new onRefreshTask().execute(true); // 从数据库中获取数据后进行网络刷新
        } else {
            // With no cache, the first 25 clips are fetched on a plain thread. The result is
            // handled on the main thread through mHandler, because views may only be touched
            // there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 首次进入此页面的时候,会子啊次从服务器获取数据
                    final Bundle b = NetInterface.getClipsOfAlbum(
                            getApplicationContext(), mAlbumBguid, 25, false);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            String errorMsg = b.getString("ErrorMsg");
                            // The refresh header is reset whatever the outcome.
                            mPullRefreshListView.onRefreshComplete();
                            if (errorMsg != null && errorMsg.length() != 0) {
                                progress.cancelProgress();
                                // Looks the list view up again and hides its indicator, as at
                                // startup.
                                mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.clip_listview);
                                mPullRefreshListView.setShowIndicator(false);
                                Toast.makeText(
                                        getApplicationContext(),
                                        R.string.jianke_net_exception,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // Cursor for the first LoadMoreTask.
                                continueId = b.getString("ContinueId");
                                List<String> clipStrings = b
                                        .getStringArrayList("ClipStrings");
                                if (clipStrings == null
                                        || clipStrings.size() == 0) {
                                    // 显示"没有最新的剪宝"
                                    progress.cancelProgress();
                                    Toast.makeText(AlbumPageActivity.this,
                                            R.string.no_jianke,
                                            Toast.LENGTH_SHORT).show();
                                    mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.clip_listview);
                                    mPullRefreshListView.setShowIndicator(false);
                                } else {
                                    // A non-empty first page marks the album as updated and resets
                                    // its unread count.
                                    albumNumUpdate = true;
                                    setUncheckclipcount();
                                    clipList = Json2ObjectUtil
                                            .getClipFromJson(clipStrings);// 从json数据中获取剪宝列表
                                    GuideUtil.guidPage(AlbumPageActivity.this);
                                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                    ListView actualListView = mPullRefreshListView
                                            .getRefreshableView();
                                    clipAdapter = new ClipAdapter(
                                            getApplicationContext(), clipList,
                                            actualListView, true);
                                    actualListView
                                            .setOnItemClickListener(onItemClickListener);
                                    progress.cancelProgress();
                                    actualListView.setAdapter(clipAdapter);
                                    // Caches this page under saveTag + mAlbumBguid so the next
                                    // visit starts from the database. Only this first-load path
                                    // writes the cache.
                                    saveClipToDB();
                                }
                            }
                        }
                    });

                }
            }).start();
        }
    }

    /***
     * 未读剪宝的数量设置为零
     */
    private void setUncheckclipcount() {
        // Acts only when an album object was passed in and the page was opened with
        // "SUBSCRIPTION".
        if (mAlbum != null) {
            if ("SUBSCRIPTION".equals(subscroption)) {
                ContentValues values = new ContentValues();
                values.put("uncheckclipcount", "0");
                int updateAlbum = 0;
                if (updateAlbum == 0) {
                    JianKeDB jkdb = JianKeDB.getInstance(this);
                }
                CollectAlbumCenter collectAlbumCenter = new CollectAlbumCenter(
                        this);
                // Stores "0" as this album's unread count in the collected-album store.
                collectAlbumCenter.updateAlbum(mAlbum, "0");
            }
        }
    }

    /***
     * 显示取消订阅此专辑的dialog
     */
    private void showUnscribeAlbumAlertDialog() {
        // Both buttons share onSubscribeButtonClicked. Cancelling with back or an outside tap
        // re-enables the icon through the cancel listener.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.cancel_book_album))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {// 点击手机后退按键或dialog之外的区域时使*cancelable为true
                                                             @Override
                                                             public void onCancel(
                                                                     DialogInterface dialog) {
                                                                 bookIv.setClickable(true);// 让图书的图标是可以点击的

                                                             }
                                                         })
                .setPositiveButton(getString(R.string.sure),
                        onSubscribeButtonClicked)
                .setNegativeButton(getString(R.string.cancel),
                        onSubscribeButtonClicked).show();
    }

    /*** 取消订阅对话框的按钮 */
    DialogInterface.OnClickListener onSubscribeButtonClicked = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Either button re-enables the icon; the unsubscribe task disables it again while it
            // runs.
            bookIv.setClickable(true);// 让图书的图标是可以点击的
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                try {
                    // If the executor rejects the task, nothing is sent and the subscription stays
                    // as it was.
                    new UnBooKAlbumAsyncTask().execute();// 退订专辑
                } catch (RejectedExecutionException e) {
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            }

        }
    };

    /**
     * True from BooKAlbumAsyncTask.onPreExecute until its onPostExecute.
     */
    boolean isbooking = false;

    /***
     * 订阅专辑的异步任务
     */
    private class BooKAlbumAsyncTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            // 订阅专辑
            return NetInterface.subscribeAlbum(
                    AlbumPageActivity.this, mAlbumBguid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isbooking = true;
            // The icon stays disabled while the request runs.
            bookIv.setClickable(false);
        }

        @Override
        protected void onPostExecute(Bundle bundle) {

            super.onPostExecute(bundle);
            isbooking = false;
            // Re-enabled whatever the outcome.
            bookIv.setClickable(true);
            try {
                // Only a "ret" of exactly "SUCCESS" counts. A null bundle or a missing "ret"
                // throws inside this try and is only printed, so the state and icon stay as they
                // were and no toast appears.
                if (bundle.getString("ret").equals("SUCCESS")) {
                    ifSubscribe = true;
                    mFollowRelationship = "Followed";
                    bookIv.setImageResource(R.drawable.ic_top_unfollow);
                    Toast.makeText(AlbumPageActivity.this,
                            getString(R.string.book_successed),
                            Toast.LENGTH_SHORT).show();
                    // 专辑存入SQLite 数据库
                    if (mAlbum == null) {
                        // Opened without an album object, a minimal one with the id and "Followed"
                        // is built so the subscription can still be stored.
                        mAlbum = new Album();
                        mAlbum.bguid = mAlbumBguid;
                        mAlbum.follow_relationship = "Followed";
                    }
                    if (mAlbum != null) {
                        CollectAlbumCenter collectAlbumCenter = new CollectAlbumCenter(
                                AlbumPageActivity.this);
                        // Records the album in the local collected-album store;
                        // UnBooKAlbumAsyncTask removes it with deleteOneCollectAlbum.
                        collectAlbumCenter.insertOneCollectAlbum(mAlbum);
                    }

                } else {
                    Toast.makeText(AlbumPageActivity.this,
                            getString(R.string.book_fail), Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * A row click either loads more on the footer row or opens the tapped clip in
     * ClipContentActivity, after the adapter's whole list is stored in GlobalCache.
     */
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                long id) {

            if (pos != 0) {
                // Position 0 is never opened. While the adapter shows its footer, that footer is
                // the row whose position plus two equals the count, and it loads more.
                if (pos + 2 == parent.getAdapter().getCount() && clipAdapter.isHasMore()) {
                    if (clipAdapter.isHasMore()) {
                        // 加载更多剪宝
                        loadMoreList();
                    }
                } else {
                    // Every other row opens its clip (the list's own header is position 0).
                    Clip clip = clipAdapter.getClipList().get(pos - 1);
                    Intent mIntent = new Intent(AlbumPageActivity.this,
                            ClipContentActivity.class);
                    int state = ConnChangeBcReceiver
                            .refreshNetworkState(AlbumPageActivity.this);
                    if (state == 1) {
                        boolean none_wifi_state = ConnChangeBcReceiver
                                .getAutoLoadClipImageNoneWifi(AlbumPageActivity.this);
                        ConnChangeBcReceiver
                                .setAutoLoadClipImageNoneWifi(AlbumPageActivity.this, none_wifi_state);
                    }
                    mIntent.putExtra("ClipID", clip.getId());
                    mIntent.putExtra("ClipTitle", clip.getTitle());
                    mIntent.putExtra("ClipContentBrief",
                            clip.getContentBrief());
                    // The whole list is stored in the global cache before the clip screen opens.
                    GlobalCache.sharedCache().setSelectClips(
                            clipAdapter.getClipList());
                    // Started for a result so onActivityResult can redraw the rows on return.
                    startActivityForResult(mIntent, REQUEST);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Puts the current relationship into the result before the back press finishes the
        // activity.
        preFinish(mFollowRelationship);
        super.onBackPressed();
    }

    private void preFinish(String followRelationship) {
        // Reuses the launching intent, adds "follow_relationship" ("Followed", "UnFollowed" or
        // "unknown") and sets result code 2. Only onBackPressed calls this; the title back arrow
        // calls finish() directly.
        Intent mIntent = getIntent();
        mIntent.putExtra("follow_relationship", followRelationship);
        this.setResult(2, mIntent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws the rows after the clip screen returns; this is skipped while no adapter exists
        // yet.
        if (requestCode == REQUEST && clipAdapter != null) {
            clipAdapter.notifyDataSetChanged();
        }
    }

    /***
     * 添加更多的剪宝内容
     */
    private void loadMoreList() {
        // A tap while a load is running does nothing.
        if (mLoadMoreTask) {
            // Cleared before the task starts, so repeated footer taps start only one task.
            mLoadMoreTask = false;
            // 通知适配器正在加载更多,改变显示
            if (clipAdapter != null)
                clipAdapter.loadMoreBegin();
            try {
                new LoadMoreTask().execute();
            } catch (RejectedExecutionException e) {
                // When the executor refuses the task, the flag is turned back on and the load-more row is
                // reset so the user can try again.
                mLoadMoreTask = true;
                clipAdapter.reloadEnd();
            }
        }
    }

    /**
     * 获取网络上数据的异步任务
     */
    private class LoadMoreTask extends AsyncTask<Boolean, Void, Bundle> {

        /**
         * Older clips parsed in the background; onPostExecute reads them only on GET_MORE_SUCCESS.
         */
        public List<Clip> clipList;
        /**
         * Stays "", so the request is anchored only on the continue id.
         */
        String tmpOldestId = "";
        String tmpContinueId = "";

        @Override
        protected Bundle doInBackground(Boolean... params) {
            Bundle retBundle = new Bundle();
            // A cursor ending in "-1" is treated as the end: no request is sent and the result is
            // NO_DATA.
            if (continueId.endsWith("-1")) {
                retBundle.putString("ret", "NO_DATA");
            } else {
                // The request cursor is recomputed from the adapter's clips; the continueId field
                // only decides whether to ask at all.
                Clip continueClip = clipAdapter.getContinueClipUseContinueID();
                tmpContinueId = continueClip.getContinuedId();

                // 从网络中获取数据
                Bundle b = NetInterface.getClipsOfAlbum(
                        getApplicationContext(), mAlbumBguid, tmpContinueId,
                        tmpOldestId, 25);
                String errorMsg = b.getString("ErrorMsg");
                if (errorMsg != null && errorMsg.length() != 0) {
                    retBundle.putString("ret", "NETWORK_ERROR");
                } else {
                    List<String> clipStrings = b
                            .getStringArrayList("ClipStrings");
                    // An error message gives NETWORK_ERROR and a missing list gives NO_DATA. A
                    // list that is present but empty still takes the success path.
                    if (clipStrings == null) {
                        retBundle.putString("ret", "NO_DATA");
                    } else {
                        clipList = Json2ObjectUtil.getClipFromJson(clipStrings);
                        // Written on the worker thread; the next loadMoreList reads it only after
                        // this task's onPostExecute has run.
                        continueId = b.getString("ContinueId");
                        retBundle.putString("ret", "GET_MORE_SUCCESS");
                    }
                }
            }
            return retBundle;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);
            // Created up front with a default text that each branch below replaces.
            Toast mToast = Toast
                    .makeText(AlbumPageActivity.this, R.string.no_new_jianke,
                            Toast.LENGTH_SHORT);
            String ret = result.getString("ret");
            if (ret.endsWith("GET_MORE_SUCCESS")) {
                // 对剪宝列表进行排序
                Collections.sort(clipList);
                for (Clip clip : clipList) {
                    // 添加单个剪宝, 列表会自动更新
                    clipAdapter.addClip(clip);
                }
                // Fewer clips than the 25 requested, such as 12, pass true to loadMoreDataChanged;
                // a full page of 25 passes false.
                if (clipList.size() < 25) {
                    clipAdapter.loadMoreDataChanged(true);
                } else {
                    clipAdapter.loadMoreDataChanged(false);
                }
                mToast.setText(getResources().getString(R.string.get)
                        + clipList.size()
                        + getResources().getString(R.string.newjianbao));
            } else if (ret.endsWith("WRONG_DATA")) {
                mToast.setText(getResources()
                        .getString(R.string.get_exception));
            } else if (ret.endsWith("NO_DATA")) {
                clipAdapter.loadMoreDataChanged(true);
                mToast.setText(getResources().getString(
                        R.string.nodata_exception));
            } else if (ret.endsWith("NETWORK_ERROR")) {
                mToast.setText(getResources().getString(
                        R.string.jianke_net_exception));
            } else {
                mToast.setText(getResources().getString(
                        R.string.parase_exception));
            }

            // Reset on every branch so another load can start, then the adapter is told the load
            // has ended.
            mLoadMoreTask = true;
            mToast.show();
            clipAdapter.reloadEnd();// 通知adapter加载更多结束,改变显示
        }
    }

    /**
     * 将剪宝存入SQLlite数据库
     */
    private void saveClipToDB() {
        // Replaces the album's cached clips with the adapter's list: rows under the key are
        // deleted, then each clip is tagged ALBUM_CLIP, given the key as its bGuid and inserted.
        // An empty list returns before the delete, so the old cache is kept.
        if (clipAdapter != null) {
            // 获取剪宝列表
            List<Clip> clipList = clipAdapter.getClipList();
            ClipCenter clipCenter = new ClipCenter(this.getApplicationContext());
            if (clipList == null || clipList.size() == 0) {
                return;
            }
            // 首先删除,然后添加
            clipCenter.deleteClip(saveTag + mAlbumBguid);
            for (Clip clip : clipList) {
                clip.setClipType(Clip.ALBUM_CLIP);
                clip.setbGuid(saveTag + mAlbumBguid);
                clipCenter.insertClip(clip);
            }
        }

    }

    /***
     * 获取到到专辑信息的异步任务, 为了解析到所有者创建者信息 这些信息在从服务器获取剪宝的时候无法获取到
     */
    private class getBoardInfoTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            // The creator and relationship fields are written here on the worker thread.
            // onPostExecute runs after this returns and reads them, so the returned value is not
            // used.
            Bundle retBundle = NetInterface.getBoardInfo(AlbumPageActivity.this,
                    mAlbumBguid);
            String errString = retBundle.getString("ErrorMsg");
            if (errString == null || errString.length() == 0) {
                // 没有发生错误
                getUserinfo = true;
                BoardInfo boardInfo = Json2ObjectUtil
                        .getBoardInfoFromJson(retBundle.getString("BoardInfo"));// 获取专辑信息
                creatorName = boardInfo.getCreaterName();// 获取创建者名字
                ownerId = boardInfo.getOwner_id();// 获取所有者id
                creatorImageURL = boardInfo.getCreaterPortraitUrl();// 获取创建者头像文件路径
                String followship = boardInfo.getFollowRelationship();// 获取专辑是否已经被订阅
                // Any other value, including null, leaves the album unsubscribed.
                if ("Followed".equals(followship)) {
                    ifSubscribe = true;
                    mFollowRelationship = "Followed";
                } else if ("UnFollowed".equals(followship)) {
                    ifSubscribe = false;
                    mFollowRelationship = "UnFollowed";
                } else {
                    ifSubscribe = false;
                    mFollowRelationship = "UnFollowed";
                }
            } else {
                // On error the creator fields stay null and ifSubscribe keeps its value, so the
                // header shows the bare caption.
                mFollowRelationship = "unknown";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // 显示用户名称
            if (creatorName == null) {
                // With no creator name, only the caption is shown.
                mEditorTv.setText(getResources().getString(
                        R.string.main_editor)
                        + " "
                        + "");
            } else {
                mEditorTv.setText(getResources().getString(
                        R.string.main_editor)
                        + "   " + creatorName);
            }
            // 从外部存储中获取头像,如果没有则从网络中获取
            if (creatorImageURL != null && !creatorImageURL.equals("")) {
                // The portrait frame is made visible only when a non-empty URL arrived.
                imageLoader.displayImage(creatorImageURL, portraitIv,
                        userImageDisplayOptions);
                frameLayout.setVisibility(View.VISIBLE);
            }
            // When showsub is false the icon stays hidden even after info loads.
            if (!showsub) {
                bookIv.setVisibility(View.GONE);
            } else {
                bookIv.setVisibility(View.VISIBLE);
            }
            // 设置图书的样式
            if (ifSubscribe) {
                // Subscribed shows the unfollow icon, which invites cancelling; otherwise the
                // follow icon is shown.
                bookIv.setImageResource(R.drawable.ic_top_unfollow);
            } else {
                bookIv.setImageResource(R.drawable.ic_top_follow);
            }
            super.onPostExecute(result);
        }

    }

    /***
     * 取消订阅专辑的异步任务
     */
    private class UnBooKAlbumAsyncTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            // 退订专辑
            return NetInterface.unsubscribeAlbum(
                    AlbumPageActivity.this, mAlbumBguid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled while the request runs.
            bookIv.setClickable(false);
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            super.onPostExecute(bundle);
            // Any "ret" ending in "SUCCESS" counts here, unlike the exact match in
            // BooKAlbumAsyncTask.
            if (bundle.getString("ret").endsWith("SUCCESS")) {
                // 告诉服务器,退订成功后从数据库删除该专辑
                CollectAlbumCenter collectAlbumCenter = new CollectAlbumCenter(
                        AlbumPageActivity.this);
                // The local copy is removed only after the server confirms.
                collectAlbumCenter.deleteOneCollectAlbum(mAlbumBguid);

                ifSubscribe = false;
                mFollowRelationship = "UnFollowed";
                bookIv.setImageResource(R.drawable.ic_top_follow);
                Toast.makeText(AlbumPageActivity.this, R.string.cancel_book_success,
                        Toast.LENGTH_SHORT).show();
            } else {
                // 显示退订失败消息
                Toast.makeText(AlbumPageActivity.this, R.string.cancel_book_fail,
                        Toast.LENGTH_SHORT).show();
            }
            // Re-enabled on both outcomes.
            bookIv.setClickable(true);

        }
    }

    /**
     * 从网络上获取数据的异步任务
     */
    private class onRefreshTask extends AsyncTask<Boolean, Void, Bundle> {

        /**
         * Newer clips parsed in the background; onPostExecute reads them only on UPDATE_SUCCESS.
         */
        public List<Clip> clipList;
        /**
         * Taken from the adapter's newest clip. It is "0" when no adapter exists and stays "" when
         * the adapter has no such clip.
         */
        String tmpOldestId = "";
        /**
         * Stays "", so a refresh is anchored only on the newest id.
         */
        String tmpContinueId = "";

        @Override
        protected Bundle doInBackground(Boolean... params) {
            Bundle retBundle = new Bundle();
            if (clipAdapter != null) {
                Clip oldestClip = clipAdapter.getLatestClipUseContinueID();
                if (oldestClip != null) {
                    tmpOldestId = oldestClip.getContinuedId();
                }
            } else {
                tmpOldestId = "0";
            }
            // 从网络上获取新数据
            Bundle b = NetInterface.getClipsOfAlbum(
                    getApplicationContext(), mAlbumBguid, tmpContinueId,
                    tmpOldestId, 25);
            String errorMsg = b.getString("ErrorMsg");
            if (errorMsg != null && errorMsg.length() != 0) {
                retBundle.putString("ret", "NETWORK_ERROR");
            } else {
                List<String> clipStrings = b.getStringArrayList("ClipStrings");
                if (clipStrings == null) {
                    retBundle.putString("ret", "NO_DATA");
                } else {
                    // 从json中解析剪宝
                    clipList = Json2ObjectUtil.getClipFromJson(clipStrings);
                    // 然后将这一次获取的continueID放入continieID
                    retBundle.putString("ContinueId", b.getString("ContinueId"));
                    retBundle.putString("ret", "UPDATE_SUCCESS");
                }
            }
            return retBundle;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // The refresh header is reset before the result is handled.
            mPullRefreshListView.onRefreshComplete();
            Toast mToast = Toast
                    .makeText(AlbumPageActivity.this, R.string.no_new_jianke,
                            Toast.LENGTH_SHORT);
            String ret = result.getString("ret");
            if (ret.endsWith("UPDATE_SUCCESS")) {
                albumNumUpdate = true;
                setUncheckclipcount();
                // 对剪宝列表进行排序
                Collections.sort(clipList);
                // A pull-down before the first load finishes finds no adapter; an empty one is
                // created here so the new clips have a list to go into.
                if (clipAdapter == null) {
                    ListView actualListView = mPullRefreshListView.getRefreshableView();
                    clipAdapter = new ClipAdapter(getApplicationContext(),
                            new ArrayList<Clip>(), actualListView, true);
                    actualListView.setOnItemClickListener(onItemClickListener);
                    actualListView.setAdapter(clipAdapter);
                }
                // A full page means the gap to the old list may be larger than one page. For
                // example, 25 new clips clear the old ones and the cursor comes from this
                // response, while 3 new clips are put in front and the cursor is kept.
                if (clipList.size() >= 25) {
                    // 清除原来的所有剪宝，重新设置continueId
                    clipAdapter.clear();
                    continueId = result.getString("ContinueId");
                }

                // The new clips go before the existing ones, then the rows are redrawn.
                clipAdapter.insertClipAtFront(clipList);
                clipAdapter.notifyDataSetChanged();
                mToast.setText(getResources().getString(R.string.have)
                        + clipList.size()
                        + getResources().getString(R.string.newupdate));
            } else if (ret.endsWith("WRONG_DATA")) {
                albumNumUpdate = false;
                mToast.setText(getResources()
                        .getString(R.string.get_exception));
            } else if (ret.endsWith("NO_DATA")) {
                // No new data still counts as checked, so the unread count is reset as on success.
                albumNumUpdate = true;
                setUncheckclipcount();
                mToast.setText(getResources().getString(
                        R.string.no_new_jianke));
            } else if (ret.endsWith("NETWORK_ERROR")) {
                // Failures leave albumNumUpdate false and the unread count untouched.
                albumNumUpdate = false;
                mToast.setText(getResources().getString(
                        R.string.jianke_net_exception));
            } else {
                albumNumUpdate = false;
                mToast.setText(getResources().getString(
                        R.string.parase_exception));
            }
            mToast.show();
            super.onPostExecute(result);
        }

    }

}
