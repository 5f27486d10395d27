/*
 * Shows one private-message entry as a chat row: the body, a formatted time, an error marker and a
 * round portrait on the sender's side. The constructor inflates the layout and calls update(),
 * which can be called again to rebind the row to another item. A portrait comes from BmpCache when
 * cached; otherwise LoadPictureTask fetches it in the background and saves it to the cache. The
 * static downloading map is shared by all rows so the same URL is not fetched twice at once, and
 * the task removes its entry when it finishes.
 */
package com.zalrabex.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrabex.android.R;
import com.zalrabex.models.MessageTopicListItem;
import com.zalrabex.util.BmpCache;
import com.zalrabex.util.Utils;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class PrivateMessageTopicItem extends RelativeLayout {

	private MessageTopicListItem mMessageTopicItem;
	private Context mContext;
	/**
	 * Keyed by portrait URL; an entry exists only while a fetch for that URL is running. It is a
	 * Hashtable because the background task removes entries off the main thread.
	 */
	private static Map<String,ListView> downloading = new Hashtable<String, ListView>();
	private ListView mParent;
	/**
	 * Set by update() to whichever of the two portrait views is visible; LoadPictureTask later
	 * draws into it.
	 */
	private ImageView imageView;
	
	private TextView time;
	private TextView content;
	
	private ImageView imageViewOther;
	private ImageView imageViewMy;
	
	private LinearLayout linearLayoutMy;
	private LinearLayout linearLayoutOther;
	
	private ImageView mError;

	public PrivateMessageTopicItem(Context context, ListView parent,MessageTopicListItem messageTopicItem) {
		super(context);
		mContext = context;
		mParent = parent;
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.messagetopiclistitemlayout, this);
		
		time = (TextView)findViewById(R.id.topicTime);
		content = (TextView)findViewById(R.id.topicContent);
		
		imageViewOther = (ImageView)findViewById(R.id.messagetopicPortrait);
		imageViewMy = (ImageView)findViewById(R.id.messagetopicPortrait2);
		linearLayoutMy = (LinearLayout)findViewById(R.id.messagetopicPortraitLayout2);
		linearLayoutOther = (LinearLayout)findViewById(R.id.messagetopicPortraitLayout);
		
		mError = (ImageView)findViewById(R.id.errorbutton);
		update(messageTopicItem);
	}
	
	public void update(MessageTopicListItem messageTopicItem) {
		mMessageTopicItem = messageTopicItem;
		SharedPreferences sp = mContext.getSharedPreferences("USER_LOGIN_INFO",Context.MODE_PRIVATE);
		sp.getString("UserGuid", ""); //获取当前登陆人用户GUID
		if(mMessageTopicItem.isError) {
			mError.setVisibility(View.VISIBLE);
		} else {
			mError.setVisibility(View.GONE);
		}
		// An empty sender GUID marks the current user's own message, so the "mine" layout and
		// bubble are shown and the other side is hidden.
		if(TextUtils.isEmpty(mMessageTopicItem.FromUserGuid)) { //说明是我的
			linearLayoutMy.setVisibility(View.VISIBLE);
			linearLayoutOther.setVisibility(View.GONE);
			imageViewMy.setVisibility(View.VISIBLE);
			imageViewOther.setVisibility(View.GONE);
			content.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_mine));
			imageView = imageViewMy;
		} else {
			linearLayoutMy.setVisibility(View.GONE);
			linearLayoutOther.setVisibility(View.VISIBLE);
			imageViewMy.setVisibility(View.GONE);
			imageViewOther.setVisibility(View.VISIBLE);
			content.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_others));
			imageView = imageViewOther;
		}
		if(TextUtils.isEmpty(mMessageTopicItem.CreatedTime)) {
			time.setText("");
		} else {
			// CreatedTime is parsed as epoch milliseconds, so "0" formats as the start of 1970.
			time.setText(Utils.formatDate(mContext,new Date(Long.parseLong(mMessageTopicItem.CreatedTime))));
		}
		
		content.setText(mMessageTopicItem.Body);
		String imgUrl;
		// Own messages carry no sender image, so the logged-in user's stored image URL is used, or
		// "" if none is stored.
		if(TextUtils.isEmpty(mMessageTopicItem.FromUserImage)) {
			imgUrl = sp.getString("UserImage", "");
		} else {
			imgUrl = mMessageTopicItem.FromUserImage;
		}
		
		Bitmap bm = BmpCache.getInstance().get(imgUrl);
		// A fetch starts only when the cache has no usable bitmap and no other row is already
		// fetching this URL.
		if((imgUrl != null) && (bm == null || bm.isRecycled()) && !downloading.containsKey(imgUrl)) {
			try {
				downloading.put(imgUrl, mParent);
				new LoadPictureTask().execute(imgUrl);
			} catch (RejectedExecutionException ree) {
				downloading.remove(imgUrl);
			}
		}
		// On a cache hit the portrait is drawn at once; on a miss the view is left alone until the
		// task finishes.
		if (bm!= null && !bm.isRecycled()){//如果本地已经缓存了该缩略图
			bm = Utils.toRoundBitmap(bm);
			imageView.setImageBitmap(bm);
		}
	}
	
	private class LoadPictureTask extends AsyncTask<Object, Void, Object[]> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object[] doInBackground(Object... args) {
			// The URL is returned with the bitmap so onPostExecute can check it against the row's
			// current item.
			String portraitUrl = (String) args[0];
			Object[] objs = new Object[2];
			objs[0] = portraitUrl;
			try {
				objs[1] = Utils.getPortrait(portraitUrl,
						"/ZalraBex/messagePortrait/");
				if (objs[1] != null && !((Bitmap) objs[1]).isRecycled()) {
					BmpCache.getInstance().save(portraitUrl, (Bitmap) objs[1]);
				}
			} catch (OutOfMemoryError oom) {
				objs[1] = null;
				System.gc();
			} finally {
				// Cleared on success and on failure alike, so the URL can be requested again.
				downloading.remove(portraitUrl);
			}
			return objs;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Object[] ret) {
			String url = (String) ret[0];
			Bitmap b = (Bitmap) ret[1];
			// The row may have been rebound while the download ran, so the image is applied only
			// if the URL still belongs to the current item: its sender, its recipient, or the
			// user's own stored image on an own message.
			if ((url.equals(mMessageTopicItem.FromUserImage) || url.equals(mMessageTopicItem.ToUserImage)
					|| (TextUtils.isEmpty(mMessageTopicItem.FromUserImage) && url.equals(mContext.getSharedPreferences("USER_LOGIN_INFO",Context.MODE_PRIVATE).getString("UserImage", ""))))
					&& b != null && !b.isRecycled()) {
				b = Utils.toRoundBitmap(b);
				imageView.setImageBitmap(b);
			}
		}
	}

}
