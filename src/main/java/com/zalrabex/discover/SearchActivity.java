/*
 * Screen that searches clips by keyword and lists the results. A keyword in the launching intent
 * starts a search on creation, and the search button starts one for the typed text. Each search is
 * a LoadSearchTask: it builds the request from the activity's keyWord field in the background,
 * shows the progress view before it runs and hides it afterwards. On success it installs a
 * ClipAdapter over the returned list. That list stays in clipList so a tapped row can be mapped
 * back to its Clip and opened in ClipContentActivity.
 */
package com.zalrabex.discover;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseActivity;
import com.zalrabex.business.SearchCenter;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.exception.ZalraBexApiException;
import com.zalrabex.exception.ZalraBexIOException;
import com.zalrabex.exception.ZalraBexParseException;
import com.zalrabex.models.Clip;
import com.zalrabex.models.SearchClipList;
import com.zalrabex.util.ClipAdapter;
import com.zalrabex.util.constants.GlobalCache;
import com.zalrabex.view.ProgressView;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class SearchActivity extends BaseActivity implements OnItemClickListener {

	private ListView mListView;

	public static final String SEARCH_KEYWORD = "keyword";

	private String keyWord;

	private EditText searchTv;
	private ImageView back;
	private ImageView searchView;

	private ProgressView progressView;
	/**
	 * Set only when a search returns at least one item, so a later empty or failed search leaves
	 * both this list and the shown adapter unchanged.
	 */
	private List<Clip> clipList = null;
	private ClipAdapter clipAdapter = null;

	/**
	 * Holds only the most recently started search, so onDestroy cancels that one and no earlier
	 * task.
	 */
	private LoadSearchTask mLoadSearchTask;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchlayout);

		// A keyword handed in is shown and searched at once below; the search button replaces
		// it with the field's trimmed text.
		keyWord = getIntent().getStringExtra(SEARCH_KEYWORD);

		searchTv = (EditText) findViewById(R.id.titleSearch);
		back = (ImageView) findViewById(R.id.titleback);
		searchView = (ImageView) findViewById(R.id.imageSearch);

		progressView = (ProgressView) findViewById(R.id.circleProgressBar);

		back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SearchActivity.this.finish();
			}

		});

		searchView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				keyWord = searchTv.getText().toString().trim();
				// Input made only of whitespace trims to empty and shows the toast without
				// starting a search.
				if (keyWord.length() == 0) {
					Toast.makeText(SearchActivity.this, "您还没有输入内容",
							Toast.LENGTH_SHORT).show();
				} else {
					// 隐藏输入法面板
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					
					// If the executor rejects the task, no search starts and the user sees
					// nothing.
					try {
						mLoadSearchTask = new LoadSearchTask();
						mLoadSearchTask.execute();
					} catch (RejectedExecutionException e) {
						// We don't care.
					}
				}
			}

		});

		mListView = (ListView) findViewById(R.id.search_listview);
		mListView.setOnItemClickListener(this);
		// TextUtils.isEmpty treats a missing extra (null) the same as an empty one.
		if (!TextUtils.isEmpty(keyWord)) {
			searchTv.setText(keyWord);
			mLoadSearchTask = new LoadSearchTask();
			mLoadSearchTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mLoadSearchTask != null) {
			// Cancelling means AsyncTask skips onPostExecute for this task, so the progress view
			// is stopped directly on the next line instead.
			mLoadSearchTask.cancel(true);
		}
		
		progressView.cancelProgress();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Positions match clipList indexes because the adapter was built over this same list.
			// Any exception here, for example when no results exist yet, is printed and no screen
			// opens.
			Clip clip = clipList.get(position);

			Intent intent = new Intent(this, ClipContentActivity.class);
			intent.putExtra("ClipID", clip.getId());
			intent.putExtra("ClipTitle", clip.getTitle());
			intent.putExtra("ClipContentBrief", clip.getContentBrief());
			// The whole result list goes into the shared GlobalCache before launching, not just
			// the tapped clip.
			GlobalCache.sharedCache().setSelectClips(clipList);
			startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private class LoadSearchTask extends
			AsyncTask<Void, Void, SearchClipList> {
		/**
		 * Written in doInBackground and read in onPostExecute. A non-null value selects the error
		 * branch, and error then holds the resource text to toast.
		 */
		Throwable mThr;
		String error;

		@Override
		protected SearchClipList doInBackground(Void... params) {

			// 对keyword进行编码
			String searcKeyWord = URLEncoder.encode(keyWord);

			// keyWord is read when the task runs, not when it was created. The one-argument
			// URLEncoder.encode uses the platform default charset, so "red car" becomes "red+car".
			// The request asks for MaxCount 25.
			String url = "http://search-service.example/VFanRequest.ashx?MsgType=SearchClipByKeywords&KeyWords="
					+ searcKeyWord + "&MaxCount=25";

			SearchCenter sc = new SearchCenter();
			SearchClipList searchClipList = null;

			// API and IO failures map to the noclipcontent text and parse failures to
			// accessneterror, and searchClipList stays null in those cases.
			try {
				searchClipList = sc.getSearchClip(getApplicationContext(), url);
			} catch (ZalraBexApiException e) {
				mThr = e;
				error = getResources().getString(R.string.noclipcontent);
			} catch (ZalraBexIOException e) {
				mThr = e;
				error = getResources().getString(R.string.noclipcontent);
			} catch (ZalraBexParseException e) {
				mThr = e;
				error = getResources().getString(R.string.accessneterror);
			}

			return searchClipList;
		}

		@Override
		protected void onPostExecute(SearchClipList clips) {
			super.onPostExecute(clips);

			// Done first so that every branch below ends with the progress view stopped.
			progressView.cancelProgress();
			if (mThr == null) {
				// With no exception, a non-empty error field on the result is a message from the
				// response and is shown as it is.
				if (!TextUtils.isEmpty((clips.error))) {
					Toast.makeText(getApplicationContext(), clips.error,
							Toast.LENGTH_SHORT).show();
				} else {
					// Only a non-empty list replaces clipList and the adapter. Zero items show the
					// no-result toast.
					if (clips.searchClipListItems.size()>0)
					{
						clipList = clips.searchClipListItems;
						clipAdapter = new ClipAdapter(getApplicationContext(),
								clipList, mListView, false);
						mListView.setAdapter(clipAdapter);
					}					
					else
					{
						Toast.makeText(getApplicationContext(),
								R.string.discover_search_noresult,
								Toast.LENGTH_SHORT).show();
					}
				}

			} else {
				Toast.makeText(getApplicationContext(), error,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before doInBackground and pairs with cancelProgress in
			// onPostExecute.
			progressView.showProgress();
		}

	}
}
