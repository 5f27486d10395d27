/*
 * A fragment variant whose loader fetches the logged-in user's clips from the network, with an
 * optional SHOW_IMAGE argument set by the factory method.
 */
package com.zalrabex.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.zalrabex.models.Clip;
import com.zalrabex.util.FetchBoardClipAdapter;

import java.util.List;

/**
 * Clip list of the logged-in user, loaded from the network.
 */
public class MyClipListFragment extends CliplistFregment {

    public static CliplistFregment  newInstance() {
        return new MyClipListFragment();
    }
    
    static CliplistFregment  newInstance(boolean showImage) {
    	MyClipListFragment f = new MyClipListFragment();
        Bundle args = new Bundle();
        args.putBoolean("SHOW_IMAGE", showImage);
        f.setArguments(args);
        return f;
    }

    @Override
    public Loader<List<Clip>> onCreateLoader(int id, Bundle args) {
        // Only loader id NetDataLoader is supported; it fetches the user's own clips.
    	if(id == NetDataLoader) {
    		// A missing login gives an empty guid, not null, before the adapter is built.
    		String userGuid = getActivity().getSharedPreferences("USER_LOGIN_INFO", Context.MODE_PRIVATE).getString("UserGuid", "");
    		fetchClipAdapter = new FetchBoardClipAdapter(getActivity(), userGuid, true);
            return new ClipListLoaderFromNet(getActivity(), fetchClipAdapter);
        }
    	// Any other loader id gets no loader.
    	return null;
    }

}
