/*
 * Bounds an LRU cache of tile bitmaps by their byte size rather than by entry count.
 */
package com.norlavik.surface;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.norlavik.library.model.TileKey;

/**
 * TileCache is an implementation of LruCache for Tiles.
 */
public class TileCache extends LruCache<TileKey, Bitmap> {
	
	public TileCache(int maxSize) {
		super(maxSize);
	}
	
	/**
	 * Budget is one sixth of the maximum heap; for example, a 192 MB heap gives 32 MB.
	 */
	public TileCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 6));
	}

	@Override
	protected int sizeOf(TileKey key, Bitmap value) {
		// Byte size is row bytes times height.
		return value != null ? value.getRowBytes() * value.getHeight() : super.sizeOf(key, value);
	}
}
