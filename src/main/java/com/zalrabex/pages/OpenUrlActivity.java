/*
 * Takes the URL from the intent that started the activity, copies it to the clipboard, and opens
 * MakeByUrlActivity to pick it up from there. It always finishes itself, so it shows no screen of
 * its own.
 */
package com.zalrabex.pages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.zalrabex.application.BaseActivity;
import com.zalrabex.pages.makeclip.MakeByUrlActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenUrlActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Uri data = getIntent().getData();
		// These three getters' results are discarded; only the full string from toString is used.
		data.getScheme();  //获取到一个协议头（http）并返回一个字符串
		data.getHost();    // 获取到一个域名地址
		data.getPathSegments();    //获取到其中的path段
		String url = data.toString();   //获取到整个url内容

		if(!TextUtils.isEmpty(url)) {
			ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);//获得系统剪贴板 
			cm.setText(url);//将url粘贴到剪切板上
			startActivity(new Intent(this, MakeByUrlActivity.class));
		}
		finish();
	}
	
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
