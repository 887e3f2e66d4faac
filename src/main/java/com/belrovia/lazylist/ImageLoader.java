/*
 * Sets bitmaps on ImageViews from URLs, using the application's shared MemoryCache. DisplayImage
 * records which URL each view wants and shows a cached bitmap at once. On a miss it shows a
 * placeholder and queues a PhotoLoader on a shared pool of three threads. The loader downloads the
 * image, decodes it for the requested size, caches it and posts it to the main thread, which sets
 * it only if the view still wants that URL.
 */
package com.belrovia.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.danmaku.ijk.media.vr.R;
import tv.danmaku.ijk.media.vr.XGApplication;

/**
 * 异步加载网络图片：先查内存缓存，没有则显示默认图并在后台下载
 */
public class ImageLoader {
	/**
	 * Static, so every ImageLoader shares the same three download threads.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(3);
	private MemoryCache memoryCache = XGApplication.getMemoryCache();
	// 每个ImageView当前要显示的url
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler;

	public ImageLoader(Context context) {
		// Bound to the main looper, so the posted results run on the UI thread.
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(String url, ImageView imageView, int width, int height) {
		// Recorded before anything else, so a load still running for this view's previous URL is
		// ignored when it ends.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.nopic);
			// A URL requested twice before it reaches the cache is downloaded twice.
			executorService.submit(new PhotoLoader(url, imageView, width, height));
		}
	}

	class PhotoLoader implements Runnable {
		private String url;
		private ImageView imageView;
		private int width, height;

		PhotoLoader(String url, ImageView imageView, int width, int height) {
			this.url = url;
			this.imageView = imageView;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run() {
			try {
				InputStream is = new URL(url).openStream();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				Utils.CopyStream(is, os);
				is.close();
				final Bitmap bitmap = Utils.decodeSuitableBitmap(os.toByteArray(), width, height);
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 列表复用时view可能已换成别的url
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
