/*
 * Builds a two-pane layout with a collection list and a clip list, adding both fragments in one
 * transaction the first time. When the list fragment already exists, it reattaches this fragment
 * as that list's selection listener instead. The stored user guid is read once in onCreate.
 */
package com.zalrabex.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrabex.android.R;
import com.zalrabex.models.CollectBean;

public class CollectFragment extends Fragment implements
		CollectlistFregment.onCollectSelectedListner {
	String userGuid = null;
	ListView collectListView = null;
	CliplistFregment clipFragment= null;

	/**
	 * albumId is not stored; every call returns a fragment without arguments.
	 */
	static CollectFragment newInstance(String albumId) {
		return new CollectFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The value is "" when no user guid is stored.
		userGuid = getActivity().getSharedPreferences(
				"USER_LOGIN_INFO", Context.MODE_PRIVATE).getString(
				"UserGuid", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout v = (LinearLayout) inflater.inflate(
				R.layout.collect_layout_new, container, false);
		

		// A list fragment found in the container means both fragments were already added, for
		// example after recreation.
		Fragment existingList = getFragmentManager().findFragmentById(R.id.collect_layout_listview);
		if (existingList == null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Static lookup resolves this to the inherited CliplistFregment.newInstance(boolean),
			// so the result is a base CliplistFregment with images hidden.
			clipFragment = CollectClipListFragment.newInstance(false);
			ft.add(R.id.collect_layout_pulllist, clipFragment);
			
			CollectlistFregment collectList = CollectlistFregment.newInstance("");
			collectList.setListner(this);
			ft.add(R.id.collect_layout_listview, collectList);
			ft.commit();
		} else {
			clipFragment = (CliplistFregment) getFragmentManager().findFragmentById(R.id.collect_layout_pulllist);
			((CollectlistFregment) existingList).setListner(this);
		}

		return v;
	}



	@Override
	public void onCollectSelect(CollectBean collect) {
		
		
		
	}

}
