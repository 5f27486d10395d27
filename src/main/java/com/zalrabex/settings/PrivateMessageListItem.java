package com.zalrabex.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrabex.android.R;
import com.zalrabex.models.MessageListItem;
import com.zalrabex.util.Utils;

import java.util.Date;

/**
 * Row for one private message thread. update rebinds it when the adapter reuses the view.
 */
public class PrivateMessageListItem extends RelativeLayout {

	private ListView mParent;
	private Context mContext;
	private MessageListItem mMessageItem;
	private ImageView imageView;
	private TextView messageTitle;
	private TextView messageContent;
	private TextView messageNum;
	private ImageView mPortraitMask;
	private TextView mTime;

	DisplayImageOptions userImageDisplayOptions = null;
	ImageLoader imageLoader = ImageLoader.getInstance();

	public PrivateMessageListItem(Context context, ListView parent, MessageListItem mli) {
		// The options below show the avatar drawable while loading and on failure. RGB_565 uses
		// half the memory per pixel of ARGB_8888.
		super(context);
		
		// 配置 DisplayImageOptions
		userImageDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().showStubImage(R.drawable.pic_avatar)
				.showImageOnFail(R.drawable.pic_avatar).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		mContext = context;
		mParent = parent;
		LayoutInflater Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Inflater.inflate(R.layout.messagelistitemlayout, this);
		imageView = (ImageView) findViewById(R.id.messagePortrait);
		messageTitle = (TextView) findViewById(R.id.messagetitle);
		messageContent = (TextView) findViewById(R.id.messagecontent);
		messageNum = (TextView) findViewById(R.id.messagenum);
		mPortraitMask = (ImageView) findViewById(R.id.messageportrait_mask);
		mTime = (TextView) findViewById(R.id.messageTime);
		update(mli);
	}

	public void update(MessageListItem mli) {
		mMessageItem = mli;
		// When FromUserName is empty, ToUserName is shown instead. The portrait URL below uses the
		// same fallback.
		if (TextUtils.isEmpty(mli.FromUserName)) {
			messageTitle.setText(mli.ToUserName);
		} else {
			messageTitle.setText(mli.FromUserName);
		}
		messageContent.setText(mli.Body);
		if (TextUtils.isEmpty(mli.CreatedTime)) {
			mTime.setText("");
		} else {
			// CreatedTime is parsed as epoch milliseconds, and text that is not a number throws
			// NumberFormatException.
			mTime.setText(Utils.formatDate(mContext, new Date(Long.parseLong(mli.CreatedTime))));
		}
		// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift.
		if (mli.unreadCount <= 0) {
			messageNum.setVisibility(View.INVISIBLE);
		} else {
			messageNum.setVisibility(View.VISIBLE);
			// Counts above 9 show "9+", which keeps the badge to two characters.
			if (mli.unreadCount > 9) {
				messageNum.setText("9+");
			} else {
				messageNum.setText(mli.unreadCount + "");
			}
		}

		String imgUrl = null;
		if (TextUtils.isEmpty(mMessageItem.FromUserImage)) {
			imgUrl = mMessageItem.ToUserImage;
		} else {
			imgUrl = mMessageItem.FromUserImage;
		}

		if (imgUrl != null) {
			// ImageLoader ties the load to this ImageView, so rebinding a recycled row replaces
			// the earlier request.
			imageLoader.displayImage(imgUrl, imageView, userImageDisplayOptions);
			mPortraitMask.setVisibility(View.VISIBLE);
		} else {
			mPortraitMask.setVisibility(View.VISIBLE);
		}
	}

}
