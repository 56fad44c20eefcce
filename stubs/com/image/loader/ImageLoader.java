// Stands in for com.image.loader.ImageLoader, the app's in-house image loader (no registry serves
// it). Its calls are Picasso's, so it hands on to Picasso: load() gives Picasso's request.
package com.image.loader;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public RequestCreator load(String path) {
        return Picasso.with(context).load(path);
    }
}
