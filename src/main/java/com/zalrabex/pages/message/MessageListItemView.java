/*
 * Shows one message as a list row (sender name, text, time and avatar) and opens a profile screen
 * when the avatar is tapped. The constructor inflates the row and looks up its child views, then
 * calls update. A list can call update again to refill the same row with another item. update
 * rewrites the sender fields of "Send" items in place, and onClick reads those rewritten fields,
 * so for sent messages the profile opened is the recipient's.
 */
package com.zalrabex.pages.message;

import android.content.Context;
import android.content.Intent;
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
import com.zalrabex.pages.UserInfoActivity;
import com.zalrabex.util.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MessageListItemView extends RelativeLayout implements View.OnClickListener {
	
	private Context mContext;
	private TextView messageTitle;
	private TextView messageContent;
	private TextView mTime;
	private ImageView imageView;

	private MessageListItem mMessageItem;
	private ListView mParent;
	DisplayImageOptions userImageDisplayOptions = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	public MessageListItemView(Context context, ListView pList, MessageListItem messageItem) {
		super(context);
		
		// Avatars are cached in memory and on disc, and show the pic_avatar drawable while loading
		// or on failure. They decode as RGB_565, which takes two bytes per pixel instead of four.
		userImageDisplayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.showStubImage(R.drawable.pic_avatar)
		.showImageOnFail(R.drawable.pic_avatar)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		mContext = context;
		mParent = pList;
		LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root adds the layout's views to this row, so the findViewById
		// calls below must follow it.
		inflater.inflate(R.layout.msg_item, this);

		imageView = (ImageView) this.findViewById(R.id.autherPic);
		messageTitle = (TextView) this.findViewById(R.id.clip_author);
		messageContent = (TextView) this.findViewById(R.id.msg_content);
		mTime = (TextView) this.findViewById(R.id.clip_time_text);
		
		imageView.setOnClickListener(this);
		
		update(messageItem);
	}

	public void update(MessageListItem messageItem){
		mMessageItem = messageItem;
		// For messages this user sent, the item passed in is changed in place: the name becomes a
		// fixed label, and the image and id are copied from the recipient.
		if("Send".equals(mMessageItem.ActionType)){
			mMessageItem.FromUserName = "我";
			mMessageItem.FromUserImage = messageItem.ToUserImage;
			mMessageItem.FromUserGuid = messageItem.ToUserGuid;
		}
		
		if(TextUtils.isEmpty(messageItem.FromUserName)){
			messageTitle.setText(messageItem.ToUserName);
		}else{
			messageTitle.setText(messageItem.FromUserName);
		}
		
		// A body that is JSON with a Message key shows that value. Any other body, including JSON
		// without that key, falls back to the text content of the body parsed as HTML.
		try {
			JSONObject object = new JSONObject(messageItem.Body);
			messageContent.setText(object.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
			Document doc = Jsoup.parse(messageItem.Body);
			messageContent.setText(doc.text());
		}
		
		if(TextUtils.isEmpty(messageItem.CreatedTime)){
			mTime.setText("");
		}else{
			// CreatedTime holds epoch milliseconds as a decimal string, e.g. "1000" is one second
			// after the epoch; a non-numeric value throws NumberFormatException.
			mTime.setText(Utils.formatDate(mContext, new Date(Long.parseLong(messageItem.CreatedTime))));
		}
		
		String imgUrl;
		if(TextUtils.isEmpty(mMessageItem.FromUserImage)){
			imgUrl = mMessageItem.ToUserImage;
		}else{
			imgUrl = mMessageItem.FromUserImage;
		}
		// When no URL is found, no load starts and the view keeps the image it already shows.
		if(imgUrl != null ){
			imageLoader.displayImage(imgUrl,imageView,userImageDisplayOptions);
		}
	}

	@Override
	public void onClick(View v) {
		String imgUrl;
		if(TextUtils.isEmpty(mMessageItem.FromUserImage)){
			imgUrl = mMessageItem.ToUserImage;
		}else{
			imgUrl = mMessageItem.FromUserImage;
		}
		
		Intent intent = new Intent(mContext, UserInfoActivity.class);
		intent.putExtra("userInfo_name", mMessageItem.FromUserName);
		intent.putExtra("userInfo_portrait", imgUrl);
		intent.putExtra("userInfo_id", mMessageItem.FromUserGuid);
		// This flag lets startActivity run when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	} 

}
