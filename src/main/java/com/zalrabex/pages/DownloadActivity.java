/*
 * Shows collected albums queued for offline download and drives a shared SingleThreadDownLoader.
 * On first use it builds the list from the collected albums of category "-1", keeps only those
 * enabled in preferences, and stores the list in GlobalCache. Later creations reuse that cached
 * list. Every cached album is queued and loading starts. Download callbacks find each album by its
 * bguid, update its state and step, and redraw the matching tagged row. The listener is attached
 * in onResume and detached in onPause, so progress reaches the rows only while the activity is in
 * the foreground.
 */
package com.zalrabex.pages;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseBackActivity;
import com.zalrabex.business.CollectAlbumCenter;
import com.zalrabex.models.Album;
import com.zalrabex.models.AlbumDownLoad;
import com.zalrabex.models.AlbumDownLoad.downLoadState;
import com.zalrabex.offline.core.SingleThreadDownLoader;
import com.zalrabex.offline.core.assist.AlbumDownLoadListner;
import com.zalrabex.offline.core.assist.SimpeAlbumDownloadListner;
import com.zalrabex.util.constants.GlobalCache;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseBackActivity implements
		View.OnClickListener {
	private static final String DOWNLOAD_TAG = "download_album";

	IntentFilter filter1;

	public static final int NetDataLoader = 0x00;

	private Button pauseAll;
	private Button setting;
	/**
	 * Static, so the paused state and the matching button label carry over to later instances of
	 * this activity.
	 */
	private static boolean isPause = false;

	private ListView listview = null;

	private AlbumListAdapter adapter = null;
	
	SingleThreadDownLoader downloader=SingleThreadDownLoader.getDownLoadInstence(this);

	/**
	 * Each callback sets the album's state before looking up its row. When the row is off screen,
	 * findViewWithTag returns null and the exception from configerView is caught, but the model
	 * keeps the new state and the row shows it the next time it is drawn. The same catch covers a
	 * bguid that matches no album.
	 */
	private AlbumDownLoadListner albumDownLoadListner = new SimpeAlbumDownloadListner() {

		@Override
		public void onLoadingUpdate(String bguid, int mStep) {

			try{
				
				AlbumDownLoad album =adapter.getAlbumByAlbumBguid(bguid);
				
				// The step is shown directly as a percentage, so a step of 42 displays as "42%".
				album.step=mStep;
				album.downloadState=downLoadState.inprogress;
			
			
				adapter.configerView(listview.findViewWithTag(bguid), album);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadingStarted(String bguid) {
			try{
			AlbumDownLoad album =adapter.getAlbumByAlbumBguid(bguid);
			album.downloadState=downLoadState.inprogress;
			adapter.configerView(listview.findViewWithTag(bguid), album);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}

		@Override
		public void onLoadingComplete(String bguid) {
			try{
			AlbumDownLoad album =adapter.getAlbumByAlbumBguid(bguid);
			album.step=100;
			album.downloadState=downLoadState.sucess;
			adapter.configerView(listview.findViewWithTag(bguid), album);
			}catch(Exception e){
				e.printStackTrace();
			}
		
		}

		@Override
		public void onLoadingFailed(String bguid) {
			try{
			AlbumDownLoad album =adapter.getAlbumByAlbumBguid(bguid);
			
			album.downloadState=downLoadState.failed;

			adapter.configerView(listview.findViewWithTag(bguid), album);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActivityTitle("\u79bb\u7ebf\u4e0b\u8f7d");

		listview = (ListView) findViewById(R.id.listView1);

		adapter = new AlbumListAdapter(this);
		
		List<AlbumDownLoad> alubms=GlobalCache.sharedCache().getDownloadAlbum();
		// With no cached list, one is built and stored so later visits skip the preference
		// filtering and reuse the same AlbumDownLoad objects.
		if(alubms==null){
		List<Album> temps = new CollectAlbumCenter(this)
				.getCollectAlbumByCategray("-1");

		
		
		List<AlbumDownLoad> downloads=new ArrayList<AlbumDownLoad>() ;
		for(Album alubm:temps){
			if(isAlubmOpened(alubm.name)){
				downloads.add(new AlbumDownLoad(alubm));
			}			
		}
		
		GlobalCache.sharedCache().setDownloadAlbum(downloads);
		
		
		if(downloads.size() >0){
			adapter.addAll(downloads);
		}
		
		}else{
			if(alubms.size()>0){
				adapter.addAll(alubms);
			}
		}

		pauseAll = (Button) findViewById(R.id.btn_pause_all);
		setting = (Button) findViewById(R.id.btn_download_setting);

		pauseAll.setOnClickListener(this);
		setting.setOnClickListener(this);

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClickListener);

		List<AlbumDownLoad> list=GlobalCache.sharedCache().getDownloadAlbum();
		// Queues every album in the shared cache, which can include albums that addAll filtered
		// out of the visible list.
		for(AlbumDownLoad album:list ){
		
			downloader.LoadAlbum(album, albumDownLoadListner);
		}
		
		downloader.startLoad();
		
		// Restores the button label to match the static pause flag.
		if (isPause) {
			pauseAll.setText("\u5168\u90e8\u5f00\u59cb");
		} else {
			pauseAll.setText("\u5168\u90e8\u6682\u505c");
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	public void ForceReload(Album bean) {

		// A null bean or one with an empty bguid adds no row, but any existing loader is still reloaded.
		if (bean != null && bean.bguid.length() > 0) {
			AlbumDownLoad album = new AlbumDownLoad(bean);
			adapter.add(album);

		}

		Loader<Object> loader = getSupportLoaderManager().getLoader(NetDataLoader);
		if (loader != null) {
			((AsyncTaskLoader) loader).cancelLoad();
			loader.forceLoad();
		}

	}

	@Override
	protected int getLayoutRes() {
		return R.layout.download_layout;
	}

	public class AlbumListAdapter extends ArrayAdapter<AlbumDownLoad> {
		protected Context context;

		private final LayoutInflater mInflater;

		public AlbumListAdapter(Context context) {
			// The resource id passed to the superclass is not used for drawing, because getView
			// inflates its own layout.
			super(context, R.layout.collect_add);
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Adds only albums whose preference flag is enabled; names with no stored flag count as
		 * enabled.
		 */
		public void addAll(List<AlbumDownLoad> list) {
			for (AlbumDownLoad alubm : list) {
				if (isAlubmOpened(alubm.name))
					add(alubm);
			}
		}

		@Override
		public View getView(int position, View listItemLayout, ViewGroup parent) {

			listItemLayout = mInflater.inflate(R.layout.download_layout_item,
					parent, false);
			
			// tagged with the bguid so download callbacks can find the row
			listItemLayout.setTag(getItem(position).bguid);

			configerView(listItemLayout, getItem(position));
			return listItemLayout;
		}

		/**
		 * Linear scan by bguid that returns the first match, or null when no row has that bguid.
		 */
		public AlbumDownLoad getAlbumByAlbumBguid(String bguid){
			
			for(int i=0;i<getCount();i++){
				if(getItem(i).bguid.equals(bguid))
					return getItem(i);
			}
			
			return null;
			
			
		}
		public void configerView(View listItemLayout,
				AlbumDownLoad albumDownLoad) {
			TextView text = (TextView) listItemLayout
					.findViewById(R.id.download_title);

			text.setText(albumDownLoad.name);

			TextView progress = (TextView) listItemLayout
					.findViewById(R.id.download_progress);

			ImageView imageState = (ImageView) listItemLayout
					.findViewById(R.id.download_stateImage);

			// Each state sets the progress text and the icon: success uses the finished icon,
			// pause uses the start icon, and in-progress, failed and wait use the pause icon.
			switch (albumDownLoad.downloadState) {
			case sucess:
				progress.setText("\u5df2\u5b8c\u6210");
				imageState.setImageResource(R.drawable.ic_download_finished);
				break;

			case inprogress:
				progress.setText(albumDownLoad.step + "%");
				imageState.setImageResource(R.drawable.ic_download_pause);
				break;

			case failed:
				progress.setText("\u4e0b\u8f7d\u5931\u8d25");
				imageState.setImageResource(R.drawable.ic_download_pause);
				break;

			case wait:
				progress.setText("\u7b49\u5f85\u4e2d...");
				imageState.setImageResource(R.drawable.ic_download_pause);
				break;

			case pause:
				progress.setText("\u5df2\u6682\u505c");
				imageState.setImageResource(R.drawable.ic_download_start);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pause_all: {
			// Pausing marks every unfinished album as pause, and resuming marks them as wait
			// before the downloader restarts. Finished albums keep their success state either way.
			isPause = !isPause;
			if (isPause) {
				downloader.puase();
			
				pauseAll.setText("\u5168\u90e8\u5f00\u59cb");
				if (adapter != null) {
					int count = adapter.getCount();
					for (int i = 0; i < count; i++) {
						
						AlbumDownLoad album=adapter.getItem(i);
						if(album.downloadState!=downLoadState.sucess){
							album.downloadState=downLoadState.pause;
						}
					
					}
					adapter.notifyDataSetChanged();

					
				}

			} else {
				pauseAll.setText("\u5168\u90e8\u6682\u505c");
				if (adapter != null) {
					int count = adapter.getCount();
					for (int i = 0; i < count; i++) {
						AlbumDownLoad album=adapter.getItem(i);
						if(album.downloadState!=downLoadState.sucess){
							album.downloadState=downLoadState.wait;
						}
					}
					downloader.resume();
					adapter.notifyDataSetChanged();
				} else {
				    downloader.resume();
				}

			}
			break;
		}
		case R.id.btn_download_setting: {

			Intent intent = new Intent();
			intent.setClass(this, DownloadSettingActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}

	}



	@Override
	protected void onResume() {
		super.onResume();
		downloader.setDownloadListner(albumDownLoadListner);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		downloader.setDownloadListner(null);

	}

	public boolean isAlubmOpened(String albumName) {
		// Reads a per-album boolean from the private preferences file; absent names default to
		// true.
		SharedPreferences album_shared = getSharedPreferences(DOWNLOAD_TAG, Context.MODE_PRIVATE);
		return album_shared.getBoolean(albumName, true);

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			AlbumDownLoad bean = adapter.getItem(position);
			
			// Waiting or in-progress albums are cancelled, and paused or failed ones are reloaded,
			// while a finished album is left alone. This handler does not set the state itself,
			// and the list is redrawn afterwards in every case.
			if (bean.downloadState == downLoadState.wait
					|| bean.downloadState == downLoadState.inprogress) {
				
				downloader.cancleDownload(bean);
			} else if (bean.downloadState == downLoadState.pause
					|| bean.downloadState == downLoadState.failed) {
				
				
				downloader.reloadAlubm(bean);
				
				
			}
			
			adapter.notifyDataSetChanged();
		}
	};

}
