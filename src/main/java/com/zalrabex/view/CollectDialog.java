/*
 * Shows a dialog listing the user's collections and lets them pick one or ask to create a new one.
 * The list is filled first from the JSON copy saved locally under "ownlist". A network loader is
 * started at the same time, and any non-empty result it returns replaces the list and is written
 * back to that local copy on a background thread. Tapping a row passes that CollectBean to the
 * registered listener and closes the dialog. ForceReload appends a newly created item and restarts
 * the network loader.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.models.CollectBean;
import com.zalrabex.pages.CollectListLoaderFromNet;
import com.zalrabex.util.DensityUtil;
import com.zalrabex.util.SaveWithJson;

import java.util.List;

public class CollectDialog extends DialogFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<List<CollectBean>>{

    /**
     * Loader id used by onCreateDialog to start the loader, by ForceReload to look it up again and
     * by onCreateLoader to decide what to build.
     */
    public final static int NetDataLoader = 0;
    private onCollectListner listner = null;
    private ListView listview = null;
    private CollectBeanListAdapter adapter = null;

    /**
     * The listener is optional, but the dialog is dismissed after any row tap whether or not a
     * listener is set.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(listner != null){
                listner.onCollectAdd(adapter.getItem(position));
            }
            CollectDialog.this.dismiss();
        }
    };

    public CollectDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getLoaderManager().initLoader(NetDataLoader, null, this);
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.collect_dialog, null);
        v.findViewById(R.id.add_collect).setOnClickListener(this);
        listview = (ListView)v.findViewById(R.id.collectlistview);
        dialog.setContentView(v);

        adapter = new CollectBeanListAdapter(getActivity());
        //load data from localstore
        String json = SaveWithJson.getDataWithGson(getActivity(), "ownlist");
        // Gson yields null when nothing has been saved yet, so the null check below leaves the
        // list empty until the network result arrives.
        Gson gson = new Gson();
        List<CollectBean> beans = gson.fromJson(json,new TypeToken<List<CollectBean>>(){}.getType());
        if(beans != null){
            adapter.addAll(beans);
        }
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(onItemClickListener);

        // Only the width is changed, to 290 dp converted to pixels for the screen density, so the
        // dialog is the same physical width on every device.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.dip2px(getActivity(), 290);
        dialog.getWindow().setAttributes(params);
        return dialog;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the add_collect view uses this listener. The cast means this dialog must be hosted by a
     * ClipContentActivity, or the tap throws ClassCastException.
     */
    @Override
    public void onClick(View v) {

        ((ClipContentActivity) getActivity()).showAddCollectDialog();
    }

    public void setListner(onCollectListner listner) {
        this.listner = listner;
    }

    //重新刷新
    public void ForceReload(CollectBean bean){
        // A non-null bean must have a non-null id. A bean with an empty id is not shown, but the
        // reload below still runs.
        if(bean != null && bean.getId().length() > 0){
            adapter.add(bean);
        }
        ((AsyncTaskLoader)getLoaderManager().getLoader(NetDataLoader)).cancelLoad();
        getLoaderManager().getLoader(NetDataLoader).forceLoad();
    }

    //loaderManager回调函数
    @Override
    public Loader<List<CollectBean>> onCreateLoader(int id, Bundle args) {
        // Any id other than NetDataLoader gets no loader.
        if (id == NetDataLoader) {
            return new CollectListLoaderFromNet(getActivity());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<CollectBean>> loader, final List<CollectBean> data) {
        // A null or empty network result is ignored, so the cached or current rows stay on screen
        // instead of being wiped.
        if (data != null && data.size()>0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Writes the fresh list back under the same "ownlist" key that onCreateDialog
                    // reads. It runs on its own thread so the file write does not hold up the UI
                    // thread.
                    SaveWithJson.saveDataWithGson(getActivity(), data, "ownlist");
                }
            }).start();
            // Clear then add: for example, 2 cached rows and 5 from the network give 5 rows, not
            // 7.
            adapter.clear();
            adapter.addAll(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<CollectBean>> loader) {
    }

    public class CollectBeanListAdapter extends ArrayAdapter<CollectBean> {
        private final LayoutInflater mInflater;
        protected Context context;

        public CollectBeanListAdapter(Context context) {
            super(context, R.layout.collect_add);
            this.context = context;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public View getView(int position, View listItemLayout, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing listItemLayout, and shows only
            // the collect name.
            View view = mInflater.inflate(R.layout.collect_list_item, parent, false);
            TextView text = (TextView) view.findViewById(R.id.collect_list_item_text);
            text.setText(getItem(position).getCollect_name());
            return  view;
        }
        /**
         * Adds items one at a time through ArrayAdapter.add, so each item notifies the list by
         * default.
         */
        public void addAll(List<CollectBean> list){
            for(CollectBean bean:list){
                add(bean);
            }
        }
    }


}
