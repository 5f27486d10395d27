/*
 * Receives content shared from other apps and chooses which creation screen handles it. It reads
 * the shared text, subject and stream from the extras and pulls the first URL out of the text.
 * Short text around a URL is treated as a link: the URL is copied to the clipboard and
 * MakeByUrlActivity opens. Anything else goes to MakeByPicActivity with each non-null extra
 * forwarded. The activity finishes itself in both cases.
 */
package com.zalrabex.pages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.zalrabex.application.BaseActivity;
import com.zalrabex.pages.makeclip.MakeByPicActivity;
import com.zalrabex.pages.makeclip.MakeByUrlActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareActivity extends BaseActivity{

	public static final int messgeLength = 70;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String content = extras.getCharSequence(Intent.EXTRA_TEXT) == null ? null : extras.getCharSequence(Intent.EXTRA_TEXT).toString();
		String title = extras.getCharSequence(Intent.EXTRA_SUBJECT) == null ? null : extras.getCharSequence(Intent.EXTRA_SUBJECT).toString();
		 Uri originalUri = (Uri) extras.get(Intent.EXTRA_STREAM);
		 String url = doCheckUrl(content);
		int contentlength = content==null?messgeLength:content.replace(url, "").length();
		if(!TextUtils.isEmpty(url) && contentlength < messgeLength) { // 去掉URL后文字长度小于70时按链接处理，否则交给图文制作页面
			ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);//获得系统剪贴板 
			cm.setText(url);//将url粘贴到剪切板上
			startActivity(new Intent(this, MakeByUrlActivity.class));
		} else {
			// Forwards only the extras that were present, so the target can tell a missing text,
			// subject or image from an empty one.
			Intent inentPic = new Intent(this,MakeByPicActivity.class);
			if(content!=null){
				inentPic.putExtra(Intent.EXTRA_TEXT, content);
			}
			if(title!=null){
				inentPic.putExtra(Intent.EXTRA_SUBJECT, title);
			}
			if(originalUri!=null){
				inentPic.putExtra(Intent.EXTRA_STREAM, originalUri);
			}
			startActivity(inentPic);
		}
		finish();
	}

	
	/**
	 * Returns the first URL-like match in the text, or "" for null, empty or match-free input.
	 */
	public static String doCheckUrl(String str){
		String s = "";
		if(TextUtils.isEmpty(str)) return s;
		Pattern pattern = Pattern.compile("[a-zA-z]+://[^\\s]*");// 通过正则表达式取出URL
		Matcher matcher = pattern.matcher(str);
		if(matcher.find()){
			s = str.substring(matcher.start(), matcher.end());
		}
		return s;
	}
}
