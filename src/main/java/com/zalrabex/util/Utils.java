/*
 * Offers static helpers for an Android client: mapping server error codes to messages, caching
 * remote images on external storage, building progress toasts, cropping bitmaps to circles and
 * formatting relative times. Images go through two caches under the ZalraBex folder:
 * contentImageCache holds content images keyed either by an MD5 hash of the URL or by the URL with
 * '/' turned into '_' and ':' into '-', while messagePortrait holds portraits keyed by that
 * rewritten URL plus ".png". Portrait downloads and portrait cache reads share the static lock, so
 * a read never overlaps a download-and-store.
 */
package com.zalrabex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.L;
import com.zalrabex.android.R;
import com.zalrabex.business.ClipCenter;
import com.zalrabex.models.Clip;
import com.zalrabex.util.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class Utils {

	/**
	 * Created on first use by getDateFormat and then reused for every absolute date.
	 */
	private static SimpleDateFormat sdf;
	private static final String HASH_ALGORITHM = "MD5";
	/**
	 * Base 36, so generate emits only digits and lowercase letters.
	 */
	private static final int RADIX = 10 + 26; // 10 digits + 26 letters
	/**
	 * Held by loadFromNet and by the two-argument readContentDrawableFromFile.
	 */
	public static Object lock = new Object();

	/**
	 * Returns "" for null or unknown codes; comparing from the constant side avoids a
	 * NullPointerException on null.
	 */
	public static String getErrorMessage(Context context, String errorMessage) {
		String toastMessage = "";
		if ("FAIL_NETWORK_OPERATION".equals(errorMessage)) {
			toastMessage = context.getResources().getString(
					R.string.error_again);
		} else if ("FAIL_SERVER_RETURN".equals(errorMessage)) {
			toastMessage = context.getResources().getString(
					R.string.return_error);
		} else if ("FAIL_USERNAME_PASSWORD_ERROR".equals(errorMessage)) {
			toastMessage = context.getResources().getString(
					R.string.namepassword_error);
		} else if ("FAIL_ALREADY_LOGIN".equals(errorMessage)) {
			toastMessage = context.getResources().getString(R.string.haveload);
		} else if ("FAIL_UNKNOW_REASON".equals(errorMessage)) {
			toastMessage = context.getResources().getString(
					R.string.unknowerror);
		} else if ("FAIL_NO_JIANKE_COOKIE".equals(errorMessage)) {
			toastMessage = context.getResources().getString(
					R.string.loadinfoerror_again);
		} else if ("FAIL_LOGIN_TO_JIANKE".equals(errorMessage)) {
			toastMessage = context.getResources().getString(
					R.string.loaderror_again);
		}
		return toastMessage;
	}

	/**
	 * The digest bytes are read as a signed two's-complement number and then made positive. For
	 * example, bytes {0xFF, 0x00} give -256, abs gives 256, and in base 36 that is "74".
	 */
	public static String generate(String imageUri) {
		byte[] md5 = getMD5(imageUri.getBytes());
		BigInteger bi = new BigInteger(md5).abs();
		return bi.toString(RADIX);
	}

	/**
	 * Returns the 16-byte digest, or null if the platform lacks the algorithm, which is only
	 * logged.
	 */
	private static byte[] getMD5(byte[] data) {
		byte[] hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
			digest.update(data);
			hash = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			L.e(e);
		}
		return hash;
	}

	public static String fetchImageViaHttp(String imgUrl, String imageType) {
		String path = Environment.getExternalStorageDirectory().getPath();
		String contentImageDir = path + "/ZalraBex/" + "contentImageCache/";
		File parentdir = new File(contentImageDir);
		if (!parentdir.exists()) {
			parentdir.mkdirs();
		}
		String filename = contentImageDir + generate(imgUrl);
		File file = new File(filename);
		if (file.exists()) {
			return "file://" + filename;
		} else {
			try {
				downLoadImage(imgUrl, filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// downLoadImage throws nothing on a non-200 reply, so only checking the file again
			// tells a successful download from a failed one.
			if (!file.exists()) {
				return null;
			}
			return "file://" + filename;
		}

	}

	/**
	 * Loads the whole body into memory before writing. If the write fails, the partial file is
	 * deleted, so a later cache check will not treat it as a hit.
	 */
	public static void downLoadImage(String urlPath, String name)
			throws Exception {
		URL url = new URL(urlPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(6000);
		// 使用输入流获取图片的数据
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream is = conn.getInputStream();
			byte[] data = readStream(is);
			File file = new File(name);
			// 创建一个新文件
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			boolean written = false;
			try {
				fos.write(data);
				written = true;
			} finally {
				fos.close();
				if (!written) {
					file.delete();
				}
			}
		}
	}

	/**
	 * 读取得到输入流的数据，转换为字节数组 通过字节数组输出流进行拼接
	 */
	public static byte[] readStream(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// read returns -1 only at end of stream; each pass copies just the len bytes actually
		// read.
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.close();
		// Closes the caller's stream as well.
		is.close();
		return bos.toByteArray();
	}

	public static String getContentDrawableNameFromFile(String url) {
		String path = Environment.getExternalStorageDirectory().getPath();
		String contentImageDir = path + "/ZalraBex/" + "contentImageCache/";
		String fileName = contentImageDir
				+ url.replace('/', '_').replace(':', '-') + ".png";
		String fileName2 = contentImageDir
				+ getContentImageUrl(url.replace('/', '_').replace(':', '-'));
		File f = new File(fileName);
		File f2 = new File(fileName2);
		String finalname = null;
		if (f.exists())
			finalname = url.replace('/', '_').replace(':', '-') + ".png";
		else if (f2.exists())
			finalname = getContentImageUrl(url.replace('/', '_').replace(':',
					'-'));
		return finalname;
	}

	/**
	 * Strips exactly four characters for .jpg, .JPG, .png or .PNG; ".jpeg" and mixed-case endings
	 * are left whole.
	 */
	private static String getContentImageUrl(String url) {
		if (url.endsWith(".jpg") || url.endsWith(".JPG") || url.endsWith(".png")
				|| url.endsWith(".PNG")) {
			return url.substring(0, url.length() - 4);
		} else {
			return url;
		}
	}

	/**
	 * Checks the same two candidates as getContentDrawableNameFromFile and prefers the
	 * ".png"-suffixed one. Files written by storeContentDrawable2File match the second candidate.
	 */
	public static Drawable readContentDrawableFromFile(String url) {
		Drawable drawable = null;
		String path = Environment.getExternalStorageDirectory().getPath();
		String contentImageDir = path + "/ZalraBex/" + "contentImageCache/";
		String fileName = contentImageDir
				+ url.replace('/', '_').replace(':', '-') + ".png";
		String fileName2 = contentImageDir
				+ getContentImageUrl(url.replace('/', '_').replace(':', '-'));
		File f = new File(fileName);
		File f2 = new File(fileName2);
		if (!f.exists() && !f2.exists()) {
			return null;
		} else {
			if (f.exists()) {
				drawable = Drawable.createFromPath(fileName);
			} else if (f2.exists()) {
				drawable = Drawable.createFromPath(fileName2);
			}

			return drawable;
		}
	}

	public static Drawable loadImageFromUrl(String url) throws IOException {
		URL m = new URL(url);
		// Assumes the content handler returns an InputStream, which holds for image responses over
		// http. The stream is closed even when decoding fails.
		InputStream i = (InputStream) m.getContent();
		try {
			return Drawable.createFromStream(i, "src");
		} finally {
			i.close();
		}
	}

	/**
	 * Each mkdir creates one level, so the parent is created before contentImageCache. d must be a
	 * BitmapDrawable, because the cast is outside the caught exceptions. Write errors are dropped
	 * silently.
	 */
	public static void storeContentDrawable2File(Drawable d, String url) {
		String path = Environment.getExternalStorageDirectory().getPath();
		path = path + "/ZalraBex/";
		File file = new File(path);
		if (!file.exists())
			file.mkdir();
		path += "contentImageCache/";
		file = new File(path);
		if (!file.exists())
			file.mkdir();
		String fileName = getContentImageUrl(url.replace('/', '_').replace(':',
				'-'));
		try {
			FileOutputStream out = new FileOutputStream(path + fileName);
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Builds a new ClipCenter on each call.
	 */
	public static List<Clip> getAlbumOfClipFromDB(int albumId, Context context) {
		ClipCenter clipCenter = new ClipCenter(context);
		return clipCenter.getAllClip("d78d22c5030d45329f65357b5b10ed72");
	}

	public static List<Clip> getAlbumOfSelectionClipFromDB(int albumId,
			Context context, String cateGuid) {
		ClipCenter clipCenter = new ClipCenter(context);
		return clipCenter.getAllClip(cateGuid);
	}

	public static CustomToast createProgressCustomToast(int info,
			Context context) {
		return new CustomToast(context, info);

	}

	/**
	 * Fixed style: centred 13sp black text with 15px side padding.
	 */
	public static TextView setTextView(int text, Context context) {

		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(13);
		tv.setPadding(15, 0, 15, 0);
		tv.setTextColor(Color.BLACK);

		return tv;

	}

	public static Toast createProgressToast(int resource, Context context) {
		Toast toast = new Toast(context);
		// The default horizontal orientation puts the spinner to the left of the text.
		LinearLayout pgLayout = new LinearLayout(context);
		TextView tv = setTextView(resource, context);
		// Replaces the black colour set by setTextView.
		tv.setTextColor(context.getResources().getColor(R.color.toast_text));
		ProgressBar mProgressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmallInverse);
		pgLayout.addView(mProgressBar);
		pgLayout.addView(tv);
		toast.setView(pgLayout);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}

	/**
	 * fileDir is the storage root joined directly to filePath, so filePath needs its own leading
	 * slash.
	 */
	public static Bitmap getPortrait(String url, String filePath) {
		String fileDir = Environment.getExternalStorageDirectory().getPath()
				+ filePath;
		String exsit = null;
		if (!TextUtils.isEmpty(fileDir))
			exsit = checkCache(fileDir, url);
		Bitmap bitmap = null;
		Drawable draw = null;
		// On a cache miss, loadFromNet always saves under /ZalraBex/messagePortrait/, whatever
		// filePath is. A later call only finds the cached file when filePath names that same
		// folder.
		if (exsit == null)
			bitmap = loadFromNet(url, fileDir);
		else {
			// Reads from fileDir, which may differ from the folder that storePortraitDrawable2File
			// writes to.
			draw = readContentDrawableFromFile(url, fileDir);
			if (draw != null)
				bitmap = ((BitmapDrawable) draw).getBitmap();
			else
				bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Downloads, stores and decodes while holding lock. Returns null on a null drawable or on any
	 * exception. The decoded bitmap is returned even if storing it fails.
	 */
	public static Bitmap loadFromNet(String responseMessageLeftPortraitPath,
			String fileDir) {

		synchronized (lock) {
			Bitmap bitmap = null;
			try {
				Drawable drawable = loadImageFromUrl(responseMessageLeftPortraitPath);
				if (drawable == null)
					return null;
				storePortraitDrawable2File(drawable,
						responseMessageLeftPortraitPath);
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	}

	// 保存头像到本地缓存
	public static void storePortraitDrawable2File(Drawable d, String url) {
		String path = Environment.getExternalStorageDirectory().getPath();
		path = path + "/ZalraBex/";
		File file = new File(path);
		if (!file.exists())
			file.mkdir();
		path += "messagePortrait/";
		file = new File(path);
		if (!file.exists())
			file.mkdir();
		String fileName = url.replace('/', '_').replace(':', '-');
		try {
			FileOutputStream out = new FileOutputStream(path + fileName
					+ ".png");
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Unlike the one-argument overload, tries only the ".png"-suffixed name, and returns null when
	 * it is missing or cannot be decoded.
	 */
	public static Drawable readContentDrawableFromFile(String url, String fileDir) {
		synchronized (lock) {

			// 读取本地缓存头像
			if (!fileDir.endsWith("/"))
				fileDir += "/";
			String fileName = fileDir
					+ url.replace('/', '_').replace(':', '-') + ".png";
			File file = new File(fileName);
			Drawable draw = null;
			if (!file.exists())
				draw = null;
			else
				draw = Drawable.createFromPath(fileName);
			return draw;
		}

	}

	/**
	 * 
	 * @param localPath
	 *            本地存储的图片文件夹
	 * @param remotePath
	 *            头像远程地址
	 * @return 本地缓存文件的路径，不存在则返回null
	 */
	public static String checkCache(String localPath, String remotePath) {
		String slash = "/";
		if (localPath.endsWith("/"))
			slash = "";
		String fileName = localPath + slash
				+ remotePath.replace('/', '_').replace(':', '-') + ".png";
		File cacheDir = new File(fileName);
		String folderName = null;
		if (!cacheDir.exists())
			folderName = null;
		else
			folderName = fileName;

		return folderName;
	}

	/**
	 * Crops to a square on the shorter side and masks it to a circle. A tall image keeps its top
	 * square, while a wide one keeps its centred square. For 200x100: radius 50, clip 50, source
	 * (50,0,150,100), output 100x100.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float dst_left = 0;
		float dst_top = 0;
		float dst_right = 0;
		float dst_bottom = 0;

		float srcRect_left = 0;
		float srcRect_top = 0;
		float srcRect_right = 0;
		float srcRect_bottom = 0;
		float roundPr = 0;// 圆角弧度
		if (width <= height) {
			// Integer division happens before the widening to float, so a width of 101 gives
			// radius 50.
			roundPr = width / 2;

			srcRect_left = 0;
			srcRect_top = 0;
			srcRect_right = width;
			srcRect_bottom = width;
			height = width;

			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPr = height / 2;
			float clip = (width - height) / 2;

			srcRect_left = clip;
			srcRect_right = width - clip;
			srcRect_top = 0;
			srcRect_bottom = height;
			width = height;

			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect srcRect = new Rect((int) srcRect_left, (int) srcRect_top,
				(int) srcRect_right, (int) srcRect_bottom);
		Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
				(int) dst_bottom);
		RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);// 设置画笔无锯齿

		// Clears to transparent, so the pixels outside the circle stay clear.
		canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas
		paint.setColor(0xff424242);

		canvas.drawRoundRect(rectF, roundPr, roundPr, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
		// SRC_IN keeps bitmap pixels only where the grey circle was drawn, and gives them the
		// circle's alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, srcRect, dst, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的Circle
		return output;

	}

	/**
	 * Comparisons are strict and counts truncate. Exactly 24h gives "24" hours, 150 minutes gives
	 * 2 with the plural label, and 90 seconds gives 1 minute. Under a minute, or a future date,
	 * falls through to "1" minute.
	 */
	public static String formatDate(Context context, Date date) {
		if (date == null) {
			return "";
		}

		long now = new Date().getTime();
		long time = date.getTime();
		long minute = 60 * 1000;
		long hour = 60 * minute;
		long day = 24 * hour;
		if (now - time > day) {
			return getDateFormat().format(date);
		} else if (now - time > hour) {
			int h = (int) ((now - time) / hour);
			if (h > 1) {
				return String.format("%d%s", h,
						context.getString(R.string.hour_label_plural));
			}
			return String.format("%d%s", h,
					context.getString(R.string.hour_label));
		} else if (now - time > minute) {
			int m = (int) ((now - time) / minute);
			if (m > 1) {
				return String.format("%d%s", m,
						context.getString(R.string.minute_label_plural));
			}
			return String.format("%d%s", m,
					context.getString(R.string.minute_label));
		}
		return String.format("%d%s", 1,
				context.getString(R.string.minute_label));
	}

	/**
	 * Builds the format once from Constants.DATE_FORMAT and shares the instance across all calls.
	 */
	private static SimpleDateFormat getDateFormat() {
		if (sdf == null) {
			sdf = new SimpleDateFormat(Constants.DATE_FORMAT);
		}
		return sdf;
	}
}
