/*
 * Shows a pull-to-refresh list of collections with a final row for adding one, and reports a
 * tapped collection to a registered listener. The view first fills from a JSON cache, then a
 * loader with id NetDataLoader replaces the rows. Each non-empty loader result is written back to
 * that cache on a background thread and shown in reverse order. The add row opens an
 * AddCollectDialog. Its callback creates the collection over the network on a worker thread and
 * appends the new row on the UI thread only when the response carries an id.
 */
package com.zalrabex.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.zalrabex.android.R;
import com.zalrabex.models.CollectBean;
import com.zalrabex.net.NetInterface;
import com.zalrabex.pulltorefresh.library.PullToRefreshBase;
import com.zalrabex.pulltorefresh.library.PullToRefreshListView;
import com.zalrabex.util.SaveWithJson;
import com.zalrabex.view.AddCollectDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectlistFregment extends Fragment implements
		LoaderManager.LoaderCallbacks<List<CollectBean>>,
		AddCollectDialog.onAddCollectListner {

	/**
	 * Argument key under which newInstance stores the album id and onCreate reads it back.
	 */
	protected static final String COLLECT_TAG = "albumId";
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected String albumId = "";

	public static final int NetDataLoader = 0x00;

	protected PullToRefreshListView pullListView = null;

	protected CollectBeanListAdapter adapter = null;

	protected Boolean refreshDown = false;

	protected int selectPos = 0;

	public interface onCollectSelectedListner {
		public void onCollectSelect(CollectBean bean);
	}

	private onCollectSelectedListner listner;

	public void setListner(onCollectSelectedListner listner) {
		this.listner = listner;
	}

	public static CollectlistFregment newInstance(String albumId) {
		CollectlistFregment f = new CollectlistFregment();

		Bundle b = new Bundle();

		b.putCharSequence(COLLECT_TAG, albumId);

		f.setArguments(b);

		return f;
	}

	public CollectlistFregment() {
		super();
	}

	/**
	 * The loader must already be registered by onActivityCreated, because the cast and forceLoad
	 * act on whatever getLoader returns for NetDataLoader.
	 */
	public void setAlbumId(String albumid) {
		albumId = albumid;
		Loader<List<CollectBean>> loader = getLoaderManager().getLoader(
				NetDataLoader);
		CollectListLoaderFromNet clipLoader = (CollectListLoaderFromNet) loader;
		clipLoader.forceLoad();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			String album = args.getString(COLLECT_TAG);
			if (album != null) {
				albumId = album;
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reconnects to an existing loader with this id if there is one, otherwise asks
		// onCreateLoader for a new one; results then arrive in onLoadFinished.
		getLoaderManager().initLoader(NetDataLoader, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.collectlist_layout, null);

		pullListView = (PullToRefreshListView) v
				.findViewById(R.id.collect_list_pull_list);

		adapter = new CollectBeanListAdapter(getActivity());

		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);

		// show the cached list until the loader delivers fresh data
		String json = SaveWithJson.getDataWithGson(getActivity(),"CollectList");
		Gson gson = new Gson();
		List<CollectBean> beans = null;
		// Gson yields null when there is nothing to parse, and the null check below leaves the
		// adapter with only the add row.
		beans = gson.fromJson(json, new TypeToken<List<CollectBean>>() {
		}.getType());
		if(beans!=null){
			adapter.addCollectBeanList(beans);
			
		}
		pullListView.setAdapter(adapter);
		
		// Images keep loading during a normal scroll but pause during a fling.
		final boolean pauseOnScroll = false; // or true
		final boolean pauseOnFling = true; // or false
		pullListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				pauseOnScroll, pauseOnFling));

		pullListView.setOnRefreshListener(refreshLisener);

		pullListView.getRefreshableView().setFastScrollEnabled(true);

		pullListView.setOnItemClickListener(onItemClick);

		return v;
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			// The click position is one ahead of the adapter index, so position 1 maps to item 0;
			// a position past the collections makes getItem return null, and that null is what the
			// listener receives.
			selectPos = position - 1;

			if (listner != null) {
				listner.onCollectSelect(adapter.getItem(selectPos));
			}
		}
	};

	/**
	 * Pull-down passes -1 to the loader and pull-up passes 25; refreshDown records which direction
	 * ran last.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshLisener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			Loader<List<CollectBean>> loader = getLoaderManager().getLoader(
					NetDataLoader);
			CollectListLoaderFromNet CollectLoader = (CollectListLoaderFromNet) loader;
			CollectLoader.loadCollectBeans(-1);
			refreshDown = true;
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			Loader<List<CollectBean>> loader = getLoaderManager().getLoader(
					NetDataLoader);
			CollectListLoaderFromNet CollectLoader = (CollectListLoaderFromNet) loader;
			CollectLoader.loadCollectBeans(25);
			refreshDown = false;
		}

	};

	/**
	 * Presents the collection list plus one extra trailing row, so getCount is always the list
	 * size plus one and an empty list still shows the add button.
	 */
	public class CollectBeanListAdapter extends BaseAdapter {

		protected List<CollectBean> list = null;

		protected Context context;

		private ProgressBar mMoreProgressBar;

		private final LayoutInflater mInflater;

		public CollectBeanListAdapter(Context context) {
			this(context, new ArrayList<CollectBean>());
		}

		public CollectBeanListAdapter(Context context,
				List<CollectBean> list) {
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
			mMoreProgressBar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleSmallInverse);
			mMoreProgressBar.setBackgroundColor(context.getResources()
					.getColor(android.R.color.transparent));
		}

		@Override
		public View getView(int position, View listItemLayout, ViewGroup parent) {

			// the last row is the "add collect" button
			if (position == getCount() - 1) {
				listItemLayout = mInflater.inflate(R.layout.collect_add,
						parent, false);
				listItemLayout.findViewById(R.id.collect_and_btn)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showAddCollectDialog();
							}
						});
			} else {
				listItemLayout = mInflater.inflate(R.layout.collect_list_item,
						parent, false);
				TextView text = (TextView) listItemLayout
						.findViewById(R.id.collect_list_item_text);
				text.setText(getItem(position).getCollect_name());
			}

			return listItemLayout;
		}

		@Override
		public int getCount() {
			return list.size() + 1;
		}

		@Override
		public CollectBean getItem(int position) {

			if (position < list.size() && position >= 0)
				return list.get(position);
			return null;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addCollectBeanList(List<CollectBean> list) {
			this.list.addAll(list);
			this.notifyDataSetChanged();

		}

		public void addCollectBean(CollectBean bean) {
			this.list.add(bean);
			this.notifyDataSetChanged();

		}

		public void clearCollectBeanList() {
			this.list.clear();
			this.notifyDataSetChanged();
		}

		public List<CollectBean> getCollectBeans() {
			return list;
		}
	}

	@Override
	public Loader<List<CollectBean>> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case NetDataLoader: {
			return new CollectListLoaderFromNet(
					getActivity());
		}
		default:
			break;
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<List<CollectBean>> loader,
			final List<CollectBean> beans) {
		pullListView.onRefreshComplete();
		if (beans != null && beans.size() > 0) {

			// The copy is taken before the in-place reverse below, so the cache keeps the loader's
			// order while the screen shows it reversed; for a result A, B, C the cache stores A,
			// B, C and the list shows C, B, A.
			final List<CollectBean> cached = new ArrayList<CollectBean>(beans);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					SaveWithJson.saveDataWithGson(getActivity(), cached,"CollectList");
				}
			}).start();
			
			Collections.reverse(beans);
			// Clearing before adding replaces the rows rather than appending to the cached ones.
			adapter.clearCollectBeanList();
			adapter.addCollectBeanList(beans);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<CollectBean>> loader) {

	}

	private void showAddCollectDialog() {
		FragmentManager fm = getFragmentManager();
		AddCollectDialog editNameDialog = new AddCollectDialog();
		editNameDialog.setListner(this);
		editNameDialog.show(fm, "this is a test");
	}

	@Override
	public void onCollectAdd(String name) {
		final CollectBean bean = new CollectBean();
		bean.setCollect_name(name);
		final Activity activity = getActivity();
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String data = NetInterface.creatCollect(activity,
						bean).getString("data");
				try {
					JSONObject json = new JSONObject(data);
					// A BoardGuid in the response becomes the bean's id; an Error entry is shown
					// as a toast on the UI thread and sets no id.
					if (json.has("BoardGuid")) {
						String id = json.getString("BoardGuid");
						bean.setId(id);
					} else if (json.has("Error")) {
						final String error = json.getString("Error");
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
								
							}
						});
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The row is added only when an id was set, so an error response or a JSON
						// parse failure adds nothing unless the bean already carried a non-empty
						// id.
						if (bean.getId() != null && !bean.getId().equals("")) {
							adapter.addCollectBean(bean);
						}
					}
				});
			}
		}).start();

	}

}
