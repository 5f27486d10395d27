/*
 * Loads album cover images, starting one thread per Album, and hands each result or failure to a
 * listener through the caller's Handler. A caller-supplied map keyed by tagID marks requests
 * already seen. An unseen request with no cached file is downloaded to a .tmp file, renamed and
 * read back. The static readers build names under ZalraBex/imageCache on external storage by
 * replacing '/' with '_' and ':' with '-' and trimming a four-character image extension; that
 * trimmed name, which storeDrawable2File writes, is one each reader checks. readBitmapFromFile
 * also downsamples while decoding.
 */
package com.zalrabex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import com.zalrabex.models.Album;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/***
 * 
 * 多线程异步listItem图片加载类
 * 
 */
public class AsyncListItemLoader {

	public static final String TAG = AsyncListItemLoader.class.getSimpleName();
	/**
	 * Copy buffer size in bytes for each read in downloadImageDrawableFromUrl.
	 */
	public static final int IMG_BUFFER_BYTES_LENGTH = 1024;

	private Handler mHandler = null;

	private OnImageLoadListener mOnImgLoadListener = null;

	@SuppressWarnings("unused")
	private boolean mLoadImageThreadPoolMode = false;

	/*
	 * key - tagID
	 */
	private HashMap<String, Integer> mImageCacheMap = null;

	private int mAlbumW = 0;
	private int mAlbumH = 0;

	/**
	 * @param handler
	 *            回调主线程
	 * @param onImgLoadListener
	 *            加载图片监听器
	 * @param imageCacheMap
	 *            io 等待队列 hashmap
	 */
	public AsyncListItemLoader(Handler handler,
			OnImageLoadListener onImgLoadListener,
			HashMap<String, Integer> imageCacheMap, int albumW, int albumH) {
		// The map is kept by reference, so loaders given the same map share its seen marks.
		mHandler = handler;
		mOnImgLoadListener = onImgLoadListener;
		mImageCacheMap = imageCacheMap;
		mAlbumW = albumW;
		mAlbumH = albumH;
	}

	/**
	 * Starts a separate thread per element with no pool or limit; only Album.class does any work,
	 * and other classes start threads that do nothing. A null element makes loadAlbumStuff throw
	 * inside its thread.
	 */
	public void loadItemAsync(final Object[] objArray, final Class c) {

		if (objArray == null) {
			// Nothing to load
			return;
		}

		for (final Object obj : objArray) {
			new Thread() {
				public void run() {
					if (c.equals(Album.class)) {
						loadAlbumStuff((Album) obj);
					}
				}
			}.start();
		}
	}

	public void loadAlbumStuff(Album album) {
		// image_url names the file and bguid is the tag the listener receives.
		loadImage(album.image_url, album.bguid, album.name);
	}

	private void loadImage(final String imageUrl, final String tagID,
			final String albumName) {
		Drawable drawable = null;

		// mImageCacheMap is keyed by tagID and only marks a request as seen. A repeated tagID
		// reads just the file. If that file is missing, onError is posted.
		boolean seen;
		// Check and mark under one lock, so only the first thread for a tagID can download.
		synchronized (mImageCacheMap) {
			seen = mImageCacheMap.containsKey(tagID);
			if (!seen) {
				mImageCacheMap.put(tagID, null);
			}
		}
		if (seen) {
			drawable = readDrawableFromFile(imageUrl);

		} else {
			drawable = readDrawableFromFile(imageUrl);
			if (drawable == null) {
				drawable = null;
				try {
					// An IOException is dropped and handled as a null result.
					drawable = downloadImageDrawableFromUrl(imageUrl);
				} catch (IOException e) {
				}
				if (drawable == null) {
					// Removing the mark after a failure lets a later request download again.
					synchronized (mImageCacheMap) {
						mImageCacheMap.remove(tagID);
					}
				}
			}
		}

		if (drawable != null) {
			final Drawable drawableFinal = drawable;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mOnImgLoadListener.onImageLoad(tagID, drawableFinal);
				}
			});
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mOnImgLoadListener.onError(tagID);
				}
			});
		}
	}

	/**
	 * Works only when URL.getContent returns an InputStream; the stream is closed whether or not
	 * decoding succeeds.
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException {
		URL m = new URL(url);
		InputStream i = (InputStream) m.getContent();
		try {
			return Drawable.createFromStream(i, "src");
		} finally {
			i.close();
		}
	}

	public static Drawable downloadImageDrawableFromUrl(String url)
			throws IOException {
		String storePath = FileUtilClass
				.getExternalStoragePath(FileUtilClass.imageDir);
		// No store path means null with no network access.
		if (storePath == null || storePath.equals("")) {
			return null;
		} else {
			String filename = url.replace('/', '_');
			filename = filename.replace(':', '-');
			filename = storePath + getAlbumImageUrl(filename);
			// Bytes go to a .tmp file and are renamed afterwards, so the final name appears only
			// after the copy completes.
			File imageFile = new File(filename + ".tmp");

			BufferedOutputStream bo = new BufferedOutputStream(
					new FileOutputStream(imageFile));
			try {
				URL m = new URL(url);
				BufferedInputStream bi = new BufferedInputStream(
						(InputStream) m.getContent());
				try {
					byte[] buffer = new byte[IMG_BUFFER_BYTES_LENGTH];

					int bytesNum = 0;
					while ((bytesNum = bi.read(buffer, 0, IMG_BUFFER_BYTES_LENGTH)) != -1) {
						bo.write(buffer, 0, bytesNum);
					}
				} finally {
					bi.close();
				}
			} finally {
				bo.close();
			}

			File newFile = new File(filename);
			imageFile.renameTo(newFile);
			// The result is read back through readDrawableFromFile, which looks only under
			// ZalraBex/imageCache.
			return readDrawableFromFile(url);
		}
	}

	public static Drawable readDrawableFromFile(String url) {
		String filename = new StringBuilder(String.valueOf(Environment
				.getExternalStorageDirectory().getPath()))
				.append("/ZalraBex/").append("imageCache/").toString();
		Drawable drawable = null;

		String filename1 = new StringBuilder(String.valueOf(filename)).append(
				url.replace('/', '_').replace(':', '-')).append(".").toString();
		String filename2 = new StringBuilder(String.valueOf(filename))
				.append(getAlbumImageUrl(url.replace('/', '_').replace(':', '-')))
				.toString();
		File file1 = new File(filename1);
		File file2 = new File(filename2);

		if (file1.exists() || file2.exists()) {
			if (file1.exists()) {
				drawable = Drawable.createFromPath(filename1);
			} else if (file2.exists()) {
				drawable = Drawable.createFromPath(filename2);
			}
		}

		return drawable;
	}

	/**
	 * Removes the last four characters only for .jpg, .JPG, .png or .PNG; e.g. x.PNG becomes x,
	 * while x.jpeg is returned unchanged.
	 */
	private static String getAlbumImageUrl(String url) {
		if (url.endsWith(".jpg") || url.endsWith(".JPG") || url.endsWith(".png")
				|| url.endsWith(".PNG"))
			return url.substring(0, url.length() - 4);
		return url;
	}

	public static Bitmap readBitmapFromFile(String url, int width, int height) {
		String filename = new StringBuilder(String.valueOf(Environment
				.getExternalStorageDirectory().getPath()))
				.append("/ZalraBex/").append("imageCache/").toString();

		String filename1 = new StringBuilder(String.valueOf(filename)).append(
				url.replace('/', '_').replace(':', '-')).append(".png")
				.toString();
		String filename2 = new StringBuilder(String.valueOf(filename))
				.append(getAlbumImageUrl(url.replace('/', '_').replace(':', '-')))
				.toString();
		File file1 = new File(filename1);
		File file2 = new File(filename2);
		Bitmap bitmap = null;
		// When both files exist the trimmed name wins, since the second check overrides the first.
		if (file1.exists() || file2.exists()) {
			if (file1.exists())
				filename = filename1;
			if (file2.exists())
				filename = filename2;

			final BitmapFactory.Options options;
			options = new BitmapFactory.Options();
			// The first pass reads only the dimensions; the second decodes with the sample size
			// computed from them.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, options);
			options.inSampleSize = calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filename, options);
		} else {
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Divides the smaller side by its target: a 1200x800 image with target 300x200 gives
	 * round(800/200) = 4, and a 600x900 image with target 200x300 gives round(600/200) = 3. Images
	 * within both targets get 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Checks the same two names as readBitmapFromFile: the full name plus .png, and the trimmed
	 * name.
	 */
	public static boolean imageInSdCard(String url) {
		String filename = new StringBuilder(String.valueOf(Environment
				.getExternalStorageDirectory().getPath()))
				.append("/ZalraBex/").append("imageCache/").toString();
		String filename1 = new StringBuilder(String.valueOf(filename)).append(
				url.replace('/', '_').replace(':', '-')).append(".png")
				.toString();
		String filename2 = new StringBuilder(String.valueOf(filename))
				.append(getAlbumImageUrl(url.replace('/', '_').replace(':', '-')))
				.toString();
		File file1 = new File(filename1);
		File file2 = new File(filename2);
		if (file1.exists() || file2.exists())
			return true;
		else
			return false;
	}

	public static void storeDrawable2File(Drawable drawable, String url) {
		String downloadPath = Environment.getExternalStorageDirectory()
				.getPath();
		downloadPath = new StringBuilder(String.valueOf(downloadPath))
				.append("/ZalraBex/").toString();
		File file = new File(downloadPath);
		if (!file.exists()) {
			file.mkdir();
		}
		downloadPath = new StringBuilder(String.valueOf(downloadPath))
				.append("imageCache/").toString();
		File file1 = new File(downloadPath);
		if (!file1.exists()) {
			file1.mkdir();
		}
		String filename = url.replace('/', '_');
		filename = filename.replace(':', '-');
		// Writes under the trimmed name with no extension, the second name every reader checks.
		filename = getAlbumImageUrl(filename);

		try {
			final FileOutputStream os = new FileOutputStream(
					new StringBuilder(String.valueOf(downloadPath))
							.append(filename).toString());
			// The drawable must be a BitmapDrawable; other types throw ClassCastException, which
			// is not caught.
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on the thread of the Handler passed to the constructor.
	 */
	public interface OnImageLoadListener {
		public void onImageLoad(String tagID, Drawable drawable);

		public void onError(String tagID);
	}
}
