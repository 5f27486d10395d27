/*
 * Adapts a list of BoardInfo to rows that show each board's name. The last row gets a
 * rounded-bottom background and the others a plain colour. A new row is inflated on every getView
 * call.
 */
package com.zalrabex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrabex.android.R;
import com.zalrabex.models.BoardInfo;

import java.util.List;

public class Collect2AlbumAdapter extends BaseAdapter {

    private List<BoardInfo> mReclipList;
    private LayoutInflater layoutInflater;

    @Override
    public int getCount() {
        // With no list the count is 1, so one row is still drawn; getView then shows it with empty
        // text and the rounded-bottom background.
        return (mReclipList != null ? mReclipList.size() : 1);
    }

    @Override
    public Object getItem(int position) {
        return (mReclipList != null ? mReclipList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null list takes this branch for its single row, as does the last index. For example,
        // position 2 of a three-board list gets the rounded bottom corners.
        if (mReclipList == null || position == mReclipList.size() - 1) {
            convertView = layoutInflater.inflate(R.layout.recliplistitem, null);
            TextView name = (TextView) convertView.findViewById(R.id.itemname);
            name.setText(mReclipList != null ? mReclipList.get(position).getBoardName() : "");
            convertView.setBackgroundResource(R.drawable.corner_round_white_down);
        } else {
            convertView = layoutInflater.inflate(R.layout.recliplistitem, null);
            TextView name = (TextView) convertView.findViewById(R.id.itemname);
            name.setText(mReclipList.get(position).getBoardName());
            convertView.setBackgroundResource(R.color.image_background);
        }
        return convertView;
    }

    public Collect2AlbumAdapter(Context context, List<BoardInfo> reclipList) {
        mReclipList = reclipList;
        layoutInflater = LayoutInflater.from(context);
    }
}
