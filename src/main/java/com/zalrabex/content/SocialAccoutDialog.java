/*
 * Builds a share dialog for one clip that offers WeChat timeline and chat sharing, posting to
 * bound sina, qq and renren accounts, and reclipping into the user's own album. The constructor
 * registers the WeChat api and logs an analytics event. onCreate wires each row's click handler
 * and then calls init, which reads bound accounts from the database, stores each site user name in
 * a field and hides the rows for sites with no binding. The sina, qq and renren rows pass the
 * stored name, a mode number and the clip id to SendMessageActivity. The WeChat rows check the
 * installed client's api level and then send a webpage message with an optional 32 by 32
 * thumbnail. Every row dismisses the dialog after acting.
 */
package com.zalrabex.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.zalrabex.android.R;
import com.zalrabex.business.SiteNameCenter;
import com.zalrabex.models.SiteNameUidPair;
import com.zalrabex.net.NetInterface;
import com.zalrabex.util.AsyncImageLoader;
import com.zalrabex.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * 友摘中的发微博的对话框
 * 
 * 
 */
public class SocialAccoutDialog extends AlertDialog {

	private String sinaSiteUserName = "";// 记录新浪用户名，同时标记，是否有绑定新浪
	private String qqSiteUserName = "";// 记录腾讯微博用户名，同时标记，是否有绑定腾讯微博
	/**
	 * Same role as the two fields above, for renren: it stays empty until init finds a renren
	 * binding, and it is then passed as siteName when that row is clicked.
	 */
	private String renrenSiteUserName = "";

	private int mode;
	private String clipId;
	private Context context;
	private String clipTitle;
	private String clipBrief;
	private LinearLayout weixinLy;
	private LinearLayout weixinFriendLy;
	private LinearLayout weiboLy;
	private LinearLayout qqLy;
	private LinearLayout renrenLy;
	private LinearLayout reclipLy;
	private ImageView weiboIv;
	private ImageView qqIv;
	private ImageView renrenIv;
	private IWXAPI api;
	/**
	 * Lowest value from getWXAppSupportAPI that checkWeixin accepts; any lower value blocks both
	 * WeChat shares, not only the timeline one.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	public SocialAccoutDialog(Context context, String clipId, String clipTitle,
			String clipBrief) {
		super(context);
		this.context = context;
		this.clipId = clipId;
		this.clipTitle = clipTitle;
		this.clipBrief = clipBrief;
		// The api is created and registered once per dialog, before onCreate, so both WeChat rows
		// can call getWXAppSupportAPI and sendReq on it.
		api = WXAPIFactory.createWXAPI(this.context, "YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		// Logged on construction, so the event counts dialogs created even if show is never
		// called.
		MobclickAgent.onEvent(context, "0003", clipTitle);// 摘藏统计
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.accountlist);

		// 微信朋友圈分享
		weixinLy = (LinearLayout) findViewById(R.id.weixinsharely);
		// Passes true, which sendUrlToWeixin maps to the timeline scene; the dialog closes whether
		// or not checkWeixin let the message go out.
		weixinLy.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "0017", clipTitle);// 微信分享统计
				shareToWeiXin(true);
				dismiss();
			}
		});
		// 微信好友分享
		weixinFriendLy = (LinearLayout) findViewById(R.id.weixinhaoyousharely);
		weixinFriendLy
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "0019", clipTitle);// 微信好友分享统计
						// false selects the chat session scene in sendUrlToWeixin.
						shareToWeiXin(false);
						dismiss();
					}
				});
		// 新浪微博分享
		weiboLy = (LinearLayout) findViewById(R.id.weibosharely);
		weiboLy.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "0015", clipTitle);// 微博分享统计
				// 新浪微博分享
				Intent intent = new Intent(context, SendMessageActivity.class);
				// The field is read at click time, after init has filled it; init hides this row
				// when no sina binding was found.
				intent.putExtra("siteName", sinaSiteUserName);
				// Mode 2 here, 3 for qq and 4 for renren distinguish the three site rows in the
				// extras SendMessageActivity receives.
				intent.putExtra("mode", 2);
				intent.putExtra("ClipID", clipId);
				context.startActivity(intent);
				dismiss();
			}
		});
		// 腾讯微博分享
		qqLy = (LinearLayout) findViewById(R.id.qqsharely);
		qqLy.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "0016", clipTitle);// 腾讯微博分享统计
				Intent intent = new Intent(context, SendMessageActivity.class);
				intent.putExtra("siteName", qqSiteUserName);
				intent.putExtra("mode", 3);
				intent.putExtra("ClipID", clipId);
				context.startActivity(intent);
				dismiss();
			}
		});
		// 人人分享
		renrenLy = (LinearLayout) findViewById(R.id.renrensharely);
		renrenLy.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "0018", clipTitle);// 人人分享统计
				Intent intent = new Intent(context, SendMessageActivity.class);
				intent.putExtra("siteName", renrenSiteUserName);
				intent.putExtra("mode", 4);
				intent.putExtra("ClipID", clipId);
				context.startActivity(intent);
				dismiss();
			}
		});

		// 摘藏他人的摘藏分享
		reclipLy = (LinearLayout) findViewById(R.id.reclipmyalbumly);
		reclipLy.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reclip opens a second dialog for the same clip id before this one is dismissed.
				ReclipDialog reclipDialog = new ReclipDialog(context, clipId);
				reclipDialog.show();
				dismiss();
			}
		});

		weiboIv = (ImageView) findViewById(R.id.weiboimage);
		qqIv = (ImageView) findViewById(R.id.qqimage);
		renrenIv = (ImageView) findViewById(R.id.renrenimage);

		// init must run after the row and icon lookups above because it toggles their visibility.
		init();
	}

	private void init() {

		List<SiteNameUidPair> snupList = getSiteNameUidPairsFromDB();
		// The bundle only serves as a set of keys recording which sites were seen; a later pair
		// for the same site overwrites the stored name.
		Bundle bundle = new Bundle();
		// With no bindings at all, every site row and icon is hidden, and so is the reclip row;
		// otherwise the reclip row keeps its layout visibility.
		if (snupList == null || snupList.size() == 0) {
			weiboLy.setVisibility(View.GONE);
			weiboIv.setVisibility(View.GONE);
			qqLy.setVisibility(View.GONE);
			qqIv.setVisibility(View.GONE);
			renrenLy.setVisibility(View.GONE);
			renrenIv.setVisibility(View.GONE);

			reclipLy.setVisibility(View.GONE);
			return;
		} else {
			Iterator<SiteNameUidPair> iterator = snupList.iterator();
			while (iterator.hasNext()) {
				SiteNameUidPair snup = iterator.next();
				if (snup.getSite_name().equals(SiteNameUidPair.sina)) {
					sinaSiteUserName = snup.getSite_user_name();
					bundle.putString("sina", sinaSiteUserName);
				}

				if (snup.getSite_name().equals(SiteNameUidPair.qq)) {
					qqSiteUserName = snup.getSite_user_name();
					bundle.putString("qq", qqSiteUserName);
				}

				if (snup.getSite_name().equals(SiteNameUidPair.renren)) {
					renrenSiteUserName = snup.getSite_user_name();
					bundle.putString("renren", renrenSiteUserName);
				}
			}

			// Example: bindings for sina and renren only leave the qq row and icon GONE and show
			// the other two.
			if (!bundle.containsKey("sina")) {
				weiboLy.setVisibility(View.GONE);
				weiboIv.setVisibility(View.GONE);
			} else {
				weiboLy.setVisibility(View.VISIBLE);
				weiboIv.setVisibility(View.VISIBLE);
			}

			if (!bundle.containsKey("qq")) {
				qqLy.setVisibility(View.GONE);
				qqIv.setVisibility(View.GONE);
			} else {
				qqLy.setVisibility(View.VISIBLE);
				qqIv.setVisibility(View.VISIBLE);
			}

			if (!bundle.containsKey("renren")) {
				renrenLy.setVisibility(View.GONE);
				renrenIv.setVisibility(View.GONE);
			} else {
				renrenLy.setVisibility(View.VISIBLE);
				renrenIv.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 从数据库中获得用户名
	 */
	private List<SiteNameUidPair> getSiteNameUidPairsFromDB() {
		SiteNameCenter db = new SiteNameCenter(context);
		return db.getSiteNameFromDB();
	}

	private void shareToWeiXin(boolean isfriend) {
		// Asks the installed client for its supported api level and sends only if checkWeixin
		// accepts it; checkWeixin has already shown a toast on refusal.
		int mWXSupportedAPI = api.getWXAppSupportAPI();
		boolean isOk = checkWeixin(mWXSupportedAPI);
		if (isOk)
			sendUrlToWeixin(isfriend);
	}

	/**
	 * 检测微信是否可以使用
	 * 
	 * @param mWXSupportedAPI
	 *            微信支持的API
	 * @return 是否可用
	 */
	private boolean checkWeixin(int mWXSupportedAPI) {
		boolean isOk = true;
		// Values at or above the constant pass. Zero or below shows noweixin, and a positive value
		// under the constant shows weixinsdkerror; both of these return false.
		if (mWXSupportedAPI < TIMELINE_SUPPORTED_VERSION) {
			if (mWXSupportedAPI <= 0) {
				Toast.makeText(context, R.string.noweixin, Toast.LENGTH_LONG)
						.show();
				isOk = false;
			} else {
				Toast.makeText(context, R.string.weixinsdkerror,
						Toast.LENGTH_LONG).show();
				isOk = false;
			}
		}
		return isOk;
	}

	/**
	 * 根据摘藏ID发起 微信摘藏连接给朋友
	 * 
	 * @param isfriend
	 */
	private void sendUrlToWeixin(boolean isfriend) {
		// sURL is only used as the key for the locally cached title picture; the message itself
		// links to the WeChat content URL for the clip.
		String sURL = NetInterface.getClipTitlePicURL(context, clipId);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = NetInterface.getWeiXinClipContentURL(context,
				clipId);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = clipTitle;
		msg.description = clipBrief;
		Drawable mDrawable = AsyncImageLoader.readDrawableFromFile(sURL, clipId);
		// If nothing is cached, the message is sent without thumbData; otherwise the picture is
		// scaled to 32 by 32, compressed to PNG bytes and its bitmap recycled.
		if (mDrawable != null) {
			Drawable drawable = ImageUtil.zoomDrawable(mDrawable, 32, 32);
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap thumb = bd.getBitmap();
			msg.thumbData = bmpToByteArray(thumb, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is the string webpage followed by the current millisecond count.
		req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		if (isfriend)
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		else
			req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// A null type yields just the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Compression writes into the stream before any recycle, so recycling when needRecycle is
		// true leaves the returned bytes intact; the caller must not use bmp afterward.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		// A failing close is only logged; the bytes were already copied out.
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
