/*
 * Supplies one pull-to-close web view per clip for a list-style widget, reusing a recycled view
 * when one is passed in. getView inflates or reuses the view, then configView stops any load in
 * progress, blocks network images and, unless the first-init flag is still set, hands the view the
 * clip at that position. The flag starts true, so views configured before setFirstInit(false) get
 * no clip loaded.
 */
package com.zalrabex.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import com.zalrabex.android.R;
import com.zalrabex.models.Clip;
import com.zalrabex.pulltorefresh.library.ILoadingLayout;
import com.zalrabex.view.ClipContentWebView;

import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class ClipContentAdapter extends BaseAdapter {

    private Context     context  = null;

    private List<Clip>  clips    = null;

    private boolean     firstInit = true;

    public ClipContentAdapter(Context context) {
        this.context = context;
    }

    public ClipContentAdapter(Context context, List<Clip> urlList) {
        this(context);
        this.clips = urlList;
    }

    /**
     * Linear scan comparing ids; 0 is returned both for a match at the first clip and when nothing
     * matches or the list is null, because the exception from clips.size() is swallowed. With ids
     * a, b, c, "c" gives 2 and "z" gives 0.
     */
    public int getSelectionByClipID(String clipID) {
        try {
            final int count = clips.size();
            for (int i = 0; i < count; i++) {
                Clip clip = clips.get(i);
                if (clip.getId().equals(clipID)) {
                    return i;
                }
            }
        } catch (Exception e) {

        }
        return 0;
    }
    
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes if the list is reordered.
        return position;
    }

    public ClipContentWebView getView(int position, View convertView, ViewGroup parent) {
        ClipContentWebView clipContentWebView = null;
        // inflate a new pull-to-close web view when there is none to reuse
        if (convertView == null) {
            
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            clipContentWebView = (ClipContentWebView) inflater.inflate(R.layout.clip_content_pullwebview, null);
            // The close labels are set only when inflating; a reused view keeps the labels it
            // already has.
            ILoadingLayout loadingLayout = clipContentWebView.getLoadingLayoutProxy();
    
            loadingLayout.setPullLabel(context.getText(R.string.clipcontent_pull_close));
            loadingLayout.setRefreshingLabel(context.getText(R.string.clipcontent_pull_close));
            loadingLayout.setReleaseLabel(context.getText(R.string.clipcontent_pull_close));
            
            
        } else {
            clipContentWebView = (ClipContentWebView) convertView;
        }
        configView(position, clipContentWebView);
        return clipContentWebView;
    }

    private View configView(int position, ClipContentWebView view) {
        ClipContentWebView contentview = view;
        final WebView contentWebView = contentview.getRefreshableView();
        // Stopping first halts whatever page a recycled view was still loading before it is
        // reconfigured.
        contentWebView.stopLoading();
        contentWebView.getSettings().setBlockNetworkImage(true);
        if (!isFirstInit()) {
            Clip clip = getItem(position);
            contentview.loadClipByID(clip);
        }
        return view;
    }

    public boolean isFirstInit() {
        return firstInit;
    }

    public void setFirstInit(boolean firstInit) {
        this.firstInit = firstInit;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return clips != null ? clips.size() : 0;
    }

    @Override
    public Clip getItem(int position) {
        // With a list, an out-of-range position throws from List.get; without one, null is
        // returned.
        return clips != null ? clips.get(position) : null;
    }

}
