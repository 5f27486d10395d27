package com.zalrabex.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

/**
 * Login state as LoginActivity.storeLoginResult stores it in the USER_LOGIN_INFO preferences.
 */
public class UserInfoClass {

	public static Bundle getUserLoginInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("USER_LOGIN_INFO", Context.MODE_PRIVATE);
		Bundle bundle = new Bundle();
		bundle.putString("UserGuid", sp.getString("UserGuid", null));
		bundle.putString("UserName", sp.getString("UserName", null));
		bundle.putString("UserImage", sp.getString("UserImage", null));
		bundle.putString("UserKey", sp.getString("UserKey", null));
		bundle.putString("Jianke", sp.getString("Jianke", null));
		bundle.putBoolean("logged_in", sp.getBoolean("logged_in", false));
		bundle.putInt("login_type", sp.getInt("login_type", 0));
		return bundle;
	}

	public static boolean getIsUserLoginInfo(Context context) {
		return getUserLoginInfo(context).getBoolean("logged_in");
	}

	/**
	 * Deletes the user's data kept on the device: the Gson lists and counts of SaveWithJson and
	 * the files of the internal data cache. USER_LOGIN_INFO is left to the caller.
	 */
	public static void deleteUserInfoInternal(Context context) {
		String[] tags = {SaveWithJson.CollectListTag, SaveWithJson.OwnListTag, SaveWithJson.MsgTag,
				SaveWithJson.MsgPrivateTag, SaveWithJson.MsgSystemTag};
		for (String tag : tags) {
			context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit().clear().commit();
		}
		File[] files = new ContextWrapper(context).getDir(FileUtilClass.dataDir[1], Context.MODE_PRIVATE).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
