/*
 * Shows a message dialog with positive and negative buttons that both call the same listener,
 * passing their own button constant.
 */
package com.zalrabex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Common {
	public static void showAlertDialog(Context context, String msg,
			DialogInterface.OnClickListener lis) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton("\u0237\ufffd\ufffd", lis).setNegativeButton("\u0221\ufffd\ufffd", lis)
				.show();
	}
}
