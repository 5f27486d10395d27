/*
 * A dialog fragment that lists the user's collections with a checkbox each, under a fixed first
 * row that starts creating a new collection, and hands the chosen CollectBean to an
 * onCollectListner on confirm. onCreateDialog shows the list cached under "ownlist" at once and
 * starts loader 0, a CollectListLoaderFromNet. A non-empty result rebuilds the rows in
 * onLoadFinished and is written back to the cache. selectBean, the selected position, is shared by
 * the row click handler, the adapter's checkbox drawing, confirm and the reload remap.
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
import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.models.CollectBean;
import com.zalrabex.pages.CollectListLoaderFromNet;
import com.zalrabex.util.DensityUtil;
import com.zalrabex.util.SaveWithJson;

import java.util.List;

public class Collect2CollectDialog extends DialogFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<List<CollectBean>> {

    private onCollectListner listner=null;

    private ListView listview=null;

    private CollectBeanListAdapter adapter=null;

    /**
     * -1 means nothing is selected; 0 is the create row, which can be tapped but never confirmed.
     */
    private int selectBean=-1;

    public static final int NetDataLoader=0;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectBean=position;
            adapter.notifyDataSetChanged();
            CollectBean bean=adapter.getItem(position);
            // The create row is recognised by the id "-1". Tapping it asks the hosting
            // ClipContentActivity to show its add dialog, and selectBean still becomes its
            // position.
            if("-1".equals(bean.getId())){
                ((ClipContentActivity)getActivity()).showAddCollectDialog();
            }
        }
    };

    public class CollectBeanListAdapter extends ArrayAdapter<CollectBean> {
        protected Context context;
        private final LayoutInflater mInflater;

        public CollectBeanListAdapter(Context context) {
            super(context, R.layout.collect_add);
            this.context = context;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View listItemLayout, ViewGroup parent) {
            // A fresh row is inflated on every call, ignoring the recycled view.
            View view = mInflater.inflate(R.layout.dialog_list_item, parent, false);
            TextView text=(TextView)view.findViewById(R.id.dialog_item_text);
            ImageView image=(ImageView)view.findViewById(R.id.list_select_state);
            text.setText(getItem(position).getCollect_name());
            // A null id is treated as empty, so the "-1" comparison below cannot throw.
            String item=getItem(position).getId();
            if(item==null)
            {
                item="";
            }
            // The create row gets grey text and a create icon instead of a checkbox, so selecting
            // it never draws a checked box.
            if(item.equals("-1"))
            {
                text.setTextColor(0xFF828282);
                image.setImageResource(R.drawable.ic_list_creat);
            }else {
                if (selectBean==position) {
                    image.setImageResource(R.drawable.ic_list_checkbox_on);
                } else {
                    image.setImageResource(R.drawable.ic_list_checkbox_off);
                }
            }
            return view;
        }

        public void addAll(List<CollectBean> list) {
            for (CollectBean collectBean : list) {
                add(collectBean);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Loader 0 is started or reattached here; its non-empty result later replaces the cached
        // rows.
        getLoaderManager().initLoader(NetDataLoader, null, this);
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        LayoutInflater inflater=(LayoutInflater)getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_list_base, null);
        v.findViewById(R.id.add_collect_cancel).setOnClickListener(this);
        v.findViewById(R.id.add_collect_confirm).setOnClickListener(this);
        listview=(ListView)v.findViewById(R.id.dilaog_list);
        dialog.setContentView(v);
        adapter=new CollectBeanListAdapter(getActivity());
        String json = SaveWithJson.getDataWithGson(getActivity(),"ownlist");
        Gson gson=new Gson();
        // When fromJson yields null, only the create row is shown until the loader returns.
        List<CollectBean> beans=gson.fromJson(json, new TypeToken<List<CollectBean>>(){}.getType());
        // The create row is added before the cached list so it sits at position 0, which confirm
        // and onLoadFinished rely on.
        CollectBean creatBean=new CollectBean();
        creatBean.setCollect_name("创建新收藏夹");
        creatBean.setId("-1");
        adapter.add(creatBean);
        if(beans!=null)
        {
            adapter.addAll(beans);
        }
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(onItemClickListener);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        // 290 by 350 dp are converted to pixels for the screen density.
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
                // Position 0 is the create row, so it counts as no choice, like -1, and the dialog
                // stays open with a toast.
                if(selectBean==-1||selectBean==0)
                {
                    Toast.makeText(getActivity(), "您还没有选择收藏夹", Toast.LENGTH_SHORT).show();
                }else if(listner!=null) {
                    listner.onCollectAdd(adapter.getItem(selectBean));
                    dismiss();
                }else {
                    dismiss();
                }
                break;
        }
    }

    public void setListner(onCollectListner listner) {
        this.listner = listner;
    }

    public void ForceReload(final CollectBean bean) {
        // A bean with a non-empty id is appended at once so it shows before the reload. The
        // running load is then cancelled and restarted, and its result rebuilds the list in
        // onLoadFinished. getLoader returns the loader started in onCreateDialog, so that must
        // have run first.
        if (bean!=null&&bean.getId().length()>0) {
            adapter.add(bean);
        }
        ((AsyncTaskLoader)getLoaderManager().getLoader(NetDataLoader)).cancelLoad();
        ((AsyncTaskLoader)getLoaderManager().getLoader(NetDataLoader)).forceLoad();
    }

    @Override
    public Loader<List<CollectBean>> onCreateLoader(int id, Bundle arg1) {
        // Only id 0 is served; any other id yields null.
        switch (id) {
            case NetDataLoader:
                return new CollectListLoaderFromNet(getActivity());
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<List<CollectBean>> arg0, final List<CollectBean> data) {
        // A null or empty result keeps the current rows. The refill puts the create row back first
        // so position 0 stays the create row, and the selection follows the chosen collection's id.
        if(data!=null&&data.size()>0)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SaveWithJson.saveDataWithGson(getActivity(), data,"ownlist");
                }
            }).start();
            // The id is read before clear, and index 0 is skipped because the create row is
            // re-added anyway. For example, selectBean 3 over rows [create, A, B, C] keeps C's id;
            // if the new data is [C, A], the loop starts at 1 and sets selectBean to 1.
            String selId=(selectBean>0&&selectBean<adapter.getCount())
                    ?adapter.getItem(selectBean).getId():null;
            adapter.clear();
            CollectBean creatBean=new CollectBean();
            creatBean.setCollect_name("创建新收藏夹");
            creatBean.setId("-1");
            adapter.add(creatBean);
            adapter.addAll(data);
            selectBean=-1;
            for (int i = 1; selId != null && i < adapter.getCount(); i++) {
                if (selId.equals(adapter.getItem(i).getId())) {
                    selectBean = i;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<CollectBean>> arg0) {
    }
}
