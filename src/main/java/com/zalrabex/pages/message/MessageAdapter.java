/*
 * Adapter that turns a MessageList into MessageListItemView rows, with a footer row built in code
 * after the last message. getCount and getView add the footer only when the list is not empty and
 * hasMore is false. loadMoreBegin and reloadEnd add and remove a shared spinner in the footer, and
 * loadMoreDataChanged sets hasMore and refreshes the list. The footer is created in
 * getLoadMoreView, so it must have been shown before loadMoreBegin or reloadEnd are called.
 */
package com.zalrabex.pages.message;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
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

public class MessageAdapter extends BaseAdapter {

	/**
	 * Never null after the constructor, because a null argument is replaced by an empty
	 * MessageList.
	 */
	private MessageList messageList = null;
	private Context context;
	private ListView parent;

	public MessageAdapter(FragmentActivity activity, ListView listView,
			MessageList mMessageList) {
		messageList = mMessageList;
		if (mMessageList == null) {
			messageList = new MessageList();
		}
		this.context = activity;
		parent = listView;

		try {
			// One spinner is created and reused in every footer; if creating it throws, the error
			// is swallowed and the field stays null.
			mMoreProgressBar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleSmallInverse);
			mMoreProgressBar.setBackgroundColor(context.getResources()
					.getColor(android.R.color.transparent));
		} catch (Exception e) {

		}
	}

	public MessageList getMessageList() {
		return messageList;
	}

	/**
	 * 增加消息对象
	 * 
	 * @param messageItem
	 * @return
	 */
	public boolean addMessageItem(MessageListItem messageItem) {
		// Appends to the inner list without notifying; call notifyDataSetChanged or
		// loadMoreDataChanged afterwards.
		return messageList.messageList.add(messageItem);
	}

	@Override
	public int getCount() {
		// Five messages with hasMore false give 6 rows (the footer is the extra one); with hasMore
		// true they give 5; an empty list gives 0.
		if (messageList.messageList != null
				&& messageList.messageList.size() > 0 && !hasMore)
			return messageList.messageList.size() + 1;
		else {
			return messageList != null ? messageList.messageList.size() : 0;
		}

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View iv = null;

		// The footer sits at index size(), one past the last message.
		if (messageList.messageList != null
				&& messageList.messageList.size() > 0
				&& position == messageList.messageList.size() && !hasMore) {
			return getLoadMoreView();
		}

		// A recycled view may be the footer LinearLayout, so the failed cast is caught and a new
		// item view is built instead.
		if (convertView == null) {
			iv = new MessageListItemView(context, this.parent,
					messageList.messageList.get(position));
		} else {
			iv = convertView;
			try {
				((MessageListItemView) iv).update(messageList.messageList
						.get(position));
			} catch (Exception e) {
				iv = new MessageListItemView(context, this.parent,
						messageList.messageList.get(position));
			}
		}

		return iv;
	}

	private LinearLayout mLoadmoreItem;

	private boolean hasMore = false;

	private boolean isLoadMore = false;

	private ProgressBar mMoreProgressBar;

	private View getLoadMoreView() {
		// A new footer is built on each call and replaces the field, so loadMoreBegin and
		// reloadEnd change the footer built last.
		mLoadmoreItem = new LinearLayout(context);
		mLoadmoreItem.setBackgroundColor(context.getResources().getColor(
				R.color.message_background));
		mLoadmoreItem.setOrientation(LinearLayout.HORIZONTAL);
		mLoadmoreItem.setGravity(Gravity.CENTER);
		mLoadmoreItem.removeAllViews();
		mLoadmoreItem.addView(setTextView(R.string.moremsg));

		// The spinner is re-added when the footer is redrawn in the middle of a load.
		if (isLoadMore) {
			// A view can have only one parent, and the shared spinner may still be inside an
			// earlier footer.
			detachParent(mMoreProgressBar);
			mLoadmoreItem.addView(mMoreProgressBar);
		}

		return mLoadmoreItem; // 返回列表项视图
	}

	/*
	 * 设置列表项的文字样式
	 */
	public View setTextView(int res) {

		View v = new TextView(context);
		((TextView) v).setText(res);
		((TextView) v).setGravity(Gravity.CENTER); // 对齐方式
		((TextView) v).setTextSize(18);
		// The "more" text wraps its width, and any other text fills the row; the height comes from
		// the sta_height dimension.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				res == R.string.moremsg ? ViewGroup.LayoutParams.WRAP_CONTENT
						: ViewGroup.LayoutParams.FILL_PARENT,
				context.getResources().getDimensionPixelSize(R.dimen.sta_height)); // 设置高度等
		((TextView) v).setLayoutParams(params);
		((TextView) v).setTextColor(context.getResources().getColor(
				R.color.list_more_item_text));
		return v;
	}

	/*
	 * 加载更多数据开始的时候，更改界面
	 */
	public void loadMoreBegin() {
		// Needs getLoadMoreView to have run first; otherwise mLoadmoreItem is still null.
		isLoadMore = true;
		mLoadmoreItem.removeAllViews();
		mLoadmoreItem.addView(setTextView(R.string.moremsg));

		detachParent(mMoreProgressBar);
		mLoadmoreItem.addView(mMoreProgressBar);
	}

	/**
	 * 将ProgressBar从父控件中Detach
	 */
	protected void detachParent(View childView) {
		ViewParent parent = childView.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(childView);
		}
	}

	/*
	 * 加载更多动作结束的时候，更改界面
	 */
	public void reloadEnd() {
		isLoadMore = false;
		mLoadmoreItem.removeAllViews();
		mLoadmoreItem.addView(setTextView(R.string.moremsg));
	}

	/**
	 * True hides the footer row and false shows it; both refresh the list.
	 */
	public void loadMoreDataChanged(boolean hasmore) {
		this.hasMore = hasmore;
		notifyDataSetChanged();
	}
}
