/*
 * Shares one clip in two ways: as a WeChat web-page message to the timeline or to a chat, and as a
 * reclip on the app's server that can also publish to third-party sites. The clip id, title and
 * brief are fixed at construction, and the WeChat API object is registered once then. share2Sina,
 * share2Tencent and share2Renren each store a JSON fragment in a field. comit joins the stored
 * fragments into an array and sends it with the reclip, so any share2 call must come before comit.
 */
package com.zalrabex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zalrabex.android.R;
import com.zalrabex.models.SiteNameUidPair;
import com.zalrabex.net.NetInterface;

import java.io.ByteArrayOutputStream;

public class ShareAPI {
	private Context context; 
	String profileJsonStr = "";
	String clipId,clipTitle,clipBrief;
	
	String sina = "";
	String qq = "";
	String renren = "";
	boolean reclipToThridParty = false;
	
	private IWXAPI api;
	/**
	 * Lowest WeChat app API level accepted; getWXAppSupportAPI results below it block both
	 * timeline and chat sharing.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	public ShareAPI(Context context,String clipId,String clipTitle,String clipBrief) {
		this.context = context;
		this.clipId = clipId;
		this.clipTitle = clipTitle;
		this.clipBrief = clipBrief;
		api = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true);
		// The app must be registered with WeChat before sendReq can deliver messages.
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
    public void shareToWechat() {
    	int wxSdkVersion = api.getWXAppSupportAPI();
		boolean isOk = checkWeixin(wxSdkVersion);
		if (isOk) {
			sendUrlToWeixin(true);
		}
    }
    
    public void shareToFriendly() {
    	int wxSdkVersion = api.getWXAppSupportAPI();
		boolean isOk = checkWeixin(wxSdkVersion);
		if (isOk) {
			sendUrlToWeixin(false);
		}
    }
	
	/**
	 * Shows a toast and returns false: a version of zero or less means WeChat is not available,
	 * and a positive version below the minimum means it is too old.
	 */
	private boolean checkWeixin(int sdkVersion){
		boolean isSucess = true;
		if (sdkVersion < TIMELINE_SUPPORTED_VERSION){
			if(sdkVersion <= 0){
		        Toast.makeText(context, R.string.noweixin, Toast.LENGTH_LONG).show();
		        isSucess = false;
		    }else{
		        Toast.makeText(context, R.string.weixinsdkerror, Toast.LENGTH_LONG).show();
		        isSucess = false;
		    }
		}
		return isSucess;
	}

    /**
     * True sends to the timeline and false sends to a single chat.
     */
    private void sendUrlToWeixin(boolean isFriend) {
    	String imageUrl = NetInterface.getClipTitlePicURL(context, clipId);
    	String ClipContentURL = NetInterface.getWeiXinClipContentURL(context, clipId);
    	WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = ClipContentURL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = clipTitle;
        msg.description = clipBrief;
        
        // The thumbnail is used only if the image is already cached on disk; otherwise the message
        // goes out with no thumbData.
        Drawable d = AsyncImageLoader.readDrawableFromFile(imageUrl, clipId); //通过url从文件中读image。
        if (d!=null) {
        	// Scaling to 32 by 32 keeps thumbData small; the cast assumes the zoomed drawable is a
        	// BitmapDrawable.
        	d = ImageUtil.zoomDrawable(d, 32, 32);
            BitmapDrawable bd = (BitmapDrawable)d;
            Bitmap thumb = bd.getBitmap();
            msg.thumbData = bmpToByteArray(thumb, true);	
		}
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if(isFriend){
        	req.scene = SendMessageToWX.Req.WXSceneTimeline;	
        }else{
        	req.scene = SendMessageToWX.Req.WXSceneSession;	
        }
        api.sendReq(req);
    }
    
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; recycling happens only after
        // compress has written every byte.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    private String buildTransaction(final String type){
        // Appends the current milliseconds to the type, for example "webpage" followed by the
        // millis, so each request gets its own transaction label.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // 转义JSON字符串中的反斜杠和引号
    private static String escapeJsonValue(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the ones added for quotes are not doubled again: a"b
        // becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

	// 第三方分享到新浪微博
	public void share2Sina(String siteName) {
		// The fragment keeps a trailing comma; with only Sina set, comit sends
		// "[{site_name:...,publish_to:1},]". A null siteName is written as the text null.
		sina = "{site_name:\"" + SiteNameUidPair.sina + "\", site_user_name:\"" + escapeJsonValue(siteName) + "\", publish_to:1},";
	}

	public void share2Tencent(String siteName) {
		qq = "{site_name:\"" + SiteNameUidPair.qq + "\", site_user_name:\"" + escapeJsonValue(siteName) + "\", publish_to:1},";
	}

	public void share2Renren(String siteName) {
		renren = "{site_name:\"" + SiteNameUidPair.renren + "\", site_user_name:\"" + escapeJsonValue(siteName) + "\", publish_to:1},";
	}

	// 确定是否分享到第三方并分享
	public boolean comit(String commentString) {
		// When no site was chosen, profileJsonStr keeps its earlier value, which is "" until the
		// first join; fragments are never cleared, so a second comit sends them again.
		if (sina.length() == 0 && qq.length() == 0 && renren.length() == 0) {
			reclipToThridParty = false;
		} else {
			reclipToThridParty = true;
			profileJsonStr = "[" + sina + qq + renren + "]";
		}

		String errorMsg = NetInterface.reclip(this.context, this.clipId,
				commentString, "", profileJsonStr).getString("ErrorMsg");
		// Success means the server's ErrorMsg is null or empty.
		return (errorMsg == null || errorMsg.length() == 0);
	}
}
