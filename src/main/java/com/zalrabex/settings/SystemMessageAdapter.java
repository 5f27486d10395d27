/*
 * Adapts a MessageList to list rows, building one PrivateMessageListItem for each entry in its
 * messageList collection. getView reuses a recycled view by calling update with the new entry, and
 * builds a fresh item if that cast or update throws. A null MessageList gives a count of zero.
 */
package com.zalrabex.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zalrabex.models.MessageList;

public class SystemMessageAdapter extends BaseAdapter {
    private Context mContext;
    private MessageList messageList;
    /**
     * The ListView handed to each item. It is kept apart from getView's own parent parameter.
     */
    private ListView parent;

    public SystemMessageAdapter(Context context, ListView listView, MessageList messageList) {
        mContext = context;
        this.messageList = messageList;
        this.parent = listView;
    }

    @Override
    public int getCount() {
        return messageList != null ? messageList.messageList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return messageList.messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows a row's place in the list rather than a
        // particular message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View iv = null;
        if (convertView == null) {
            iv = new PrivateMessageListItem(mContext, this.parent, messageList.messageList.get(position));
        } else {
            iv = convertView;
            // Any exception from the cast or update, such as a recycled view of another type,
            // falls back to building a new item.
            try {
                ((PrivateMessageListItem) iv).update(messageList.messageList.get(position));
            } catch (Exception e) {
                iv = new PrivateMessageListItem(mContext, this.parent, messageList.messageList.get(position));
            }
        }
        return iv;
    }
}
