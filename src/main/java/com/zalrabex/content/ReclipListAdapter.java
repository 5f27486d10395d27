/*
 * Turns a list of BoardInfo entries into rows that each show a board name. The last row gets a
 * background rounded at the bottom, and every other row gets a plain colour. Each getView call
 * inflates a new row instead of reusing convertView.
 */
package com.zalrabex.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrabex.android.R;
import com.zalrabex.models.BoardInfo;

import java.util.List;

public class ReclipListAdapter extends BaseAdapter{
    private List<BoardInfo> mReclipList;
    private LayoutInflater layoutInflater;
	@Override
	public int getCount() {
		// With a null list the count is 1 and getItem returns null.
		return mReclipList!=null?mReclipList.size():1;
	}

	@Override
	public Object getItem(int position) {
		return mReclipList!=null?mReclipList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// For a list of three boards, only position 2 gets the rounded drawable, which closes off
		// the list's bottom corners.
		if(position==mReclipList.size()-1)
		{
			v=layoutInflater.inflate(R.layout.recliplistitem,null);
			TextView name=(TextView) v.findViewById(R.id.itemname);
			name.setText(mReclipList.get(position).getBoardName());
			v.setBackgroundResource(R.drawable.corner_round_white_down);
			
		}else {
			v=layoutInflater.inflate(R.layout.recliplistitem,null);
			TextView name=(TextView) v.findViewById(R.id.itemname);
			name.setText(mReclipList.get(position).getBoardName());
			v.setBackgroundResource(R.color.image_background);
		}
		return v;
	}
    public ReclipListAdapter(Context context,List<BoardInfo> reclipList){
    	this.mReclipList=reclipList;
    	layoutInflater=LayoutInflater.from(context);
    }
}
