/*
 * Builds the offline-download settings list: two blank spacer rows, the image-mode row, a
 * select-all switch and one switch per album that CollectAlbumCenter returns for category "-1".
 * Each album's on/off state lives in the private "download_album" preferences, keyed by album
 * name, and a missing key means on. The select-all switch clears that file to turn everything on,
 * or writes false for every list entry to turn everything off. Turning any album off unchecks
 * select-all. onResume redraws the rows so the image-mode text reflects changes made in
 * DownloadPicSettingActivity.
 */
package com.zalrabex.pages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseBackActivity;
import com.zalrabex.business.CollectAlbumCenter;
import com.zalrabex.models.Album;
import com.zalrabex.util.SlipButton;

import java.util.ArrayList;
import java.util.List;

public class DownloadSettingActivity extends BaseBackActivity implements
		AdapterView.OnItemClickListener {

	private static final String DOWNLOAD_TAG = "download_album";
	private List<Album> list = null;
	/**
	 * Holds the two spacer Album objects; any row whose item is in this list is drawn blank and
	 * cannot be clicked.
	 */
	private List<Album> groupkey = new ArrayList<Album>();

	MyAdapter adapter;

	@Override
	protected int getLayoutRes() {
		return R.layout.download_settings_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActivityTitle("离线下载设置");
		initData();
		adapter = new MyAdapter();

		ListView listview = (ListView) findViewById(R.id.listView1);
		listview.setOnItemClickListener(this);
		listview.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Resulting positions: 0 spacer, 1 image-mode row, 2 spacer, 3 select-all, 4 onward the
	 * albums. onItemClick and getView depend on these fixed positions.
	 */
	public void initData() {
		list = new ArrayList<Album>();

		Album album1 = new Album();
		Album album2 = new Album();
		groupkey.add(album1);
		groupkey.add(album2);

		list.add(album1);
		Album album = new Album();
		album.name = getString(R.string.download_options);
		list.add(album);
		list.add(album2);
		Album album3 = new Album();
		album3.name = getString(R.string.download_select_all_album);
		list.add(album3);
		CollectAlbumCenter center = new CollectAlbumCenter(this);
		List<Album> beans = center.getCollectAlbumByCategray("-1");
		list.addAll(beans);
	}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Position 1 is the image-mode row. Its view in getView also opens the same screen through
		// its own click listener.
		if (pos == 1) {
			Intent intent = new Intent();
			intent.setClass(this, DownloadPicSettingActivity.class);
			startActivity(intent);
		}
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Set only when row 3 is drawn. The album-row branch calls setCheck on it, so it stays
		 * null until row 3 has been drawn at least once.
		 */
		SlipButton allSlipButton = null;

		public SlipButton.OnChangedListener changeListener = new SlipButton.OnChangedListener() {
			public void OnChanged(View view, boolean CheckState) {
				Album alumb = (Album) view.getTag();
				SharedPreferences sharedata = getSharedPreferences(
						DOWNLOAD_TAG, MODE_PRIVATE);
				SharedPreferences.Editor sharedataEdit = sharedata.edit();
				// The state is keyed by album name, so albums that share a name also share one
				// switch state.
				sharedataEdit.putBoolean(alumb.name, CheckState);
				sharedataEdit.commit();
				// One album switched off means not all albums are on, so the select-all switch is
				// unchecked to match.
				if(!CheckState){
					allSlipButton.setCheck(false);
				}
			}
		};
		
		public SlipButton.OnChangedListener allchangeListener = new SlipButton.OnChangedListener() {
			public void OnChanged(View view, boolean CheckState) {
				if(CheckState){
					SharedPreferences sharedata = getSharedPreferences(
							DOWNLOAD_TAG, MODE_PRIVATE);
					SharedPreferences.Editor sharedataEdit = sharedata.edit();
					// Removing every key makes isAlubmOpened fall back to true, so each album
					// reads as on.
					sharedataEdit.clear();
					sharedataEdit.commit();
				}else{
					// Loops over the whole list, spacers and option rows included, and writes
					// false under each entry's name.
					for (Album album : list) {
						SharedPreferences sharedata = getSharedPreferences(
								DOWNLOAD_TAG, MODE_PRIVATE);
						SharedPreferences.Editor sharedataEdit = sharedata.edit();
						sharedataEdit.putBoolean(album.name, false);
						sharedataEdit.commit();
					}
				}
				// Redraws every row so the album switches show the new stored states.
				notifyDataSetChanged();
			}
		};
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Album getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Returning false keeps the spacer rows from taking clicks.
			if (groupkey.contains(getItem(position))) {
				return false;
			} else {
				return super.isEnabled(position);
			}
		}

		/**
		 * convertView is not reused; each call inflates a fresh layout and rebinds it.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			if (groupkey.contains(getItem(position))) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.download_layout_item_empty, null);
			} else if (position == 1) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.download_layout_item2, null);
				TextView text = (TextView) view
						.findViewById(R.id.micro_discussion_text_tv);
				SharedPreferences sp = getSharedPreferences("TYPE",
						MODE_PRIVATE);
				// Same three-way mapping as DownloadPicSettingActivity; for example, a stored
				// "FULL" shows download_options2.
				if ("AUTO".equals(sp.getString("TYPE", "AUTO"))) {
					text.setText(R.string.download_options1);
				} else if ("FULL".equals(sp.getString("TYPE", "AUTO"))) {
					text.setText(R.string.download_options2);
				} else if ("NONE".equals(sp.getString("TYPE", "AUTO"))) {
					text.setText(R.string.download_options3);
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DownloadSettingActivity.this,
								DownloadPicSettingActivity.class);
						startActivity(intent);
					}
				});
			} else if (position == 3) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.download_layout_item3, null);
				TextView text = (TextView) view.findViewById(R.id.micro_discussion_tv);
				text.setText(getItem(position).name);
				allSlipButton = (SlipButton) view
						.findViewById(R.id.loading_optimistion_sb);
				// The select-all switch is read under the select-all row's own name. After the off
				// branch writes false for every entry, it reads as off.
				allSlipButton.setCheck(isAlubmOpened(getItem(position)));
				allSlipButton.SetOnChangedListener(allchangeListener);
				allSlipButton.setTag(getItem(position));
			} else {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.download_layout_item4, null);
				TextView text = (TextView) view.findViewById(R.id.micro_discussion_tv);
				text.setText(getItem(position).name);
				SlipButton switchBtn = (SlipButton) view
						.findViewById(R.id.loading_optimistion_sb);
				boolean isOpen = isAlubmOpened(getItem(position));
				// An album drawn as off unchecks select-all, so select-all stays checked only
				// while every album drawn so far reads as on.
				if(!isOpen){
					allSlipButton.setCheck(false);
				}
				switchBtn.setCheck(isOpen);
				switchBtn.SetOnChangedListener(changeListener);
				// The tag carries the album so changeListener can find the preference key to
				// write.
				switchBtn.setTag(getItem(position));
			}
			return view;
		}
	}

	/**
	 * Defaults to true, so an album that has never been toggled, or whose key was cleared, counts
	 * as on.
	 */
	public boolean isAlubmOpened(Album album) {
		SharedPreferences sharedata = getSharedPreferences(DOWNLOAD_TAG,
				MODE_PRIVATE);
		return sharedata.getBoolean(album.name, true);
	}
}
