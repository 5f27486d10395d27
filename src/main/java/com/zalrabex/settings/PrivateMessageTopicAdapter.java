/*
 * Feeds the conversation ListView from a MessageTopicList whose inner list the activity also edits
 * directly, and can put a "load more" row at position 0 ahead of the messages. The hasMore flag
 * decides the layout: while it is false and the list is not empty, getCount adds one row, and
 * getItem and getView shift their indexes down by one; while it is true, rows map straight onto
 * the list. The isLoadMore flag and the shared mMoreProgressBar add a spinner to that row between
 * loadMoreBegin and reloadEnd.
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
import com.zalrabex.models.MessageTopicList;
import com.zalrabex.models.MessageTopicListItem;

public class PrivateMessageTopicAdapter extends BaseAdapter {

	public MessageTopicList messageTopicList;
	/**
	 * Set in the constructor when the first page has fewer than 25 items, and later by
	 * loadMoreDataChanged.
	 */
	private boolean hasMore = false;
	private boolean isLoadMore = false;
	private boolean sendMessage = false;
	private Context mContext;
	/**
	 * A single spinner reused across rebuilt rows; detachParent removes it from its old parent
	 * first, because a view can have only one parent.
	 */
	private ProgressBar mMoreProgressBar;
	/**
	 * Rebuilt on every getView of row 0, so loadMoreBegin and reloadEnd affect only the most
	 * recent one.
	 */
	private LinearLayout mLoadmoreItem;
	private ListView parent;

	public PrivateMessageTopicAdapter(Context activity,ListView listView,
			MessageTopicList messageList) {
		mContext = activity;
		messageTopicList = messageList;
		parent = listView;
		// while hasMore is set, the "load more" row is not shown
		if (messageTopicList.messageTopicList!=null&&messageTopicList.messageTopicList.size() < 25) {
			hasMore = true;
		}
		mMoreProgressBar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleSmallInverse);
		mMoreProgressBar.setBackgroundColor(mContext.getResources().getColor(
				android.R.color.transparent));
	}

	public MessageTopicList getMessageList() {
		return messageTopicList;
	}

	public void addMessageItem(MessageTopicListItem messageTopicListItem) {
		// Inserts at the front; callers pass an older page in reverse so that its order is kept.
		messageTopicList.messageTopicList.add(0, messageTopicListItem);
	}

	public void addMessageItemAll(MessageTopicListItem messageTopicListItem) {
		messageTopicList.messageTopicList.add(0,
				messageTopicListItem);
	}

	@Override
	public int getCount() {
		if (messageTopicList.messageTopicList != null
				&& messageTopicList.messageTopicList.size() > 0 && !hasMore) {
			// For example, 30 messages with hasMore false gives 31 rows.
			return (messageTopicList.messageTopicList.size() + 1);
		}
		return messageTopicList != null ? messageTopicList.messageTopicList
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// With the load-more row present, position 0 maps to index -1 and returns null, and
		// position 1 returns the first message. The null lets the activity's long-press handler
		// skip that row.
		int index = getCount() > messageTopicList.messageTopicList.size() ? position - 1
				: position;
		return index < 0 || index >= messageTopicList.messageTopicList.size() ? null
				: messageTopicList.messageTopicList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		if (messageTopicList.messageTopicList != null
				&& messageTopicList.messageTopicList.size() > 0 && position == 0
				&& !hasMore) {
			// The load-more row is built fresh each time, and convertView is ignored for it.
			currentView = getLoadMoreView();
			return currentView;
		}
		if (currentView == null) {
			if (!hasMore) {
				currentView = new PrivateMessageTopicItem(mContext,this.parent,
						messageTopicList.messageTopicList.get(position - 1));
			} else {
				currentView = new PrivateMessageTopicItem(mContext,this.parent,
						messageTopicList.messageTopicList.get(position));
			}
		} else {
			// Casts the recycled view to a message item. If it was the load-more layout instead,
			// the cast throws and the catch below builds a new item. Both sendMessage branches
			// make the same update.
			try {
				if (sendMessage) {
					if (!hasMore) {
						((PrivateMessageTopicItem) currentView)
								.update(messageTopicList.messageTopicList
										.get(position - 1));
					} else {
						((PrivateMessageTopicItem) currentView)
								.update(messageTopicList.messageTopicList
										.get(position));
					}
				} else {
					if (!hasMore) {
						((PrivateMessageTopicItem) currentView)
								.update(messageTopicList.messageTopicList
										.get(position - 1));
					} else {
						((PrivateMessageTopicItem) currentView)
								.update(messageTopicList.messageTopicList
										.get(position));
					}
				}
			} catch (Exception e) {
				// a recycled view that cannot be updated is replaced by a new item
				if (hasMore) {
					currentView = new PrivateMessageTopicItem(mContext,this.parent,
							messageTopicList.messageTopicList.get(position));
				} else {
					try {
						currentView = new PrivateMessageTopicItem(mContext,this.parent,
								messageTopicList.messageTopicList.get(position - 1));
					} catch (Exception e2) {
						// If building the item fails too, the recycled view is returned unchanged.
						e2.printStackTrace();
					}
				}
			}
		}
		return currentView;
	}

	public void sendUpdate() {
		sendMessage = true;
	}

	private View getLoadMoreView() {
		mLoadmoreItem = new LinearLayout(mContext);
		mLoadmoreItem.setBackgroundColor(mContext.getResources().getColor(
				R.color.message_background));
		mLoadmoreItem.setOrientation(LinearLayout.HORIZONTAL);
		mLoadmoreItem.setGravity(Gravity.CENTER);
		mLoadmoreItem.removeAllViews();
		mLoadmoreItem.addView(setTextView(R.string.load_more_private_letter));
		if (isLoadMore) {
			detachParent(mMoreProgressBar);
			mLoadmoreItem.addView(mMoreProgressBar);
		}
		return mLoadmoreItem;
	}

	public View setTextView(int value) {
		View view = null;
		view = new TextView(mContext);
		((TextView) view).setText(value);
		((TextView) view).setGravity(Gravity.CENTER);
		((TextView) view).setTextSize(18.0f);
		AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
				(value == R.string.load_more_private_letter) ? ViewGroup.LayoutParams.WRAP_CONTENT
						: ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.sta_height));
		((TextView) view).setLayoutParams(layout);
		((TextView) view).setTextColor(mContext.getResources().getColor(
				R.color.list_more_item_text));
		return view;
	}

	public void loadMoreBegin() {
		isLoadMore = true;
		if (mLoadmoreItem != null) {
			mLoadmoreItem.removeAllViews();
			mLoadmoreItem.addView(setTextView(R.string.load_more_private_letter));
			detachParent(mMoreProgressBar);
			mLoadmoreItem.addView(mMoreProgressBar);
		}
	}

	protected void detachParent(View view) {
		ViewParent parent = view.getParent();
		if (null != parent && parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}

	public void reloadEnd() {
		isLoadMore = false;
		if (mLoadmoreItem != null) {
			mLoadmoreItem.removeAllViews();
			mLoadmoreItem.addView(setTextView(R.string.load_more_private_letter));
		}
	}

	public void loadMoreDataChanged(boolean flag) {
		hasMore = flag;
		// Notifies the list so the row count is recomputed, adding or dropping the load-more row.
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

}
