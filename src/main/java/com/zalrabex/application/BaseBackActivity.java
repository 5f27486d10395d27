/*
 * Gives subclasses a shared title bar: onCreate shows the layout from getLayoutRes, then wires the
 * back icon to finish and the send icon to onSend, which does nothing unless overridden. The
 * layout must contain the ids titleback, sendicon and titleAlbumTiltle, because the listeners are
 * set on the found views straight away. setActivityTitle and showSendBtn use those views, so they
 * only work after onCreate.
 */
package com.zalrabex.application;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrabex.android.R;

/**
 * Base activity with a title bar holding a back button and a send button.
 */
public class BaseBackActivity extends BaseActivity {

	protected ImageView backImage;
	protected ImageView sendImage;
	protected TextView titleText;
	protected int layout_view = R.layout.back_title_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Must come before setContentView, because Android does not allow window features to be
		 // requested once content is set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(getLayoutRes());
		 backImage = (ImageView)findViewById(R.id.titleback);
		 sendImage = (ImageView)findViewById(R.id.sendicon);
		 titleText = (TextView)findViewById(R.id.titleAlbumTiltle);
		 backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 sendImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSend();
			}
		});
	}
	
	/**
	 * Subclasses can override this to use another layout, which must still hold the three ids
	 * above.
	 */
	protected int getLayoutRes(){
		return layout_view;
	}
	
	public void setActivityTitle(String title){
		titleText.setText(title);
	}
	
	public void showSendBtn(){
		sendImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called when the send button is tapped.
	 */
	public void onSend(){
		
	}
	/**
	 * A right fling closes this activity.
	 */
	@Override
	public void flingRight(){
		finish();
	}

}
