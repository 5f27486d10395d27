/*
 * Shows one album category as a pull-to-refresh grid, fed by an AlbumLoaderFromNet registered
 * under NetDataLoader. The category id comes in through newInstance arguments, is read in onCreate
 * and is handed to the loader in onCreateLoader. Each finished result is added to the inner
 * AlbumListAdapter. While refreshDown is set (at start and after a pull-down), a non-empty result
 * first clears the grid and rewrites that category's stored albums on a single background thread.
 * Tapping a cell opens AlbumPageActivity with the album's details as extras.
 */
package com.zalrabex.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.zalrabex.android.R;
import com.zalrabex.business.CollectAlbumCenter;
import com.zalrabex.models.Album;
import com.zalrabex.models.AlbumList;
import com.zalrabex.pulltorefresh.library.PullToRefreshBase;
import com.zalrabex.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlbumlistFregment extends Fragment implements LoaderManager.LoaderCallbacks<List<Album>>
{
    /**
     * onCreateLoader builds a loader only for this id; asking for DBDataLoader returns null.
     */
    public static final int NetDataLoader = 0;
    public static final int DBDataLoader = 1;
    protected static final String KIND_OF_ALBUM_TAG = "albumId";
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected String kindOfAlbumId = "";
    protected PullToRefreshGridView pullGridView = null;
    protected AlbumListAdapter adapter = null;
    /**
     * Records the last pull direction so onLoadFinished can choose between replacing and
     * appending. It starts true, so the first result replaces the list.
     */
    protected Boolean refreshDown = true;

    /**
     * Create a new instance of AlbumlistFregment, providing the album
     * category id as an argument.
     */
    
    public static AlbumlistFregment newInstance (String albumId)
    {
        AlbumlistFregment f = new AlbumlistFregment ();

        Bundle args = new Bundle ();
        // Stored as a CharSequence but read back with getString in onCreate; this works because a
        // String is what gets stored.
        args.putCharSequence (KIND_OF_ALBUM_TAG, albumId);
        f.setArguments (args);

        return f;
    }

    /**
     * When creating, retrieve this instance's album category id from its arguments.
     */
    @Override
    public void onCreate (Bundle savedInstanceState )
    {
        super.onCreate (savedInstanceState);
        Bundle args = getArguments ();
        if (args != null)
        {

            // Without this argument kindOfAlbumId stays empty. onLoadFinished passes it to
            // Integer.parseInt, so it must hold a numeric id.
            String albumId = args.getString (AlbumlistFregment.KIND_OF_ALBUM_TAG);
            if (albumId != null)
                kindOfAlbumId = albumId;

        }
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated (savedInstanceState);
        // Runs after onCreateView, so pullGridView and adapter exist by the time onLoadFinished
        // uses them.
        getLoaderManager ().initLoader (NetDataLoader, null, this);

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState)
    {
        View v = inflater.inflate (R.layout.album_list_layout, null);
        pullGridView = (PullToRefreshGridView) v
                                               .findViewById (R.id.album_list_gridview);
        pullGridView.setMode (PullToRefreshBase.Mode.DISABLED);
        adapter = new AlbumListAdapter (getActivity ());
        pullGridView.setAdapter (adapter);
        final boolean pauseOnScroll = false;
        final boolean pauseOnFling = true;
        // Image loading keeps running during a slow scroll and pauses only while the grid flings.
        pullGridView.setOnScrollListener (new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
        pullGridView.setOnRefreshListener (refreshLisener);
        pullGridView.getRefreshableView ().setFastScrollEnabled (true);
        pullGridView.setOnItemClickListener (onItemClick);
        return v;
    }

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener ()
    {
        @Override
        public void onItemClick (AdapterView<?> parent, View view,
                                 int position, long id)
        {
            Album album = adapter.getItem (position);
            Intent albumPageIntent = new Intent (getActivity (),
                                                 AlbumPageActivity.class);
                                                 
            albumPageIntent.putExtra ("ALBUM", album.bguid);
            albumPageIntent.putExtra ("album_name", album.name);
            albumPageIntent.putExtra ("album_image_url", album.image_url);
            albumPageIntent.putExtra ("editor_num", album.editor_num);
            albumPageIntent.putExtra ("clip_num", album.clip_num);
            albumPageIntent.putExtra ("clip_view_count", album.clip_view_count);
            albumPageIntent.putExtra ("follower_num", album.flollower_num);
            albumPageIntent.putExtra ("follow_relationship", album.follow_relationship);
            albumPageIntent.putExtra ("showsub", false);
            getActivity ().startActivity (albumPageIntent);

        }
    };
    private PullToRefreshBase.OnRefreshListener2<GridView> refreshLisener = new PullToRefreshBase.OnRefreshListener2<GridView> ()
    {

        @Override
        public void onPullDownToRefresh (
                                         PullToRefreshBase<GridView> refreshView)
        {
            // loadAlbums(-1) resets the loader's continuation and forces a reload. refreshDown is
            // set right after the call but before the asynchronous result arrives on the main
            // thread, so that result replaces the list.
            Loader<List<Album>> loader = getLoaderManager ().getLoader (NetDataLoader);
            ((AlbumLoaderFromNet)loader).loadAlbums(-1);
            refreshDown = true;
        }
        @Override
        public void onPullUpToRefresh (
                                       PullToRefreshBase<GridView> refreshView)
        {
            // loadAlbums(25) sets the page size to 25 and forces a load. With refreshDown false,
            // the result is appended.
            Loader<List<Album>> loader = getLoaderManager ().getLoader (NetDataLoader);
            ((AlbumLoaderFromNet)loader).loadAlbums(25);
            refreshDown = false;
        }
    };

    /**
     * Makes sure exactly one follow-up load runs after the first result.
     */
    private boolean firstStart = true;

    /**
     * Runs store rewrites one at a time, in the order they were requested.
     */
    private static final ExecutorService STORE_WRITER = Executors.newSingleThreadExecutor ();
    
    @Override
    public Loader<List<Album>> onCreateLoader (int id, Bundle args)
    {
        Loader<List<Album>> loader = null;
        if (id == NetDataLoader)
        {
            loader = new AlbumLoaderFromNet(getActivity ());
            ((AlbumLoaderFromNet)loader).setAlbum (kindOfAlbumId);
        }
        return loader;
    }

    @Override
    public void onLoadFinished (Loader<List<Album>> loader,final List<Album> albums)
    {
        pullGridView.onRefreshComplete ();
        if (albums == null)
            return;
        if (refreshDown && albums.size() > 0)
        {
            // The executor is static, so the delete-then-insert pair for one refresh cannot
            // interleave with another pair, even one from a different instance of this fragment.
            STORE_WRITER.execute(new Runnable () {
                
                @Override
                public void run () {
                    // getActivity() is evaluated when the task runs, not when it is queued.
                    CollectAlbumCenter center = new CollectAlbumCenter(getActivity());
                    center.deleteCollectAlbumByCategray(kindOfAlbumId);
                    for(Album album :albums)
                    {
                        // Tags each album with this fragment's category so the stored rows match
                        // the key the delete above uses. These are the same objects the adapter
                        // receives.
                        album.category_id = Integer.parseInt(kindOfAlbumId);
                    }
                    center.insertCollectAlbum(albums);
                }
            });
            // An empty result skips this branch, which keeps both the items on screen and the
            // stored rows.
            adapter.clearAlbumList ();
        }
        adapter.addAlbumList (albums);
        // The first delivery can come from the loader's stored-data read (firstLoadFromDB). The
        // follow-up loadAlbums(-1) then fetches from the network, and because refreshDown is still
        // true, that result replaces the list and rewrites the store.
        if (firstStart) {
            firstStart =false;
            Loader<List<Album>> loaderFromManager = getLoaderManager ().getLoader (NetDataLoader);
            ((AlbumLoaderFromNet)loaderFromManager).loadAlbums(-1);
        }

    }

    @Override
    public void onLoaderReset (Loader<List<Album>> loader)
    {
        // Only stops the refresh indicator; the adapter keeps its albums.
        pullGridView.onRefreshComplete ();
    }

    /**
     * Inner, non-static class, so getView uses the fragment's imageLoader.
     */
    public class AlbumListAdapter extends BaseAdapter
    {
        protected Context context = null;
        protected AlbumList list = null;
        private ProgressBar mMoreProgressBar;
        
        
        public AlbumListAdapter (Context context, AlbumList list)
        {
            super ();
            this.context = context;
            this.list = list;
            mMoreProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmallInverse);
            mMoreProgressBar.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        }

        public AlbumListAdapter (Context context)
        {
            this (context, new AlbumList ());
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent)
        {
            View iv = convertView;
            if (convertView == null || (!(convertView instanceof RelativeLayout)))
            {
                iv = LayoutInflater.from (context).inflate (R.layout.album_item,
                                                            null);
            }

            ImageView albumImage = (ImageView) iv.findViewById (R.id.album_image);
            TextView albumTitle = (TextView) iv.findViewById (R.id.album_name);
            View unreadView =  (View) iv.findViewById (R.id.new_num_tv);
            unreadView.setVisibility (View.INVISIBLE);
            Album album = list.get (position);
            albumTitle.setText (album.name);
            if ("true".equals(album.category_name)) 
            {

                iv.findViewById (R.id.lock_icon).setVisibility (View.VISIBLE);
            } else 
            {
                iv.findViewById (R.id.lock_icon).setVisibility (View.GONE);
            }
            String picUrl = album.image_url;
            // With a null or empty image_url nothing is done to albumImage, so a reused cell keeps
            // whatever image it showed before.
            if (picUrl != null && picUrl.length () != 0)
                imageLoader.displayImage (picUrl, albumImage);

            return iv;
        }

        @Override
        public int getCount ()
        {
            return list.size ();
        }

        @Override
        public Album getItem (int position)
        {
            return list.get (position);
        }

        @Override
        public long getItemId (int position)
        {
            return position;
        }

        public void addAlbumList(List<Album> list)
        {
            // Appends in the given order; notifyDataSetChanged makes the grid rebind its cells.
            this.list.addAll (list);
            this.notifyDataSetChanged ();
        }
        
        public void clearAlbumList ()
        {
            this.list.clear ();
            this.notifyDataSetChanged ();
        }
        
        public List<Album> getAlbums()
        {
            // Returns the live backing list, so any change made through it needs
            // notifyDataSetChanged before the grid shows it.
            return list;
        }
    }
}
