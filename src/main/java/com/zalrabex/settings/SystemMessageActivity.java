/*
 * Loads the user's message list in the background when created and shows it in a pull-to-refresh
 * list. LoadUserMessage shows a progress toast, fetches the list into the messageList field, then
 * cancels the toast. It then either reports a network error or installs a PrivateMessageAdapter.
 * Tapping a row opens PrivateMessageTopic with the whole list and the tapped index. mTask is false
 * while a load is running.
 */
package com.zalrabex.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.external.PullToRefreshBase;
import com.zalrabex.external.PullToRefreshListView;
import com.zalrabex.models.MessageList;
import com.zalrabex.net.NetUtils;
import com.zalrabex.util.CustomToast;
import com.zalrabex.util.Utils;

import org.apache.http.HttpException;

/**
 * 短消息
 */
public class SystemMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Starts true, so a fresh instance always starts the load in onCreate.
     */
    private boolean mTask = true;

    private ListView listView;
    private CustomToast mPgToast;

    private PrivateMessageAdapter adapter;
    private MessageList messageList = null;
    private PullToRefreshListView pullListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_message_layout);
        pullListView = (PullToRefreshListView) findViewById(R.id.system_message_listview);
        pullListView.setShowIndicator(false);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        listView = pullListView.getRefreshableView();
        listView.setDivider(this.getResources().getDrawable(R.drawable.line_board));

        listView.setOnItemClickListener(this);

        if (mTask) {
            new LoadUserMessage().execute();
        }

    }

    /**
     * 【显示进度】
     */
    private void showProgress(int res) {
        // The progress toast is created once and reused on later calls.
        if (mPgToast == null) {
            mPgToast = Utils.createProgressCustomToast(res, SystemMessageActivity.this);
        }
        mPgToast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTask = true;
        if (mPgToast != null && mPgToast.isShown()) {
            mPgToast.cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Intent intent = new Intent(this, PrivateMessageTopic.class);
        Bundle bundle = new Bundle();
        // The whole MessageList goes in as a Serializable extra.
        bundle.putSerializable("message", messageList);
        // Positions are shifted down by one: tapping position 1 sends message index 0.
        bundle.putInt("currentPosition", position - 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private class LoadUserMessage extends AsyncTask<Void, Void, MessageList> {

        @Override
        protected MessageList doInBackground(Void... params) {
            MessageList list = null;
            try {
                // Sets the activity field from the background thread; onItemClick reads it later.
                // An HttpException returns null, which onPostExecute reports as a network error.
                messageList = NetUtils.getMessageList(SystemMessageActivity.this, "");
            } catch (HttpException e) {
                return list;
            }
            list = messageList;
            return list;
        }

        @Override
        protected void onPostExecute(MessageList messageList) {
            super.onPostExecute(messageList);
            mTask = true;
            if (mPgToast != null && mPgToast.isShown()) {
                mPgToast.cancel();
            }
            if (messageList == null) {
                Toast.makeText(SystemMessageActivity.this, R.string.operate_net_error, Toast.LENGTH_LONG).show();
            } else {
                adapter = new PrivateMessageAdapter(SystemMessageActivity.this, listView, messageList);
                listView.setAdapter(adapter);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(R.string.inload);
            mTask = false;
        }
    }
}
