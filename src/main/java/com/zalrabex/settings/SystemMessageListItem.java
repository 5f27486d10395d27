/*
 * A list row that shows a message's sender name, body, unread count and round portrait. The
 * portrait is read from the shared BmpCache. On a miss, a LoadPictureTask fetches it in the
 * background and saves it to the cache. The static downloading map, shared by all rows, keeps one
 * fetch per URL at a time. When the fetch ends, the image is shown only if the row still displays
 * that same URL.
 */
package com.zalrabex.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrabex.android.R;
import com.zalrabex.models.MessageBoardListItems;
import com.zalrabex.util.BmpCache;
import com.zalrabex.util.Utils;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class SystemMessageListItem extends RelativeLayout {
	private Context mContext;
	private ImageView imageView;
	private  MessageBoardListItems  mMessageListItem;
	private TextView messageNum;
	private TextView messageTitle;
	private TextView messageContent;
	
	private ListView mParent;
	// portrait URLs currently being downloaded
	private static Map<String, ListView> downloading = new Hashtable<String, ListView>();

	public SystemMessageListItem(Context context,ListView parent , MessageBoardListItems messageBoardListItem) {
		super(context);
		
		mContext = context;
		mParent = parent;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.message_board_listitem, this);
		
		this.imageView = (ImageView) this.findViewById(R.id.message_board_portrait_iv);
		this.messageTitle = (TextView) this.findViewById(R.id.message_board_title_tv);
		this.messageContent = (TextView) this.findViewById(R.id.message_board_content_tv);
		this.messageNum = (TextView) this.findViewById(R.id.message_board_reply_num);
		
		update(messageBoardListItem);
	}

	public void update(MessageBoardListItems messageListItem) {
		mMessageListItem = messageListItem;

		this.messageTitle.setText(mMessageListItem.FromUserName);
		this.messageContent.setText(mMessageListItem.Body);
		// Counts above 9 are capped in the badge: 12 shows "9+", while 9 shows "9".
		if(mMessageListItem.unreadCount>9)
		{
			this.messageNum.setText("9+");
		}
		else
		{
			this.messageNum.setText(mMessageListItem.unreadCount+"");
		}

		Bitmap bm = BmpCache.getInstance().get(mMessageListItem.FromUserImage);
		// A fetch starts only for a non-null URL with no usable cached bitmap. The map check stops
		// a second row with the same portrait from fetching it again.
		if (mMessageListItem.FromUserImage != null && (bm == null || bm.isRecycled())) {
			if (!downloading.containsKey(mMessageListItem.FromUserImage)) {
				try{
					downloading.put(mMessageListItem.FromUserImage, mParent);
					new LoadPictureTask().execute(mMessageListItem.FromUserImage);
				}catch(RejectedExecutionException e){
					downloading.remove(mMessageListItem.FromUserImage);
				}
			}
		}
		// On a cache miss the image view is not changed here; it is set later by onPostExecute.
		if(bm!=null&&!bm.isRecycled())
		{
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
			String portraitUrl = (String) args[0];

			Object[] objs = new Object[2];
			objs[0] = portraitUrl;
			try{
				objs[1] = Utils.getPortrait(portraitUrl, "/PortalApp/messagePortrait/");
			
				if (objs[1] != null
						&& !((Bitmap) objs[1]).isRecycled()) {
					BmpCache.getInstance().save(portraitUrl, (Bitmap) objs[1]);
				}
			}catch(OutOfMemoryError e){
				objs[1] = null;
				System.gc();
			}finally{
				downloading.remove(portraitUrl);
			}

			return objs;
		}

		@Override
		protected void onProgressUpdate(Void... unused) {

		}

		@Override
		protected void onPostExecute(Object[] ret) {
			String url = (String) ret[0];
			Bitmap b = (Bitmap) ret[1];
			// The row may have been updated with another item since the fetch began, so the URL is
			// compared before the image is set.
			if (mMessageListItem != null && mMessageListItem.FromUserImage != null
					&& mMessageListItem.FromUserImage.equals(url) && b != null && !b.isRecycled()) {
				b = Utils.toRoundBitmap(b);
				imageView.setImageBitmap(b);
			}
		}
	}
}
