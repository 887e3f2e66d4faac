/*
 * Keeps bitmaps by key and tracks the sum of their byte counts. put evicts from the least recently
 * used end until the total is no more than an eighth of the maximum heap. Every method is
 * synchronized on the cache.
 */
package com.belrovia.lazylist;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片内存缓存：按url保存，总字节数超过上限时先移除最久未用的
 */
public class MemoryCache {
	/**
	 * The true flag orders entries by access, so get moves an entry to the end and iteration
	 * starts at the least recently used one.
	 */
	private Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(10, 0.75f, true);
	private long size = 0;
	private long limit = Runtime.getRuntime().maxMemory() / 8;

	public synchronized Bitmap get(String id) {
		return cache.get(id);
	}

	public synchronized void put(String id, Bitmap bitmap) {
		Bitmap old = cache.put(id, bitmap);
		if (old != null)
			size -= old.getByteCount();
		size += bitmap.getByteCount();
		Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
		// The entry just put can be evicted as well when it alone exceeds the limit.
		while (size > limit && iter.hasNext()) {
			size -= iter.next().getValue().getByteCount();
			iter.remove();
		}
	}
}
