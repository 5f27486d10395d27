/*
 * A dialog fragment that lists the user's albums, one checkable row each, and hands the chosen
 * album to an OnAlbumListner on confirm. onCreateDialog fills the list at once from the JSON
 * cached under "ownlist" and starts loader 0, an AlbumOwnLoaderFromNet. When that loader returns a
 * non-empty list, onLoadFinished replaces the rows and writes the list back to the cache.
 * selectBean is the shared selection index: row taps set it, the adapter reads it to draw
 * checkboxes, confirm reads it, and each reload remaps it.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.models.Album;
import com.zalrabex.pages.AlbumOwnLoaderFromNet;
import com.zalrabex.util.DensityUtil;
import com.zalrabex.util.SaveWithJson;

import java.util.List;

public class Collect2AlbumDialog extends DialogFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<List<Album>> {

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private OnAlbumListner listner=null;

    private ListView listview=null;

    private AlbumListAdapter adapter=null;

    /**
     * Adapter position of the selected album, or -1 when none is chosen. It indexes the current
     * adapter contents, so it must be remapped whenever those are replaced.
     */
    private int selectBean=-1;

    public static final int NetDataLoader=0;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The index is stored before notifyDataSetChanged so the redraw moves the checkbox to
            // this row. An album whose bguid is "-1" also asks the hosting ClipContentActivity to
            // open its add dialog, and it stays selected.
            selectBean=position;
            adapter.notifyDataSetChanged();
            Album bean=adapter.getItem(position);
            if(bean.bguid.equals("-1")){
                ((ClipContentActivity)getActivity()).showAddCollectDialog();
            }
        }
    };

    public class AlbumListAdapter extends ArrayAdapter<Album> {
        protected Context context;
        private final LayoutInflater mInflater;

        public AlbumListAdapter(Context context) {
            super(context, R.layout.collect_add);
            this.context = context;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View listItemLayout, ViewGroup parent) {
            // Every call inflates a fresh row and ignores the recycled view, so nothing from an
            // earlier album carries over.
            View view = mInflater.inflate(R.layout.dialog_list_item, parent, false);
            TextView text=(TextView)view.findViewById(R.id.dialog_item_text);
            ImageView image=(ImageView)view.findViewById(R.id.list_select_state);
            ImageView imageCorver = (ImageView) view.findViewById(R.id.list_icon);
            // The lock icon is shown only when category_name holds exactly the string "true".
            if ("true".equals(getItem(position).category_name)) {
                view.findViewById(R.id.list_lock).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.list_lock).setVisibility(View.GONE);
            }
            text.setText(getItem(position).name);
            if (selectBean==position) {
                image.setImageResource(R.drawable.ic_list_checkbox_on);
            } else {
                image.setImageResource(R.drawable.ic_list_checkbox_off);
            }
            String picUrl = getItem(position).image_url;
            // The cover is shown only for a non-empty URL; otherwise list_icon keeps whatever
            // visibility the layout gives it.
            if ((picUrl != null) && (picUrl.length() != 0)) {
                imageCorver.setVisibility(View.VISIBLE);
                imageLoader.displayImage(picUrl, imageCorver);
            }
            return view;
        }

        public void addAll(List<Album> list) {
            for (Album alubm : list) {
                add(alubm);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Loader 0 is started or reattached before the cached rows are shown; its result arrives
        // in onLoadFinished and replaces them.
        getLoaderManager().initLoader(NetDataLoader, null, this);
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        LayoutInflater inflater=(LayoutInflater)getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_list_base, null);
        v.findViewById(R.id.add_collect_cancel).setOnClickListener(this);
        v.findViewById(R.id.add_collect_confirm).setOnClickListener(this);
        ((TextView)v.findViewById(R.id.dialogTitle)).setText("收集到我的专辑");
        listview=(ListView)v.findViewById(R.id.dilaog_list);
        dialog.setContentView(v);
        adapter=new AlbumListAdapter(getActivity());
        String json = SaveWithJson.getDataWithGson(getActivity(),"ownlist");
        Gson gson=new Gson();
        // When fromJson yields null, the list starts empty and is filled only once the loader
        // returns.
        List<Album> beans=gson.fromJson(json, new TypeToken<List<Album>>(){}.getType());
        if(beans!=null)
        {
            adapter.addAll(beans);
        }
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(onItemClickListener);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        // 290 by 350 dp are converted to pixels for this screen's density.
        p.width =DensityUtil.dip2px(getActivity(), 290) ;    //宽度
        p.height =DensityUtil.dip2px(getActivity(), 350) ;   //高度
        dialog.getWindow().setAttributes(p);   //设置生效
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_collect_cancel:
                dismiss();
                break;
            case R.id.add_collect_confirm:
                // Confirming with nothing chosen shows a toast and keeps the dialog open.
                // Otherwise the dialog is dismissed, and the album at selectBean goes to the
                // listener only when one is set.
                if(selectBean==-1)
                {
                    Toast.makeText(getActivity(), "您还没有选择专辑", Toast.LENGTH_SHORT).show();
                }else if (listner!=null) {
                    listner.onAlbumAdd(adapter.getItem(selectBean));
                    dismiss();
                }else {
                    dismiss();
                }
                break;
        }
    }

    public void setListner(OnAlbumListner listner) {
        this.listner = listner;
    }

    /**
     * An album with a non-empty bguid is appended at once so it shows before the network reply.
     * The running load is then cancelled and a fresh one forced, and its result replaces the whole
     * list in onLoadFinished. getLoader returns the loader started in onCreateDialog, so that must
     * have run first.
     */
    public void ForceReload(final Album bean) {

        if (bean!=null&&bean.bguid.length()>0) {
            adapter.add(bean);
        }
        ((AsyncTaskLoader)getLoaderManager().getLoader(NetDataLoader)).cancelLoad();
        ((AsyncTaskLoader)getLoaderManager().getLoader(NetDataLoader)).forceLoad();
    }

    @Override
    public Loader<List<Album>> onCreateLoader(int id, Bundle arg1) {
        AlbumOwnLoaderFromNet loader=new AlbumOwnLoaderFromNet(getActivity());
        loader.setAlbum("3");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<Album>> loader, final List<Album> data) {
        // A null or empty result keeps the list already shown. The cache write runs on its own
        // thread while the adapter is refilled here. selectBean follows the chosen album by bguid,
        // or is cleared when that album is no longer in the new list.
        if(data!=null&&data.size()>0)
        {
            // The bguid is read before clear, since the old row at selectBean is gone afterwards.
            // For example, selectBean 2 over rows A, B, C keeps C's bguid; if the new data lists C
            // first, the selection becomes 0.
            String selGuid=(selectBean>=0&&selectBean<adapter.getCount())
                    ?adapter.getItem(selectBean).bguid:null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SaveWithJson.saveDataWithGson(getActivity(), data,"ownlist");
                }
            }).start();
            adapter.clear();
            adapter.addAll(data);
            selectBean=-1;
            for (int i = 0; selGuid != null && i < adapter.getCount(); i++) {
                if (selGuid.equals(adapter.getItem(i).bguid)) {
                    selectBean = i;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Album>> arg0) {
    }
}
