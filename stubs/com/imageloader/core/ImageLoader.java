// Stands in for com.imageloader.core.ImageLoader of the app's in-house image loader (no registry
// serves it). Only its set-up is called: the builder makes the loader with its memory cache and
// installs it as the app-wide instance.
package com.imageloader.core;

import android.content.Context;

public class ImageLoader {
    private static ImageLoader instance;

    private final Context context;
    private final LruImageCache memoryCache;

    private ImageLoader(Context context, LruImageCache memoryCache) {
        this.context = context;
        this.memoryCache = memoryCache;
    }

    public static class ImageLoaderBuilder {
        private final Context context;
        private LruImageCache memoryCache;

        public ImageLoaderBuilder(Context context) {
            this.context = context.getApplicationContext();
        }

        public ImageLoaderBuilder setMemoryCache(LruImageCache memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public ImageLoader build() {
            instance = new ImageLoader(context, memoryCache);
            return instance;
        }
    }
}
