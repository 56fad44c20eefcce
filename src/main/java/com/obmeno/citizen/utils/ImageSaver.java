/*
 * Writes a Bitmap as JPEG at quality 80 into an images folder under the app's files directory and
 * returns the absolute path for later reading. The folder is created on first use, and a failure
 * to create it surfaces as an IOException.
 */
package com.obmeno.citizen.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves photos as JPEG files in the app's private images folder, for upload or for drafts kept
 * across restarts.
 */
public class ImageSaver {

    private final Context context;

    public ImageSaver(Context context) {
        this.context = context;
    }

    /** Writes the bitmap to a new file and returns its absolute path. */
    public String saveBitmap(Bitmap bitmap) throws IOException {
        File folder = new File(context.getFilesDir(), "images");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        // Milliseconds plus the last three digits of nanoTime make it unlikely that two saves in
        // the same millisecond overwrite each other.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + "_" + System.nanoTime() % 1000 + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getAbsolutePath();
    }
}
