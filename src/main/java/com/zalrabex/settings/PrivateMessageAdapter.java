/*
 * Adapter for the private message ListView, with the same footer logic as MessageBoardAdapter but
 * using PrivateMessageListItem rows over a MessageList and a threshold of 25 entries. The hasMore
 * flag decides whether one extra footer row follows the entries. PrivateMessage's LoadMoreTask
 * appends pages through addMessageItem and then sets the flag with loadMoreDataChanged. While a
 * page loads, loadMoreBegin and reloadEnd add and remove one shared spinner in the current footer.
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
import com.zalrabex.models.MessageList;
import com.zalrabex.models.MessageListItem;

public class PrivateMessageAdapter extends BaseAdapter {

	private ListView parent;
	private Context mContext;
	private MessageList messageList;
	/**
	 * When this is false and the list is non-empty, the footer row is added; the constructor sets
	 * it true when the first page has fewer than 25 entries.
	 */
	private boolean hasMore = false;
	private LinearLayout mLoadmoreItem;
	private boolean isLoadMore = false;
	private ProgressBar mMoreProgressBar;

	public PrivateMessageAdapter(Context context, ListView list, MessageList messageList) {
		mContext = context;
		this.messageList = messageList;
		parent = list;
		if (this.messageList.messageList != null) {
			// Example: 25 entries keep hasMore false, so getCount is 26 and position 25 draws the
			// footer; 24 entries show no footer.
			if (this.messageList.messageList.size() < 25) {
				hasMore = true;
			}
		}
		// If creating the spinner throws, the exception is swallowed and mMoreProgressBar stays
		// null.
		try {
			mMoreProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmallInverse);
			mMoreProgressBar.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
		} catch (Exception e) {
		}
	}

	public MessageList getMessageList() {
		return this.messageList;
	}

	public boolean addMessageItem(MessageListItem mli) {
		return this.messageList.messageList.add(mli);
	}

	@Override
	public int getCount() {
		// The footer's position equals the list size, so getItem returns null for it.
		return (messageList.messageList != null && messageList.messageList.size() > 0 && !hasMore) ? (messageList.messageList.size() + 1)
				: (messageList != null ? messageList.messageList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return position >= messageList.messageList.size() ? null : messageList.messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (messageList.messageList != null && messageList.messageList.size() > 0 && position == messageList.messageList.size() && !hasMore) {
			v = getLoadMoreView();
		} else if (v == null) {
			v = new PrivateMessageListItem(mContext, this.parent, messageList.messageList.get(position));
		} else {
			// A recycled footer LinearLayout fails the cast, and the catch then builds a new row.
			try {
				((PrivateMessageListItem) v).update(messageList.messageList.get(position));
			} catch (Exception e) {
				v = new PrivateMessageListItem(mContext, this.parent, messageList.messageList.get(position));
			}
		}
		return v;
	}

	// 获取加载更多view
	private View getLoadMoreView() {
		// Rebuilt on each call; loadMoreBegin and reloadEnd change whichever footer was built
		// last, so a footer must have been built first.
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

		// The more label wraps its text so that the spinner fits beside it, while other labels
		// fill the width; the height comes from sta_height.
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
		// The spinner is one shared instance, so detaching it first keeps addView from failing on
		// a view that already has a parent.
		detachParent(mMoreProgressBar);
		mLoadmoreItem.addView(mMoreProgressBar);
	}

	// 及时解决父类无法重新添加子类获取的问题
	protected void detachParent(View view) {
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
		// Passing true drops the footer, and notifyDataSetChanged makes the list recount and
		// redraw its rows.
		hasMore = temp;
		this.notifyDataSetChanged();
	}

}
