// Stands in for com.imageloader.core.LruImageCache of the app's in-house image loader (no registry
// serves it): a memory cache of bitmaps by key, limited to a number of bytes, least recently used
// out first.
package com.imageloader.core;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruImageCache extends LruCache<String, Bitmap> {
    public LruImageCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
