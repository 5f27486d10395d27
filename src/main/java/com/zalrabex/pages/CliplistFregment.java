/*
 * Shows a pull-to-refresh list of clips fetched through a loader, and opens a clip's content or
 * its author's profile when tapped. The fragment starts its single loader in onActivityCreated.
 * Pulling down asks the loader for new clips and pulling up asks for more. onLoadFinished then
 * replaces or appends the adapter's rows according to refreshDown, which each pull sets. The
 * loader keeps its last result so a restarted fragment gets it back without a new fetch, and the
 * adapter sets each incoming clip's read flag through ClipCenter.
 */
package com.zalrabex.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.zalrabex.android.R;
import com.zalrabex.business.ClipCenter;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.models.Clip;
import com.zalrabex.pulltorefresh.library.PullToRefreshBase;
import com.zalrabex.pulltorefresh.library.PullToRefreshListView;
import com.zalrabex.util.DateUtils;
import com.zalrabex.util.FetchClipAdapter;
import com.zalrabex.util.constants.GlobalCache;
import com.zalrabex.view.EmptyView;
import com.zalrabex.view.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class CliplistFregment extends Fragment implements
		LoaderManager.LoaderCallbacks<List<Clip>> {
	/**
	 * Loader id.
	 */
	public static final int NetDataLoader = 0;

	/**
	 * Argument key for the showImage flag; absent means images are shown.
	 */
	protected static final String SHOW_IMAGE = "SHOW_IMAGE";

	protected ProgressView progress;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected PullToRefreshListView pullListView = null;
	protected ClipListAdapter adapter = null;
	/**
	 * True makes the next non-empty result replace the list, false appends it; starting true means
	 * the first load replaces.
	 */
	protected boolean refreshDown = true;
	/**
	 * Left null here, so this class's loader returns empty lists; the subclass sets it in
	 * onCreateLoader before building the loader.
	 */
	protected FetchClipAdapter fetchClipAdapter = null;
	DisplayImageOptions clipImageDisplayOptions = null;
	DisplayImageOptions userImageDisplayOptions = null;
	protected boolean showImage = true;

	protected EmptyView emptyView = null;
	/**
	 * Set true on every pause and cleared by the first empty result that would otherwise raise the
	 * no-clips toast, so that toast is skipped once after a pause.
	 */
	private boolean isResume = false;

	/**
	 * No arguments are set, so onCreate keeps showImage at true.
	 */
	static CliplistFregment newInstance() {
		return new CliplistFregment();
	}

	static CliplistFregment newInstance(boolean showImage) {
		CliplistFregment f = new CliplistFregment();
		Bundle b = new Bundle();
		b.putBoolean(SHOW_IMAGE, showImage);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clip and user images share identical options: a stub drawable while loading and on
		// failure, memory and disc caching, integer-factor downsampling, and RGB_565, which uses 2
		// bytes per pixel instead of ARGB_8888's 4.
		clipImageDisplayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc()
				.showStubImage(R.drawable.standby_image)
				.showImageOnFail(R.drawable.standby_image)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		userImageDisplayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc()
				.showStubImage(R.drawable.standby_image)
				.showImageOnFail(R.drawable.standby_image)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		Bundle args = getArguments();
		if (args != null) {
			showImage = args.getBoolean(SHOW_IMAGE, true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses an existing loader with this id and calls onCreateLoader only when
		// none exists; this runs after onCreateView, so the views used by the callbacks are
		// already set.
		getLoaderManager().initLoader(NetDataLoader, null, this);
	}

	@Override
	public void onPause() {
		isResume = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// The adapter is non-null here because onCreateView always runs before onResume; redrawing
		// refreshes each row's read marker.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.cliplist_layout, null);
		progress = (ProgressView) v.findViewById(R.id.clip_progress);
		pullListView = (PullToRefreshListView) v
				.findViewById(R.id.clip_list_pull_list);
		// The adapter outlives the view, so clips already loaded survive when the view is rebuilt.
		if (null == adapter) {
			adapter = new ClipListAdapter(getActivity());
		}

		emptyView = (EmptyView) v.findViewById(R.id.emptyView);
		pullListView.setAdapter(adapter);
		// With pauseOnScroll false and pauseOnFling true, image loading pauses only during a
		// fling.
		pullListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

		pullListView.setOnRefreshListener(refreshLisener);
		pullListView.getRefreshableView().setFastScrollEnabled(true);
		pullListView.setOnItemClickListener(onItemClick);
		// Stays visible until onLoadFinished or onLoaderReset cancels it.
		progress.showProgress();
		return v;
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Context context = getActivity();
			Intent intent = new Intent(context, ClipContentActivity.class);

			// The clicked position is shifted down by one before indexing the adapter, so list row
			// 1 opens clip 0.
			Clip clip = adapter.getItem(position - 1);
			intent.putExtra("ClipID", clip.getId());
			intent.putExtra("ClipTitle", clip.getTitle());
			intent.putExtra("ClipContentBrief", clip.getContentBrief());

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Hands the adapter's live list, the same object it keeps appending to, to the global
			// cache.
			GlobalCache.sharedCache().setSelectClips(adapter.getClips());
			context.startActivity(intent);
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshLisener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			Loader<List<Clip>> loader = getLoaderManager().getLoader(
					NetDataLoader);
			// The cast holds because every onCreateLoader shown builds a ClipListLoaderFromNet for
			// this id.
			ClipListLoaderFromNet clipLoader = (ClipListLoaderFromNet) loader;
			clipLoader.loadClips(true);
			// forceLoad only queues the work, so the flag is set before the result reaches
			// onLoadFinished, which reads it.
			refreshDown = true;
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			Loader<List<Clip>> loader = getLoaderManager().getLoader(
					NetDataLoader);
			ClipListLoaderFromNet clipLoader = (ClipListLoaderFromNet) loader;
			clipLoader.loadClips(false);
			refreshDown = false;
		}
	};

	@Override
	public Loader<List<Clip>> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case NetDataLoader:
			return new ClipListLoaderFromNet(getActivity(), fetchClipAdapter);
		}
		// Any other id gets no loader.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<List<Clip>> loader, List<Clip> data) {
		// Set the new data in the adapter.
		pullListView.onRefreshComplete();
		progress.cancelProgress();

		if (null != data) {

			// Tested before the new data is added, so the empty view appears only when both the
			// list and the result are empty.
			if (adapter.getCount() == 0 && data.size() == 0) {
				emptyView.show();
			} else {
				emptyView.cancel();
			}

			// A pull-down returning 10 clips clears the list and then adds the 10; returning 0
			// leaves the old rows untouched.
			if (refreshDown && data.size() > 0) {
				adapter.clearClipList();
			}
			adapter.addClipList(data);

			// Reached when a fetch yields nothing while rows are already listed, for example a
			// pull-up past the last page.
			if (data.size() == 0 && adapter.getCount() != 0) {

				if (!isResume) {
					Toast.makeText(getActivity(), "没有取到剪报", Toast.LENGTH_SHORT)
							.show();
				} else {
					isResume = false;
				}

			} else if (data.size() != 0) {
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Clip>> loader) {
		// Only stops the indicators; the adapter keeps its rows.
		pullListView.onRefreshComplete();
		progress.cancelProgress();

	}

	public static class ClipListLoaderFromNet extends
			AsyncTaskLoader<List<Clip>> {
		String albumId = "";
		int loadNum = 25;
		protected String continueId = "";
		/**
		 * Chooses new versus further clips for the next background load; cleared there after use.
		 */
		protected boolean loadNew = false;

		private FetchClipAdapter fetchClipAdapter = null;
		Context context;

		public ClipListLoaderFromNet(Context context,
				FetchClipAdapter fetchClipAdapter) {
			super(context);
			this.fetchClipAdapter = fetchClipAdapter;
			this.context = context;
		}

		/**
		 * Sets the direction, then forceLoad runs loadInBackground on a worker thread even if a
		 * result is cached.
		 */
		public void loadClips(boolean loadNew) {
			this.loadNew = loadNew;
			forceLoad();
		}

		/**
		 * Last result delivered, reused by onStartLoading.
		 */
		List<Clip> mApps;

		@Override
		public List<Clip> loadInBackground() {

			List<Clip> list;
			// With no fetch source, every load yields a fresh empty list, which onLoadFinished
			// treats as no clips.
			if (null == fetchClipAdapter) {

				list = new ArrayList<Clip>();

			} else {
				if (loadNew) {
					// Cleared so a later load not started through loadClips, such as one from
					// onStartLoading, fetches with getClips.
					loadNew = false;
					list = fetchClipAdapter.getNewClips();
				} else {
					list = fetchClipAdapter.getClips();
				}

			}
			return list;
		}

		@Override
		public void deliverResult(List<Clip> apps) {
			// Kept for onStartLoading, so a fragment shown again gets its result, not a new fetch.
			mApps = apps;
			// While stopped the result is only cached; onStartLoading delivers it once started
			// again.
			if (isStarted()) {
				super.deliverResult(apps);
			}
		}

		@Override
		protected void onStartLoading() {
			// A cached result is delivered at once; a new fetch follows only if the content
			// changed or nothing was cached yet.
			if (mApps != null) {
				deliverResult(mApps);
			}

			if (takeContentChanged() || mApps == null) {
				forceLoad();
			}
		}

	}

	/**
	 * Binds clips to rows and holds the only list the fragment shows; getClips exposes the same
	 * list object.
	 */
	public class ClipListAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		protected List<Clip> list = null;
		private ClipCenter clipCenter;
		protected Context context;

		public ClipListAdapter(Context context) {
			this(context, new ArrayList<Clip>());
		}

		public ClipListAdapter(Context context, final List<Clip> list) {
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			clipCenter = new ClipCenter(context);
			this.list = list;
			// Fills read flags for the clips passed in on a background thread; with the
			// one-argument constructor the list starts empty, so the loop does nothing.
			new Thread(new Runnable() {
				@Override
				public void run() {

					for (Clip clip : list) {
						if (!clip.isIfClipRead()) {
							clip.setIfClipRead(clipCenter
									.isClipContentRead(clip.getId()));
						}
					}
				}
			}).start();
		}

		@Override
		public View getView(final int position, View listItemLayout, ViewGroup parent) {
			// Recycled rows are reused, so every field below is reset for each position.
			if (listItemLayout == null) {
				listItemLayout = mInflater.inflate(
						R.layout.clip_item_no_header, parent, false);
			}
			ImageView imageView = (ImageView) listItemLayout
					.findViewById(R.id.titlePic);
			ImageView autherImageView = (ImageView) listItemLayout
					.findViewById(R.id.autherPic);
			TextView clipHeader = (TextView) listItemLayout
					.findViewById(R.id.clipHeader);
			TextView author = (TextView) listItemLayout
					.findViewById(R.id.clip_author);
			TextView clip_site = (TextView) listItemLayout
					.findViewById(R.id.clip_site);
			TextView clip_time = (TextView) listItemLayout
					.findViewById(R.id.clip_time_text);
			TextView clip_album = (TextView) listItemLayout
					.findViewById(R.id.clip_alubm);

			Clip clip = getItem(position);

			listItemLayout.setTag(clip.getId());

			clipHeader.setText(clip.getTitle());

			ImageView downLoadTag = (ImageView) listItemLayout
					.findViewById(R.id.downloadtag);

			autherImageView.setOnClickListener(onAutherClick);
			// The clip stored as the avatar's tag is read back by onAutherClick.
			autherImageView.setTag(clip);

			// The downloadtag image marks clips whose read flag is set.
			if (clip.isIfClipRead()) {
				downLoadTag.setVisibility(View.VISIBLE);
			} else {
				downLoadTag.setVisibility(View.GONE);
			}

			author.setText(clip.getUname());
			clip_site.setText(clip.getOrigsite());
			clip_time.setText(DateUtils.getDateDruing(clip.getCTime()));
			// A non-null but empty lastBoardName sets no text and skips the firstBoardName
			// fallback; only when both names are null is the default label used.
			if (null != clip.lastBoardName) {
				if (clip.lastBoardName.length() > 0) {
					clip_album.setText(clip.lastBoardName);
				}
			} else if (null != clip.firstBoardName) {
				clip_album.setText(clip.firstBoardName);
			} else {
				clip_album.setText("默认收藏夹");
			}
			imageLoader.displayImage(clip.getUimage(), autherImageView,
					userImageDisplayOptions);
			// A title picture longer than 5 characters has its bracket-and-quote wrapper stripped,
			// so ["a.jpg"] becomes a.jpg; shorter values hide the image.
			if (clip.getTitlePic().length() > 5) {
				String stp = clip.getTitlePic().replace("[\"", "")
						.replace("\"]", "").trim();
				imageView.setVisibility(View.VISIBLE);
				imageLoader
						.displayImage(stp, imageView, clipImageDisplayOptions);
			} else {
				imageView.setVisibility(View.GONE);
			}

			// Hiding after the branch above makes showImage false override any title picture.
			if (!showImage) {
				imageView.setVisibility(View.GONE);
			}
			return listItemLayout;
		}

		private View.OnClickListener onAutherClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the clip set in getView for this row.
				Clip clip = (Clip) v.getTag();
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("userInfo_name", clip.getUname());
				intent.putExtra("userInfo_portrait", clip.getUimage());
				intent.putExtra("userInfo_id", clip.getUguid());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};

		/**
		 * Removes the first "</p><p>" and turns each later one into a newline: "a</p><p>b</p><p>c"
		 * gives "ab\nc"; null or empty input gives "".
		 */
		public String ContentFilter(String string) {
			if (null == string || string.length() == 0) {
				return "";
			}
			String result = string;
			result = result.replaceFirst("</p><p>", "");
			result = result.replaceAll("</p><p>", "\n");

			return result;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Clip getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		/**
		 * Read flags are set on the caller's thread before the clips are appended, so the redraw
		 * already shows them.
		 */
		public void addClipList(List<Clip> list) {
			for (Clip clip : list) {
				clip.setIfClipRead(clipCenter.isClipContentRead(clip.getId()));
			}
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		public void clearClipList() {
			this.list.clear();
			notifyDataSetChanged();
		}

		/**
		 * Returns the live list, not a copy.
		 */
		public List<Clip> getClips() {
			return this.list;
		}
	}
}
