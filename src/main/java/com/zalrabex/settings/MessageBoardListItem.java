/*
 * Renders one message board row: sender name, body, formatted creation time and a rounded
 * portrait, with a default picture as fallback. update rebinds a recycled row to another entry.
 * When the portrait URL is not in BmpCache, update starts a LoadPictureTask, which downloads the
 * image, stores it in the cache and asks the owning ListView to redraw so that the next bind finds
 * the cached bitmap. A static URL map shared by all rows allows one download per URL at a time.
 */
package com.zalrabex.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrabex.android.R;
import com.zalrabex.models.MessageBoardListItems;
import com.zalrabex.util.BmpCache;
import com.zalrabex.util.Utils;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class MessageBoardListItem extends RelativeLayout {

	/**
	 * Keyed by portrait URL; an entry exists from just before execute until doInBackground
	 * finishes, whether or not the download succeeds.
	 */
	private static Map<String, ListView> downloading = new Hashtable<String, ListView>();

	private ListView mParent;
	private Context mContext;
	private MessageBoardListItems mMessageItem;
	private ImageView imageView;
	private TextView messageTitle;
	private TextView messageContent;
	private ImageView mPortraitMask;
	private TextView timeTv;

	public MessageBoardListItem(Context context, ListView parent, MessageBoardListItems mbli) {
		super(context);
		mContext = context;
		mParent = parent;
		LayoutInflater Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Inflater.inflate(R.layout.message_board_listitem, this);
		imageView = (ImageView) findViewById(R.id.message_board_portrait_iv);
		messageTitle = (TextView) findViewById(R.id.message_board_title_tv);
		messageContent = (TextView) findViewById(R.id.message_board_content_tv);
		mPortraitMask = (ImageView) findViewById(R.id.message_board_portrait_mask);
		timeTv = (TextView) findViewById(R.id.message_board_time_tv);
		update(mbli);
	}

	public void update(MessageBoardListItems mbli) {
		mMessageItem = mbli;
		messageTitle.setText(mMessageItem.FromUserName);
		messageContent.setText(mMessageItem.Body);
		if (TextUtils.isEmpty(mbli.CreatedTime)) {
			timeTv.setText("");
		} else {
			// CreatedTime is read as milliseconds since the epoch, and a non-numeric value makes
			// parseLong throw.
			timeTv.setText(Utils.formatDate(mContext, new Date(Long.parseLong(mbli.CreatedTime))));
		}

		// URLs of five characters or fewer count as absent and get the default portrait.
		if (mMessageItem.FromUserImage == null || mMessageItem.FromUserImage.length() <= 5) {
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.person_header));
			mPortraitMask.setVisibility(View.INVISIBLE);
		} else {
			String imgUrl = mMessageItem.FromUserImage;
			Bitmap bm = BmpCache.getInstance().get(imgUrl);
			// A cached bitmap that has been recycled counts as missing and starts a new download.
			if (imgUrl != null && (bm == null || bm.isRecycled())) {
				// The URL is recorded before the task starts. On RejectedExecutionException the
				// entry is removed so a later bind can try again.
				if (!downloading.containsKey(imgUrl)) {
					try {
						downloading.put(imgUrl, mParent);
						new LoadPictureTask().execute(imgUrl);
					} catch (RejectedExecutionException e) {
						downloading.remove(imgUrl);
					}
				}
			}
			// 圆角化处理
			if (bm != null && !bm.isRecycled()) {
				// The rounded result is only shown; it is not saved back to BmpCache, so rounding
				// happens again on each bind.
				bm = Utils.toRoundBitmap(bm);
				imageView.setImageBitmap(bm);
				mPortraitMask.setVisibility(View.VISIBLE);
			} else {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.person_header));
				mPortraitMask.setVisibility(View.INVISIBLE);
			}
		}
	}

	private class LoadPictureTask extends AsyncTask<Object, Void, Object[]> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object[] doInBackground(Object... params) {
			String portraitUrl = (String) params[0];
			Object[] result = new Object[2];
			result[0] = portraitUrl;
			try {
				Bitmap image = Utils.getPortrait(portraitUrl, "/ZalraBex/messagePortrait/");
				result[1] = image;
				if (image != null && !image.isRecycled()) {
					BmpCache.getInstance().save(portraitUrl, image);
				}
			} catch (OutOfMemoryError e) {
				result[1] = null;
				System.gc();
			} finally {
				// Removing the URL in finally lets a later bind retry when this download failed.
				downloading.remove(portraitUrl);
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Object[] result) {
			String url = (String) result[0];
			Bitmap bitmap = (Bitmap) result[1];
			// The row may have been rebound to another entry during the download, so the image is
			// applied only if the URL still belongs to the current entry.
			if (url.equals(mMessageItem.FromUserImage) || url.equals(mMessageItem.ToUserImage)) {
				if (bitmap == null || bitmap.isRecycled()) {
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
				}
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				// Redrawing the list reruns getView, so every row with this URL picks up the
				// cached bitmap and rounds it.
				mParent.invalidateViews();
			}
		}
	}
}
