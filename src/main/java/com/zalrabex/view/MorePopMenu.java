/*
 * A drop-down popup menu with four fixed rows: messages, search, downloads and settings. Each row
 * is built from two parallel arrays of string and icon resources. A row's button stores its
 * position in its tag, and one shared click listener maps that position to an activity, starts it
 * and then closes the popup. The first row also shows an unread count, read each time it is bound
 * from JSON saved locally under "msgTag".
 */
package com.zalrabex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrabex.android.R;
import com.zalrabex.discover.SearchActivity;
import com.zalrabex.home.SettingsNewActivity;
import com.zalrabex.models.MsgNum;
import com.zalrabex.pages.DownloadActivity;
import com.zalrabex.pages.message.MessageActivity;
import com.zalrabex.util.DensityUtil;
import com.zalrabex.util.SaveWithJson;

public class MorePopMenu {

    private Context context;
    private PopupWindow popupWindow;
    private ListView listView;
    /**
     * The two arrays are parallel: index i gives the label and the icon of row i. getCount uses
     * menuString's length, so menuimage needs at least as many entries.
     */
    private static final int[] menuString = {R.string.more_msg,R.string.more_search,R.string.more_download,R.string.more_setting};
    private static final int[] menuimage = {R.drawable.ic_top_notice,R.drawable.ic_top_search,R.drawable.ic_top_download,R.drawable.ic_top_settings};

    public MorePopMenu(Context context) {

        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_more_menu, null);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new PopAdapter());
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty background drawable is set together with the focus and outside-touch flags. On
        // older platform versions a PopupWindow closes on an outside tap or the back key only when
        // it has a background.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

    }

    public void showAsDropDown(View parent) {
        // Shifts the popup 50 dp to the left of the anchor, converted to pixels, with no vertical
        // offset.
        popupWindow.showAsDropDown(parent,-DensityUtil.dip2px(context,50),0);
        popupWindow.update();
    }

    public void setForcusNotAble(){
        // The change takes effect the next time the popup is shown or updated.
        popupWindow.setFocusable(false);
    }

    public void dismiss(){
        popupWindow.dismiss();
    }

    public boolean isShowing(){

        return popupWindow != null?popupWindow.isShowing():false;
    }

    private final class PopAdapter extends BaseAdapter {

        public int getCount() {

            return menuString.length;
        }

        public Object getItem(int position) {
            // Rows carry no data object, so the position itself is returned as the item.
            return position;
        }

        public long getItemId(int position) {

            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated and searched once. Recycled views get their holder back
            // from the tag instead.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.groupItem = (Button) convertView.findViewById(R.id.textView);
                holder.msgNums = (TextView)convertView.findViewById(R.id.new_num_tv);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.groupItem.setText(context.getString(menuString[position]));
            Drawable drawable = context.getResources().getDrawable(menuimage[position]);
            // setCompoundDrawables needs the bounds set by hand, so each icon is sized to its
            // minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable .getMinimumHeight());
            holder.groupItem.setCompoundDrawables(drawable, null, null, null);
            holder.groupItem.setOnClickListener(onclickListener);
            // The click listener reads this Integer to tell which row was tapped.
            holder.groupItem.setTag(position);

            // Only the message row has a badge. A saved total of 3 shows "3", while a total of 0
            // or no saved data hides the badge but keeps its space.
            if(position == 0) {
                String json = SaveWithJson.getDataWithGson(context, "msgTag");
                Gson gson = new Gson();
                MsgNum msg = gson.fromJson(json, new TypeToken<MsgNum>() {
                }.getType());
                if (msg != null && msg.getTotleNum() > 0) {
                    holder.msgNums.setVisibility(View.VISIBLE);
                    holder.msgNums.setText(msg.getTotleNum()+"");
                }else{
                    holder.msgNums.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }

        private final class ViewHolder {
            Button groupItem;
            TextView msgNums;
        }
    }


    private View.OnClickListener onclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try{

                // Positions 0 to 3 open messages, search, downloads and settings. Any other value
                // opens nothing.
                int position = (Integer)v.getTag();
                if(position ==0){
                    Intent intent = new Intent(context, MessageActivity.class);
                    context.startActivity(intent);

                }else if(position ==1){
                    Intent intent = new Intent(context, SearchActivity.class);
                    context.startActivity(intent);
                }else if(position ==2){
                    Intent intent = new Intent(context, DownloadActivity.class);
                    context.startActivity(intent);
                }else if(position ==3){
                    Intent intent = new Intent(context, SettingsNewActivity.class);
                    context.startActivity(intent);
                }

            }catch(Exception e){
                e.printStackTrace();
            }finally {
                // Runs even when starting an activity throws, because that exception is printed
                // and swallowed, so the menu always closes after a tap.
                dismiss();
            }


        }
    };



}
