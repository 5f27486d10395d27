/*
 * Displays one web image inside a frame, zoomable through a PhotoViewAttacher on its inner
 * ImageView. Both constructors inflate the item layout and create a progress toast. setData stores
 * the image URI and starts an asynchronous load with the shared ImageLoader, whose listener shows
 * the toast when loading starts and cancels it on success. The attacher is updated after a load
 * succeeds or fails, and detaching the view cancels a toast that is still showing.
 */
package com.zalrabex.content.showimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zalrabex.android.R;
import com.zalrabex.photoview.PhotoViewAttacher;
import com.zalrabex.util.CustomToast;
import com.zalrabex.util.Utils;

/**
 * 自定义显示imageview。每个item显示一个图片
 * 
 * 
 */
public class ShowWebViewItemView extends FrameLayout {

	/**
	 * The getInstance singleton is shared by every item view; ImageLoader must be initialised with
	 * a configuration before displayImage is called.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView mAlbumImageView;
	private Bitmap mBitmap;
	private String mObject;
	private CustomToast progressToast;
	/**
	 * Passed to showWithTime as the progress toast's display time.
	 */
	private final int toastTime = 3;
	private Context context;
	PhotoViewAttacher photoViewAttacher;

	public ShowWebViewItemView(Context context) {
		super(context);
		this.context = context;
		setupViews();
	}

	public ShowWebViewItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupViews();
	}

	private void setupViews() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.show_webimage_itemview, null);
		mAlbumImageView = (ImageView) view.findViewById(R.id.album_imgview);
		// The attacher wraps the ImageView before any image is loaded, so each load calls update
		// so that it fits the new drawable.
		photoViewAttacher = new PhotoViewAttacher(mAlbumImageView);
		addView(view);

		if (progressToast == null) {
			progressToast = Utils.createProgressCustomToast(
					R.string.loadinfo, context);
		}
	}

	public void setData(String object) {
		mObject = object;
		showImage(mObject);
	}

	public void recycle() {
		mAlbumImageView.setImageBitmap(null);
		// Clears the view first so it no longer draws mBitmap, then recycles mBitmap only if it is
		// set and not yet recycled, so repeated calls are harmless.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * Loads again the URI from the last setData; before any setData, mObject is null.
	 */
	public void reload() {
		showImage(mObject);
	}

	private void showImage(String image) {
		mObject = image;
		mObject = image;
		imageLoader.displayImage(image, mAlbumImageView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The isShown check keeps overlapping load starts from restarting the
						// toast.
						if (!progressToast.isShown())
							progressToast.showWithTime(toastTime);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						photoViewAttacher.update();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// On success the toast is cancelled early; on failure it is left to run
						// out its timed display.
						if (progressToast != null && progressToast.isShown())
							progressToast.cancel();
						photoViewAttacher.update();
					}
				});
	}

	/**
	 * Called when the view is detached from a window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Cancelling here keeps the toast from staying on screen after this page leaves the
		// window.
		if (progressToast != null && progressToast.isShown())
			progressToast.cancel();

		super.onDetachedFromWindow();
	}

}
