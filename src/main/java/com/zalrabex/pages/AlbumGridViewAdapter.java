/*
 * Binds an AlbumList to a grid of album_item cells. Each getView call reuses or inflates a cell,
 * then fills in the title, lock icon and cover image for the album at that position and hides the
 * unread counter. Cover images load through the shared ImageLoader singleton.
 */
package com.zalrabex.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrabex.android.R;
import com.zalrabex.models.Album;
import com.zalrabex.models.AlbumList;

public class AlbumGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private AlbumList mAlbumList;
	/**
	 * Overwritten on every getView call, so it only ever holds the image view of the most recently
	 * bound cell.
	 */
	private ImageView albumImage;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private GridView mGridView;
	public AlbumGridViewAdapter(Context c, AlbumList albumList,
			GridView gridView) {
		mContext = c;
		mAlbumList = albumList;
		mGridView = gridView;
	}

	@Override
	public int getCount() {
		return mAlbumList.size();
	}

	/**
	 * Returns the position itself rather than the Album, so callers must index mAlbumList
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View iv = convertView;
		// Only a RelativeLayout convertView is reused; any other recycled view gets a fresh
		// album_item inflation.
		if (convertView == null || (!(convertView instanceof RelativeLayout))) {
			iv = LayoutInflater.from(mContext).inflate(R.layout.album_item,
					null);
		}
		albumImage = (ImageView) iv.findViewById(R.id.album_image);
		TextView albumTitle = (TextView) iv.findViewById(R.id.album_name);
		View unreadView = (View) iv.findViewById(R.id.new_num_tv);
		unreadView.setVisibility(View.INVISIBLE);
		Album album = mAlbumList.get(position);
		albumTitle.setText(album.name);
		// The lock shows only when category_name is exactly the string "true"; null or any other
		// value hides it with GONE, which also frees its layout space.
		if ("true".equals(album.category_name)) {

			iv.findViewById(R.id.lock_icon).setVisibility(View.VISIBLE);
		} else {
			iv.findViewById(R.id.lock_icon).setVisibility(View.GONE);
		}
		String picUrl = album.image_url;
		// A null or empty image_url clears the ImageView.
		if (picUrl != null && picUrl.length() != 0)
			imageLoader.displayImage(picUrl, albumImage);
		else {
			// Cancelling first stops a pending load for the album this recycled cell showed before
			// from landing after the image is cleared.
			imageLoader.cancelDisplayTask(albumImage);
			albumImage.setImageDrawable(null);
		}

		return iv;
	}

}
