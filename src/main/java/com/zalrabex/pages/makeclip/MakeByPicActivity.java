/*
 * Lets a user build a clip from a title, a body and an optional picture, then publish it. A
 * picture can arrive through a share intent's EXTRA_STREAM, or through a dialog that opens the
 * camera (request 0) or the gallery (request 1). Each path writes the bitmap to the
 * Constants.UpImage file and shows a thumbnail. On a worker thread, onSend uploads that file if it
 * exists, takes the returned ImageUrl, publishes title, content and url, deletes the file, and
 * reports back on the UI thread.
 */
package com.zalrabex.pages.makeclip;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrabex.android.R;
import com.zalrabex.application.BaseBackActivity;
import com.zalrabex.net.BaseHttpPost;
import com.zalrabex.net.NetInterface;
import com.zalrabex.util.DensityUtil;
import com.zalrabex.util.FileUtilClass;
import com.zalrabex.util.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MakeByPicActivity extends BaseBackActivity implements
		View.OnClickListener {
	ImageView picAdd = null;
	TextView picTextView = null;
	EditText titleEditText = null;
	EditText contentEditText = null;
	private AlertDialog dialog;
	Bitmap myBitmap;
	/**
	 * Raw bytes of the image last picked from the gallery.
	 */
	private byte[] mContent;

	@Override
	protected int getLayoutRes() {
		return R.layout.makepicclipactivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityTitle("输入内容制作剪报");
		showSendBtn();
		picAdd = (ImageView) findViewById(R.id.picadd);
		picTextView = (TextView) findViewById(R.id.picText);
		titleEditText = (EditText) findViewById(R.id.urlcontent);
		contentEditText = (EditText) findViewById(R.id.titlecontent);
		picAdd.setOnClickListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// Extras are null when the activity is opened without a share intent.
		if (bundle != null) {
			String content = (String) bundle.get(Intent.EXTRA_TEXT);
			String title = (String) bundle.get(Intent.EXTRA_SUBJECT);
			Uri imageUri = (Uri) bundle
					.get(Intent.EXTRA_STREAM);
			if (imageUri != null) {
				Bitmap myBmp = null;
				try {
					ContentResolver resolver = this.getContentResolver();
					myBmp = MediaStore.Images.Media.getBitmap(resolver,
							imageUri);
					// Written to the upload file so onSend finds it; if loading fails, nothing is
					// stored and no image is shown.
					FileUtilClass.storeDrawable2File(myBmp, Constants.UpImage);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (myBmp != null) {
					picAdd.setImageBitmap(myBmp);
				}
			}

			titleEditText.setText(title);
			contentEditText.setText(content);
		}
	}

	/**
	 * The send button is disabled for the attempt and re-enabled on empty input or failure;
	 * success finishes the activity instead.
	 */
	@Override
	public void onSend() {
		sendImage.setEnabled(false);
		// Sending needs at least one of title or content; a picture alone is not enough.
		if (TextUtils.isEmpty(titleEditText.getText())
				&& TextUtils.isEmpty(contentEditText.getText())) {
			Toast.makeText(MakeByPicActivity.this, "标题和内容不能同时为空！",
					Toast.LENGTH_SHORT).show();
			sendImage.setEnabled(true);
		} else {

			final Map<String, String> map = new HashMap<String, String>();
			map.put("MsgType", "UploadFile");
			map.put("Source", "1");
			final Map<String, File> fileMap = new HashMap<String, File>();
			fileMap.put(Constants.UpImage, new File(Constants.UpImage));
			Toast.makeText(MakeByPicActivity.this, "正在制作剪报...", Toast.LENGTH_SHORT)
					.show();
			final File f = new File(Constants.UpImage);
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						// Stays empty when no picture file exists, so the clip is published
						// without an image.
						String imageUrl = "";
						if (f.exists()) {
							String publisNews = BaseHttpPost
									.getJsonStringByValueandFile(
											"http://www.zalrabex.com/UploadFile.ashx",
											map, fileMap);
							JSONObject json = new JSONObject(publisNews);
							imageUrl = json.getString("ImageUrl");
						}
						String title = titleEditText.getText().toString();
						String content = contentEditText.getText().toString();

						Bundle bundle = NetInterface.publishClipByUser(
								MakeByPicActivity.this, title, content,
								imageUrl);
						// Removing the file keeps the next clip from reusing this picture; it
						// happens whether or not publishing returned a bundle.
						f.delete();
						// A null bundle counts as failure and goes to the failure toast.
						if (bundle == null) {
							throw new Exception();
						}

					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										MakeByPicActivity.this
										, "剪报制作失败",
										Toast.LENGTH_SHORT).show();
								sendImage.setEnabled(true);
							}
						});
						e.printStackTrace();
						// Returning here skips the success toast and finish.
						return;

					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MakeByPicActivity.this, "剪报制作成功",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}
			}).start();

		}

	}

	/**
	 * Data is null when the user cancels the camera or picker, and then nothing changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ContentResolver resolver = getContentResolver();
		if (data == null) {
			return;
		}
		if (requestCode == 1) {
			try {
				// 获得图片的uri
				Uri originalUri = data.getData();
				// 将图片内容解析成字节数组
				mContent = readStream(resolver.openInputStream(Uri
						.parse(originalUri.toString())));
				// 将字节数组转换为ImageView可调用的Bitmap对象
				myBitmap = getPicFromBytes(mContent, null);
				// A stream that is not an image decodes to null; throwing sends it to the same
				// failure toast as a read error.
				if (myBitmap == null) {
					throw new IOException("image could not be decoded");
				}
				FileUtilClass.storeDrawable2File(myBitmap, Constants.UpImage);
				// The gallery thumbnail is a fixed 60 by 60 pixels, while the camera path uses 70
				// dp converted to pixels.
				Bitmap thumb = ThumbnailUtils.extractThumbnail(myBitmap, 60, 60);

				picAdd.setImageBitmap(thumb);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MakeByPicActivity.this, "图片读取失败",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 0) {
			// The camera result is stored only when external storage is mounted; otherwise it is
			// ignored.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 获取缩略图，进行显示
				Bundle extras = data.getExtras();
				// The "data" extra holds the small bitmap the camera returns when no output
				// location was requested.
				Bitmap bitmap = (Bitmap) extras.get("data");
				FileUtilClass.storeDrawable2File(bitmap, Constants.UpImage);
				Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap,
						DensityUtil.dip2px(MakeByPicActivity.this, 70),
						DensityUtil.dip2px(MakeByPicActivity.this, 70));
				picAdd.setImageBitmap(thumb);
			}
		}

	}

	// 根据byte数组，生成Bitmap
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		// Null bytes give null; opts is optional and selects the overload that takes decode
		// options.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	// 把输入流转换成字节数组
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes both streams;
		// an exception while reading skips the closes.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * The chooser dialog is built once and reused; item 0 starts the camera with request 0, any
	 * other item the gallery with request 1, matching onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this)
					.setItems(new String[] { "相机", "相册" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									if (which == 0) {
										Intent mIntent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										startActivityForResult(mIntent, 0);
									} else {
										// 调用相册
										Intent localIntent = new Intent(
												Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(localIntent, 1);
									}
								}
							}).create();
		}
		// Keeps a second tap from reopening a dialog that is already showing.
		if (!dialog.isShowing()) {
			// 显示dialog
			dialog.show();
		}

	}

}
