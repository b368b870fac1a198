/*
 * Loads bitmaps off the UI thread and hands them back through a callback posted to the thread that
 * built the loader. Each loadDrawable call first tries the shared soft-reference cache; otherwise
 * it submits loadImageFromUrl to a shared five-thread pool. That method keeps the image in a file
 * named by the URL's MD5, downloads it only when it is missing, and decodes it within maxWidth by
 * maxHeight. A shared list of in-flight URLs makes a second request for the same URL wait and poll
 * instead of downloading it again. The cache, the list and the pool are static, so every loader
 * instance shares them.
 */
package com.evdazo.f3.android.module.shellc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.FileDownLoad;
import com.evdazo.f3.android.util.ImageUtils;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.base.StringUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载组件
 * 
 */
public class AsyncImageLoader {

	/**
	 * Synchronized because pool threads write it while UI code reads it; soft references let the
	 * runtime drop bitmaps under memory pressure, so a present key can still yield null.
	 */
	public static Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * URLs whose download is running now; loadImageFromUrl adds and removes them.
	 */
	private static List<String> downloadUrlList = Collections.synchronizedList(new ArrayList<String>());
	// one pool for every loader instance: a pool per instance would keep its threads for good
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so callbacks run on
	 * whichever thread created the loader, normally the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Decode bounds handed to ImageUtils.decode; 128 by 128 unless the two-argument constructor
	 * sets them.
	 */
	private int maxWidth = 128;// 最大宽度
	private int maxHeight = 128;// 最大高度

	/**
	 * 构造器
	 */
	public AsyncImageLoader() {
		super();
	}

	/**
	 * 构造器
	 */
	public AsyncImageLoader(int maxWidth, int maxHeight) {
		super();
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	@Deprecated
	public Bitmap loadDrawable(final String imageUrl, final boolean isCache, final ImageCallback callback) {
		// 如果缓存过就直接从缓存中取出
		if (isCache && imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> reference = imageCache.get(imageUrl);
			// A key can map to a cleared reference; then this falls through and the image is
			// loaded again.
			if (reference.get() != null) {
				return reference.get();
			}
		}
		executorService.submit(new Runnable() {
			public void run() {
				try {
					final Bitmap drawable = loadImageFromUrl(imageUrl);
					if (isCache) {
						// A null result is cached too, wrapped in a reference; later lookups then
						// see get() == null and reload.
						imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
					}
					if (drawable != null) {
						handler.post(new Runnable() {
							public void run() {
								callback.imageLoaded(drawable);
							}
						});
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});

		// Returns null on a cache miss; the caller gets the bitmap only through the callback, and
		// only when decoding produced one.
		return null;
	}

	/**
	 * 
	 * @param emptyImageResId
	 *            默认图片
	 * @param loadingImageResId
	 *            加载图片
	 */
	public Bitmap loadDrawable(final ImageView view, final int emptyImageResId, final int loadingImageResId, final String imageUrl, final boolean isCache, final ImageCallback callback) {
		// 如果缓存过就直接从缓存中取出
		if (isCache && imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> reference = imageCache.get(imageUrl);
			if (imageCache.get(imageUrl).get() != null) {
				if (reference.get() != null) {
					Bitmap cache = reference.get();
					view.setImageBitmap(cache);
					return cache;
				}
			}
		}

		// Shows the loading image for a non-empty URL and the empty image otherwise; ids of 0 or
		// less leave the view as it is, and the task is submitted either way.
		if (imageUrl != null && !"".equalsIgnoreCase(imageUrl)) {
			if (loadingImageResId > 0)
				view.setImageResource(loadingImageResId);
		} else {
			if (emptyImageResId > 0)
				view.setImageResource(emptyImageResId);
		}
		executorService.submit(new Runnable() {
			public void run() {
				try {
					final Bitmap drawable = loadImageFromUrl(imageUrl);
					if (isCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
					}
					if (drawable != null) {
						handler.post(new Runnable() {
							public void run() {
								callback.imageLoaded(drawable);
							}
						});
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}

	public Bitmap loadImageFromUrl(String imageUrl) {
		Bitmap bitmap = null;

		String fileName = null;
		File file = null;
		try {
			fileName = Constants.TT_IMG_CACHE_FOLDER + StringUtil.toMD5(imageUrl);

			// Another thread is downloading this URL: poll every 500 ms up to 40 times (about 20
			// s), returning as soon as the cache or the local file has the image; if neither
			// appears, bitmap stays null.
			if (downloadUrlList.contains(imageUrl)) {
				file = new File(fileName);
				for (int i = 0; i < 40; i++) {
					LogManager.d("重复图片，不再下载");
					Thread.sleep(500);// 等待下载结束，再取本地图片
					if (imageCache.containsKey(imageUrl) && imageCache.get(imageUrl).get() != null) {
						bitmap = imageCache.get(imageUrl).get();
						LogManager.d("取到缓存图片，结束等待");
						return bitmap;
					} else if (file != null && file.exists()) {
						bitmap = ImageUtils.decode(fileName, maxWidth, maxHeight);
						LogManager.d("取到本地图片，结束等待");
						return bitmap;
					}
				}

			} else {
				// Mark the URL as in flight before downloading, so concurrent calls for it wait
				// instead of fetching it again; the mark goes however the download ends.
				downloadUrlList.add(imageUrl);

				file = new File(fileName);
				try {
					// A file under 2 bytes long counts as missing and is downloaded again.
					if (!file.exists() || file.length() < 2) {
						FileDownLoad.downloadFile(imageUrl, fileName, null);
					}
				} finally {
					downloadUrlList.remove(imageUrl);
				}
				// Decodes only if the file exists after the download attempt; otherwise null is
				// returned.
				if (file.exists()) {
					bitmap = ImageUtils.decode(fileName, maxWidth, maxHeight);
				}
			}
		} catch (Exception e) {
			// Any failure, including an interrupted sleep, is logged and the method returns
			// whatever bitmap was set, usually null.
			LogManager.logEx(e);
		}

		return bitmap;
	}

	// 回调接口
	public interface ImageCallback {
		/**
		 * Invoked on the handler's thread, only with a non-null bitmap.
		 */
		public void imageLoaded(Bitmap imageDrawable);
	}

}
