/*
 * Shows a fixed-size dialog listing the user's own albums, lets one be picked, and hands it to a
 * listener on confirm. Rows first come from a Gson-cached JSON list under the key "ownlist". A
 * network loader then replaces them and writes the fresh list back to the same key on a background
 * thread. The adapter reads selectBean to draw each checkbox, so taps, reloads and confirm all
 * work through that one index. setListner must be called before confirm for the choice to be
 * delivered, and ForceReload needs the loader that onCreateDialog starts.
 */
package com.zalrabex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.models.Album;
import com.zalrabex.pages.AlbumOwnLoaderFromNet;
import com.zalrabex.util.DensityUtil;
import com.zalrabex.util.SaveWithJson;

import java.util.List;

public class Move2AlbumDialog extends DialogFragment implements
		android.view.View.OnClickListener,
		LoaderManager.LoaderCallbacks<List<Album>> {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private OnAlbumListner listner = null;
	private ListView listview = null;
	private AlbumListAdapter adapter = null;
	/**
	 * Position of the chosen row in the adapter, or -1 when none is chosen; confirm refuses to
	 * proceed while it is -1.
	 */
	private int selectBean = -1;
	public static final int NetDataLoader = 0;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Starts, or reattaches to, the loader whose result later replaces the cached rows in
		// onLoadFinished.
		getLoaderManager().initLoader(NetDataLoader, null, this);
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_list_base, null);
		v.findViewById(R.id.add_collect_cancel).setOnClickListener(this);
		v.findViewById(R.id.add_collect_confirm).setOnClickListener(this);
		((TextView) v.findViewById(R.id.dialogTitle)).setText("收集到我的专辑");
		listview = (ListView) v.findViewById(R.id.dilaog_list);
		dialog.setContentView(v);
		adapter = new AlbumListAdapter(getActivity());
		String json = SaveWithJson.getDataWithGson(getActivity(), "ownlist");
		Gson gson = new Gson();
		List<Album> beans = gson.fromJson(json,
				new TypeToken<List<Album>>() {
				}.getType());
		// When the cache gives no JSON, Gson returns null and the list stays empty until the
		// loader delivers.
		if (beans != null) {
			adapter.addAll(beans);
		}
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClickListener);
		WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes();
		// Sizes the window at 290 by 350 density-independent pixels, converted to pixels for this
		// screen.
		p.width = DensityUtil.dip2px(getActivity(), 290);
		p.height = DensityUtil.dip2px(getActivity(), 350);
		dialog.getWindow().setAttributes(p);
		return dialog;
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_collect_cancel:
			dismiss();
			break;
		case R.id.add_collect_confirm:
			if (selectBean == -1) {// 没有选择专辑
				Toast.makeText(this.getActivity(), "您还没有选择专辑",
						Toast.LENGTH_SHORT).show();
			} else {// 已经选择了专辑
				if (listner != null) {
					// selectBean is a position; a reload moves it to the chosen album's new row.
					listner.onAlbumAdd(adapter.getItem(selectBean));
				}
				dismiss();
			}
			break;
		default:
			break;
		}
	}

	public void setListner(OnAlbumListner listner) {
		this.listner = listner;
	}

	public void ForceReload(Album bean) {
		// An album whose bguid is empty is not added. Either way the loader is then rerun, and its
		// result replaces all rows, including one added here.
		if (null != bean && bean.bguid.length() > 0) {// 如果有新的专辑
			adapter.add(bean);
		}
		((AsyncTaskLoader<?>) getLoaderManager().getLoader(NetDataLoader))
				.cancelLoad();
		getLoaderManager().getLoader(NetDataLoader).forceLoad();
	}

	@Override
	public Loader<List<Album>> onCreateLoader(int id, Bundle args) {
		AlbumOwnLoaderFromNet loader = new AlbumOwnLoaderFromNet(
				getActivity());
		loader.setAlbum("3");
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<Album>> loader,
			final List<Album> data) {
		// A null or empty result leaves the current rows and the cache unchanged.
		if (data != null && data.size() > 0) {
			new Thread(new Runnable() {
				public void run() {
					SaveWithJson.saveDataWithGson(Move2AlbumDialog.this
							.getActivity(), data, "ownlist");
				}
			}).start();
			// Replaces the rows wholesale; selectBean follows the chosen album by bguid, or is
			// cleared when that album is no longer in the new list.
			String selGuid = (selectBean >= 0 && selectBean < adapter.getCount())
					? adapter.getItem(selectBean).bguid : null;
			adapter.clear();
			adapter.addAll(data);
			selectBean = -1;
			for (int i = 0; selGuid != null && i < adapter.getCount(); i++) {
				if (selGuid.equals(adapter.getItem(i).bguid)) {
					selectBean = i;
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Album>> arg0) {
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Marks the tapped row as chosen and redraws so that its checkbox turns on.
			selectBean = position;
			adapter.notifyDataSetChanged();
			Album bean = adapter.getItem(position);
			// A row whose bguid is "-1" also asks the hosting activity, which must be a
			// ClipContentActivity, to open its add-collect dialog.
			if (bean.bguid.equals("-1")) {
				((ClipContentActivity) getActivity()).showAddCollectDialog();
			}
		}
	};

	/**
	 * Inner, non-static adapter, so getView can read the dialog's selectBean and imageLoader.
	 */
	public class AlbumListAdapter extends ArrayAdapter<Album> {
		protected Context context;
		private final LayoutInflater mInflater;

		public AlbumListAdapter(Context context) {
			super(context, R.layout.collect_add);
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View listItemLayout, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.dialog_list_item, parent,
					false);
			TextView text = (TextView) view.findViewById(R.id.dialog_item_text);
			ImageView image = (ImageView) view
					.findViewById(R.id.list_select_state);
			ImageView imageCorver = (ImageView) view
					.findViewById(R.id.list_icon);
			// The lock icon shows only when category_name is exactly the string "true".
			if ("true".equals(getItem(position).category_name)) {
				view.findViewById(R.id.list_lock).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.list_lock).setVisibility(View.GONE);
			}
			text.setText(getItem(position).name);
			if (selectBean == position) {
				image.setImageResource(R.drawable.ic_list_checkbox_on);
			} else {
				image.setImageResource(R.drawable.ic_list_checkbox_off);
			}
			String picUrl = getItem(position).image_url;
			// The cover is loaded only for a non-empty image_url; otherwise list_icon keeps the
			// visibility its layout gives it.
			if (picUrl != null && picUrl.length() != 0) {
				imageCorver.setVisibility(View.VISIBLE);
				imageLoader.displayImage(picUrl, imageCorver);
			}
			return view;
		}

		/**
		 * Adds the albums one at a time through add, in list order.
		 */
		public void addAll(List<Album> list) {
			for (Album alubm : list)
				this.add(alubm);
		}
	}
}
