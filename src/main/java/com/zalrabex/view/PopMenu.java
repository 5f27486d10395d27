/*
 * Inflates the popmenu layout once into a focusable popup shown below a given view. Each child row
 * is tagged with its index, and one shared listener dismisses the popup and maps that index to a
 * MainActivity section switch, so the row order in the layout decides which section each row
 * opens.
 */
package com.zalrabex.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalrabex.android.R;
import com.zalrabex.home.MainActivity;
import com.zalrabex.util.constants.Constants;

/**
 * Title drop-down of MainActivity: its rows switch to the sections A (subscriptions),
 * B (selections), C (my clips) and D (discovery), in that order.
 */
public class PopMenu {

	private PopupWindow popupWindow;

	public PopMenu(Context context) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		for (int i = 0; i < view.getChildCount(); i++) {
			// The listener reads only this tag, so a row past index 3 just dismisses the popup.
			view.getChildAt(i).setTag(i);
			// Field initializers run before the constructor body, so onclickListener is already
			// set here although it is declared further down.
			view.getChildAt(i).setOnClickListener(onclickListener);
		}
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent);
		popupWindow.update();
	}

	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			int position = (Integer) v.getTag();
			if (position == 0) {
				MainActivity.go2Subscription(Constants.ActivityAnim.none);
			} else if (position == 1) {
				MainActivity.go2Selection(Constants.ActivityAnim.none);
			} else if (position == 2) {
				MainActivity.go2Person(Constants.ActivityAnim.none);
			} else if (position == 3) {
				MainActivity.go2Discovery(Constants.ActivityAnim.none);
			}
		}
	};
}
