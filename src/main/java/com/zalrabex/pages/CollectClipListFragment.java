/*
 * Lists the clips of one collection by giving the inherited clip list a SimpleFetchClipAdapter
 * built from an album id that comes in through the fragment arguments. It also sets the empty
 * view's message for that case.
 */
package com.zalrabex.pages;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.zalrabex.android.R;
import com.zalrabex.models.Clip;
import com.zalrabex.util.SimpleFetchClipAdapter;

import java.util.List;

public class CollectClipListFragment extends CliplistFregment {
	static String TagID = "TagID";

	static CliplistFregment newInstance(boolean showImage, String album_id) {
		CollectClipListFragment f = new CollectClipListFragment();
		Bundle b = new Bundle();
		b.putBoolean(SHOW_IMAGE, showImage);
		b.putString(TagID, album_id);
		f.setArguments(b);
		return f;
	}

	String albumID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Null if the arguments lack the key.
			albumID = args.getString(TagID);
		}
	}

	@Override
	public Loader<List<Clip>> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case NetDataLoader:
			fetchClipAdapter = new SimpleFetchClipAdapter(getActivity(),
					albumID, true);
			ClipListLoaderFromNet loader = new ClipListLoaderFromNet(
					getActivity(), fetchClipAdapter);
			// emptyView is already set because initLoader runs in onActivityCreated, after
			// onCreateView.
			emptyView.setMsg(getString(R.string.collect_empty));
			emptyView.setBtnVisble(View.GONE);
			return loader;
		}
		return null;
	}
}
