/*
 * Shows a fixed-width dialog with a text field and two buttons; confirm hands the trimmed text to
 * the registered onAddCollectListner and closes, while an empty entry keeps the dialog open with a
 * short warning.
 */
package com.zalrabex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.util.DensityUtil;

public class AddCollectDialog  extends DialogFragment implements View.OnClickListener {
	
	/**
	 * Optional callback set through setListner; while it is null, confirm just closes the dialog
	 * without reading the text.
	 */
	private onAddCollectListner listner = null;
	private TextView textview = null;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);	
		LayoutInflater inflater = (LayoutInflater)getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.add_collect_dialog, null);
		v.findViewById(R.id.add_collect_cancel).setOnClickListener(this);
		v.findViewById(R.id.add_collect_confirm).setOnClickListener(this);
		textview = ((TextView)v.findViewById(R.id.add_collect_edittext));
		dialog.setContentView(v);
		// Only the window width is replaced, with DensityUtil.dip2px(getActivity(), 290); the
		// other window attributes stay as the style gave them.
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = DensityUtil.dip2px(getActivity(), 290);
		dialog.getWindow().setAttributes(p);
		return dialog;
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// This case has no closing break, so a delivered name or a missing listener falls into
		// default and dismisses. Only the empty-name branch breaks early and leaves the dialog
		// open. Text is trimmed first, so input of only spaces counts as empty.
		case R.id.add_collect_confirm:
			// 添加收藏夹
			
			if(listner != null){
				if(!"".equals(textview.getText().toString().trim()))
					listner.onCollectAdd(textview.getText().toString().trim());
				else{
					Toast.makeText(getActivity(),"收藏夹名称不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		default:
			dismiss();
			break;
		}
	}
	
	public void setListner(onAddCollectListner listner) {
		this.listner = listner;
	}
	
	public interface onAddCollectListner{
		public void onCollectAdd(String name);
	}
}
