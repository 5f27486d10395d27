package com.zalrabex.pages;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.zalrabex.models.Album;

import java.util.List;

/**
 * Base of the album grid adapters; subclasses keep the list and build the cells.
 */
public abstract class GridAdapterJianKe extends BaseAdapter {

	public GridAdapterJianKe(Context context, GridView gridView, List<Album> list) {
	}
}
