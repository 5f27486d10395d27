/*
 * Inflates a footer bar of four buttons and forwards taps to one ClipContentToolbarListener. Three
 * buttons call it directly. The share button opens a full-screen popup, and each of its four
 * entries closes the popup and then calls the matching share method. Nothing is forwarded, and the
 * popup does not open, while no listener is set. Buttons are wired only by the constructor that
 * takes an AttributeSet, the one used when inflating from XML.
 */
package com.zalrabex.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalrabex.android.R;

/**
 * 剪刊内容页的工具栏
 */
public class ClipContentToolbar extends LinearLayout implements View.OnClickListener {
	
	public LinearLayout toolbarLy;
	// 收藏、更多、评论、分享
	private View collectImageView = null;
	private View moreImageView = null;
	private View commentImageView = null;
	private View reclipImageView = null;

	// 上下文
	public Context context;
	// 分享按钮弹出窗口
	private PopupWindow sharePopUpWindow;

	/**
	 * 工具栏事件监听
	 */
	private ClipContentToolbarListener toolbarListener;
	
	public interface ClipContentToolbarListener {
		public void onCollectClicked();
		public void onMoreClicked();
		public void onCommentClicked();
		public void onShareClicked();
		public void onShareSocailClicked();
		public void onShareWeChatClicked();
		public void onSharePengyouClicked();
		public void onShareMoreClicked();
	}

	/**
	 * Stores the context only: no layout is inflated and initView is not run, so the button fields
	 * stay null with this constructor.
	 */
	public ClipContentToolbar(Context context) {
		super(context, null);
		this.context = context;
	}

	public ClipContentToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.clipcontent_toolbar, this,
				true);
		this.context = context;
		initView();
	}

	private void initView() {
		// find view
		toolbarLy = (LinearLayout) findViewById(R.id.content_footer);
		collectImageView = findViewById(R.id.clip_collect_layout);
		collectImageView.setOnClickListener(this);
		moreImageView = findViewById(R.id.clip_more_layout);
		moreImageView.setOnClickListener(this);
		commentImageView = findViewById(R.id.clip_comment_layout);
		commentImageView.setOnClickListener(this);
		reclipImageView = findViewById(R.id.clip_share_layout);
		reclipImageView.setSelected(false);
		reclipImageView.setOnClickListener(this);
	}

	public void onClick(View v) {
		// The guard also covers the share button, so showShareBar runs only when a listener is
		// registered.
		if (toolbarListener == null)
			return;
		switch (v.getId()) {
		case R.id.clip_collect_layout:
			toolbarListener.onCollectClicked();
			break;
		case R.id.clip_more_layout:
			toolbarListener.onMoreClicked();
			break;
		case R.id.clip_comment_layout:
			toolbarListener.onCommentClicked();
			break;
		case R.id.clip_share_layout:
			showShareBar();
			break;

		}
	}

	// 分享窗口点击事件
	private android.view.View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup closes on any entry tap, even when no listener is set.
			sharePopUpWindow.dismiss();
			if (toolbarListener != null) {
				switch (v.getId()) {
				case R.id.share_social:
					toolbarListener.onShareSocailClicked();
					break;
				case R.id.share_wechat:
					toolbarListener.onShareWeChatClicked();
					break;
				case R.id.share_pengyouquan:
					toolbarListener.onSharePengyouClicked();
					break;
				case R.id.share_more:
					toolbarListener.onShareMoreClicked();
					break;
				}
			}
		}
	};

	public void showShareBar() {
		// Builds a new popup each time unless one is already showing, so repeated taps while it is
		// open do not stack a second window.
		if (sharePopUpWindow == null || !sharePopUpWindow.isShowing()) {
			ViewGroup popupLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.clip_share_layout, null);
			popupLayout.findViewById(R.id.share_social)
					.setOnClickListener(shareClickListener);
			popupLayout.findViewById(R.id.share_more)
					.setOnClickListener(shareClickListener);
			popupLayout.findViewById(R.id.share_wechat)
					.setOnClickListener(shareClickListener);
			popupLayout.findViewById(R.id.share_pengyouquan)
					.setOnClickListener(shareClickListener);
			
			// The popup fills the parent in both directions. The empty BitmapDrawable background,
			// together with the focusable and outside-touchable settings, lets a touch outside the
			// content or the back key close it.
			sharePopUpWindow = new PopupWindow(popupLayout,
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);
			sharePopUpWindow.setBackgroundDrawable(new BitmapDrawable());
			sharePopUpWindow.setFocusable(true);
			sharePopUpWindow.setOutsideTouchable(true);
			sharePopUpWindow.setTouchable(true);
			int[] location = new int[2];
			getLocationOnScreen(location);
			
			// Anchored below this toolbar and shifted 2 pixels down.
			sharePopUpWindow.showAsDropDown(this, 0, 2);
			sharePopUpWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							// Detaching the content view on dismiss drops the inflated layout; the
							// next showShareBar inflates a fresh one.
							sharePopUpWindow.setContentView(null);
							sharePopUpWindow.dismiss();
						}
					});
		}
	}

	public ClipContentToolbarListener getToolbarListener() {
		return toolbarListener;
	}

	public void setToolbarListener(ClipContentToolbarListener toolbarListener) {
		this.toolbarListener = toolbarListener;
	}
	
}
