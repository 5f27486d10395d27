/*
 * Fragment that shows one image, loaded by Universal Image Loader. newInstance stores the URL in
 * the arguments under KIND_OF_ALBUM_TAG. onCreate reads it back into imageurl, keeping "" when it
 * is absent, and builds the display options. onCreateView passes both to displayImage, which
 * depends on onCreate having run first, as the fragment lifecycle ensures.
 */
package com.zalrabex.pages;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrabex.android.R;

public class SelectionTopicFregment extends Fragment {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected String imageurl = "";

	protected static final String KIND_OF_ALBUM_TAG = "albumId";
	
	public static SelectionTopicFregment newInstance(String imageUrl) {
		SelectionTopicFregment f = new SelectionTopicFregment();
		Bundle b = new Bundle();
		b.putCharSequence(KIND_OF_ALBUM_TAG, imageUrl);
		f.setArguments(b);
		return f;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null) {
			String imageurl = args.getString(KIND_OF_ALBUM_TAG);
			if(imageurl != null) {
				this.imageurl = imageurl;
			}
		}
		// The same drawable serves as the placeholder while loading, for an empty URI and on
		// failure. RGB_565 uses two bytes per pixel instead of four, and resetting the view keeps
		// a stale image from showing during the load.
		defaultOptions =
			new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showStubImage(R.drawable.selection_topic_color)//设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.selection_topic_color)//设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.selection_topic_color)//设置图片加载/解码过程中错误时候显示的图片
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)//设置图片在下载前是否重置
			.build();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	DisplayImageOptions defaultOptions;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root gets no layout params from the
		// container.
		View v = inflater.inflate(R.layout.selection_topic_image, null);
		ImageView imageView = (ImageView) v.findViewById(R.id.selection_image);		
		imageLoader.displayImage(imageurl, imageView, defaultOptions);
		return v;
	}

}
