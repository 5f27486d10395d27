/*
 * Backs a ListView of message board entries by turning each MessageBoardListItems into a reusable
 * MessageBoardListItem row, with one optional footer row that shows a "more" label. The hasMore
 * flag decides whether that footer exists. It starts true when fewer than 19 entries arrive, and
 * loadMoreDataChanged overwrites it later. While a page loads, loadMoreBegin and reloadEnd move
 * one shared progress spinner into and out of the footer. Callers append entries with
 * addMessageItem and then call loadMoreDataChanged or refresh so the list redraws.
 */
package com.zalrabex.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrabex.android.R;
import com.zalrabex.models.MessageBoardList;
import com.zalrabex.models.MessageBoardListItems;

public class MessageBoardAdapter extends BaseAdapter {

	private ListView parent;
	private Context mContext;
	public MessageBoardList messageBoardList;
	/**
	 * When this is false and entries exist, one extra footer row is counted and drawn after the
	 * last entry.
	 */
	private boolean hasMore = false;
	private LinearLayout mLoadmoreItem;
	/**
	 * True between loadMoreBegin and reloadEnd; getLoadMoreView reads it so that a rebuilt footer
	 * keeps its spinner.
	 */
	private boolean isLoadMore = false;
	private ProgressBar mMoreProgressBar;

	public MessageBoardAdapter(Context context, ListView list, MessageBoardList messageBoardList) {
		mContext = context;
		this.messageBoardList = messageBoardList;
		parent = list;
		if (this.messageBoardList.messageBoardListItems != null) {
			// Example: 20 entries leave hasMore false, so getCount returns 21 and position 20
			// draws the footer; 18 entries set it true and no footer is shown.
			if (this.messageBoardList.messageBoardListItems.size() < 19) {
				hasMore = true;
			}
		}
		// Every footer that getLoadMoreView builds shares this one spinner, so it is detached from
		// its old parent before each add.
		mMoreProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmallInverse);
		mMoreProgressBar.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
	}

	public MessageBoardList getMessageList() {
		return this.messageBoardList;
	}

	public boolean addMessageItem(MessageBoardListItems mb) {
		return this.messageBoardList.messageBoardListItems.add(mb);
	}

	@Override
	public int getCount() {
		// The extra one is the footer row, whose position equals the list size, so getItem returns
		// null for it.
		return (messageBoardList.messageBoardListItems != null && messageBoardList.messageBoardListItems.size() > 0 && !hasMore) ? (messageBoardList.messageBoardListItems
				.size() + 1) : (messageBoardList != null ? messageBoardList.messageBoardListItems.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return position >= messageBoardList.messageBoardListItems.size() ? null : messageBoardList.messageBoardListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (messageBoardList.messageBoardListItems != null && messageBoardList.messageBoardListItems.size() > 0 && position == messageBoardList.messageBoardListItems.size()
				&& !hasMore) {
			v = getLoadMoreView();
		} else if (v == null) {
			v = new MessageBoardListItem(mContext, this.parent, messageBoardList.messageBoardListItems.get(position));
		} else {
			// A recycled view may be the footer LinearLayout; the cast then throws, and the catch
			// builds a fresh row instead.
			try {
				((MessageBoardListItem) v).update(messageBoardList.messageBoardListItems.get(position));
			} catch (Exception e) {
				v = new MessageBoardListItem(mContext, this.parent, messageBoardList.messageBoardListItems.get(position));
			}
		}
		return v;
	}

	// 获取加载更多view
	private View getLoadMoreView() {
		// A new footer is built on every call and replaces mLoadmoreItem, so loadMoreBegin and
		// reloadEnd act on the footer drawn last and need this to have run at least once.
		mLoadmoreItem = new LinearLayout(mContext);
		mLoadmoreItem.setBackgroundColor(mContext.getResources().getColor(R.color.message_background));
		mLoadmoreItem.setOrientation(LinearLayout.HORIZONTAL);
		mLoadmoreItem.setGravity(Gravity.CENTER);
		mLoadmoreItem.removeAllViews();
		mLoadmoreItem.addView(setTextView(R.string.more));
		if (isLoadMore) {
			detachParent(mMoreProgressBar);
			mLoadmoreItem.addView(mMoreProgressBar);
		}
		return mLoadmoreItem;
	}

	// 设置view
	public View setTextView(int res) {
		View titleView = new TextView(mContext);
		((TextView) titleView).setText(res);
		((TextView) titleView).setGravity(Gravity.CENTER);
		((TextView) titleView).setTextSize(18);

		// The more label only wraps its text so that the spinner can sit beside it, while other
		// labels fill the width; the height comes from the sta_height dimension.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((res == R.string.more) ? AbsListView.LayoutParams.WRAP_CONTENT : AbsListView.LayoutParams.MATCH_PARENT, mContext
				.getResources().getDimensionPixelSize(R.dimen.sta_height));
		((TextView) titleView).setLayoutParams(layoutParams);
		((TextView) titleView).setTextColor(mContext.getResources().getColor(R.color.list_more_item_text));
		return titleView;
	}

	// 加载更多开始
	public void loadMoreBegin() {
		isLoadMore = true;
		mLoadmoreItem.removeAllViews();
		mLoadmoreItem.addView(setTextView(R.string.more));
		detachParent(mMoreProgressBar);
		mLoadmoreItem.addView(mMoreProgressBar);
	}

	// 及时解决父类无法重新添加子类获取的问题
	protected void detachParent(View view) {
		// A View can have only one parent, so adding the spinner while it is still attached
		// elsewhere would make addView throw.
		ViewParent vParent = view.getParent();
		if (vParent != null && (vParent instanceof ViewGroup)) {
			((ViewGroup) vParent).removeView(view);
		}
	}

	// 加载更多结束
	public void reloadEnd() {
		isLoadMore = false;
		mLoadmoreItem.removeAllViews();
		mLoadmoreItem.addView(setTextView(R.string.more));
	}

	// 更改数据变化
	public void loadMoreDataChanged(boolean temp) {
		// Passing true hides the footer row, and notifyDataSetChanged makes the ListView call
		// getCount and getView again.
		hasMore = temp;
		this.notifyDataSetChanged();
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

}
