/*
 * Grid adapter that shows albums as cells with a cover image, a name, a lock icon and a badge for
 * unchecked clips. It passes the list to GridAdapterJianKe and also keeps its own reference, which
 * getCount, getView and the accessors use. setmAlbumList replaces only this class's reference.
 * Because convertView is reused, getView sets every part of the cell on each call so nothing leaks
 * from a previously bound album.
 */
package com.zalrabex.pages;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrabex.android.R;
import com.zalrabex.models.Album;

import java.util.List;

public class SubscriptionGridViewAdapter extends GridAdapterJianKe {

	private List<Album> mAlbumList;
	private Context mContext;
	public boolean mGridViewloaded = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Overwritten on every getView call, so it refers to the badge of the last cell bound.
	 */
	private TextView tvNum;
	public SubscriptionGridViewAdapter(Context context, GridView gridView,List<Album> list) {
		super(context, gridView, list);
		this.mAlbumList=list;
		mContext=context;
	}

	@Override
	public int getCount() {
		return mAlbumList == null ? 0 : mAlbumList.size();
	}

	
	public List<Album> getmAlbumList() {
		return mAlbumList;
	}

	public void setmAlbumList(List<Album> mAlbumList) {
		this.mAlbumList = mAlbumList;
	}

	@Override
	public Object getItem(int position) {
		// Returns null and id 0 for every position. The album for a cell is reached through the
		// view's tag instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Appends to the adapter's own list. The grid shows the new album only after
	 * notifyDataSetChanged is called.
	 */
	public boolean addAlbum(Album album) {
		return mAlbumList.add(album);
	}

	public List<Album> getAlbumList() {
		return mAlbumList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View albumLayout;
		if (convertView == null) {
			albumLayout = LayoutInflater.from(mContext).inflate(R.layout.album_item, null);
		} else {
			albumLayout = convertView;
		}
		ImageView iv=(ImageView) albumLayout.findViewById(R.id.album_image);
		TextView tv_name=(TextView) albumLayout.findViewById(R.id.album_name);
		tvNum=(TextView) albumLayout.findViewById(R.id.new_num_tv);
		// The lock is shown only when category_name is the exact string "true".
		if ("true".equals(mAlbumList.get(position).category_name)) {
			albumLayout.findViewById(R.id.lock_icon).setVisibility(View.VISIBLE);
		}else {
			albumLayout.findViewById(R.id.lock_icon).setVisibility(View.GONE);
		}
		tv_name.setText(mAlbumList.get(position).name);
		String num=mAlbumList.get(position).uncheckclipcount;
		// Attaches the Album for this cell, so it can be read back from the view with getTag.
		albumLayout.setTag(mAlbumList.get(position));
		// Cells without an image URL are cleared, so a reused view shows no other board's image.
		if (mAlbumList.get(position).image_url!=null&&mAlbumList.get(position).image_url.length()!=0) {
			imageLoader.displayImage(mAlbumList.get(position).image_url, iv);
		} else {
			imageLoader.cancelDisplayTask(iv);
			iv.setImageDrawable(null);
		}
		// A positive count shows the badge, capped as text: "7" gives "7", "150" gives "99+", and
		// "0" or empty hides it. A non-numeric count throws NumberFormatException, which is not
		// caught here.
		if (!TextUtils.isEmpty(num)&&(Integer.parseInt(num)>0)) {
			tvNum.setVisibility(View.VISIBLE);
			if (Integer.parseInt(num)>99) {
				tvNum.setText("99+");
			}else {
				tvNum.setText(Integer.parseInt(num)+"");
			}
		}else {
			// INVISIBLE rather than GONE keeps the badge's space, so the cell layout does not
			// shift between albums.
			tvNum.setVisibility(View.INVISIBLE);
		}
		return albumLayout;
	}
}
