/*
 * Adapter that turns each entry of a NewMessageList into a list row showing a formatted time and a
 * two-colored action line. getView reads the entry at the given position from the wrapped list and
 * fills three views. It turns ActionTime into a date with Utils.formatDate, and picks the trailing
 * text and the detail line's visibility from ActionType. getItem and getItemId both return the
 * position itself, so callers get no entry object from the adapter.
 */
package com.zalrabex.pages;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrabex.android.R;
import com.zalrabex.models.NewMessageList;
import com.zalrabex.util.Utils;

import java.util.Date;

public class NewMessageDapter extends BaseAdapter {
	public static final String ACTIONTYPE_RECLIP = "Reclip";
	public static final String ACTIONTYPE_DETAIL = "Detail";
	public static final String ACTIONTYPE_BOARD = "Board";
	public static final String ACTIONTYPE_USER = "User";
	private NewMessageList mNewMessageList;
	private Context mContext;
	public NewMessageDapter(Context c,NewMessageList newMessageList){
		mContext=c;
		mNewMessageList=newMessageList;
	}
	@Override
	public int getCount() {
		return mNewMessageList.mNewMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View iv;
		// A fresh row is inflated on every call and convertView is never reused, so no state
		// carries over from an earlier row.
		iv=LayoutInflater.from(mContext).inflate(R.layout.newmessagelistitem, null);
		TextView time=(TextView) iv.findViewById(R.id.time);
		// An empty ActionTime clears the time. Otherwise the text is parsed as epoch milliseconds;
		// a non-numeric value throws, is caught and printed, and the time keeps its inflated text.
		if (TextUtils.isEmpty(mNewMessageList.mNewMessageList.get(position).ActionTime)) {
			time.setText("");
		}else {
			try {
				time.setText(Utils.formatDate(mContext, new Date(Long.parseLong(mNewMessageList.mNewMessageList.get(position).ActionTime))));//时间戳转换成日期
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		TextView actionTv=(TextView) iv.findViewById(R.id.actionStr);
		String action=mNewMessageList.mNewMessageList.get(position).Action;
		// Stays empty when ActionType matches none of the four constants, and the detail line's
		// visibility is then left as inflated.
		String actionDetail="";
		TextView clipDetailTv=(TextView) iv.findViewById(R.id.clipDetail);
		String actionType=mNewMessageList.mNewMessageList.get(position).ActionType;
		if (ACTIONTYPE_RECLIP.equals(actionType)) {
			actionDetail=mNewMessageList.mNewMessageList.get(position).ClipTitle;
			clipDetailTv.setVisibility(View.GONE);
		} else if (ACTIONTYPE_DETAIL.equals(actionType)) {
			actionDetail=mNewMessageList.mNewMessageList.get(position).ClipTitle;
			clipDetailTv.setVisibility(View.VISIBLE);
			clipDetailTv.setText(mNewMessageList.mNewMessageList.get(position).Detail);
		} else if (ACTIONTYPE_BOARD.equals(actionType)) {
			// Board names are wrapped in 《》 brackets; user names are shown bare.
			actionDetail="《"+mNewMessageList.mNewMessageList.get(position).SubscribeName+"》";
			clipDetailTv.setVisibility(View.GONE);
		} else if (ACTIONTYPE_USER.equals(actionType)) {
			actionDetail=mNewMessageList.mNewMessageList.get(position).SubscribeName;
			clipDetailTv.setVisibility(View.GONE);
		}
	    // The two spaces are why the dark span starts at action.length()+2. For example, action
	    // "Liked" and detail "Trip" give "Liked  Trip", grey over 0–5 and dark over 7–11.
	    String finalStr=action+"  "+actionDetail;
	    SpannableString sp =new SpannableString( finalStr );
	    sp.setSpan( new ForegroundColorSpan(Color.parseColor("#8c8c8c")), 0, action.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    sp.setSpan( new ForegroundColorSpan(Color.parseColor("#0f0f0f")), action.length()+2, finalStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionTv.setText(sp);
		return iv;
	}

}
