package com.obmeno.citizen.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding photos at a bounded size (the longer side at most maxSize pixels), plus the rotations
 * and crops the camera screens apply. A file that cannot be read decodes to null; a picked image
 * (decodeUri) that cannot be read throws NullPointerException, which its callers catch to leave
 * the photo as it was.
 */
public class BitmapUtils {

    public static Bitmap decodeFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return resize(BitmapFactory.decodeFile(path, options), maxSize);
    }

    public static Bitmap decodeUri(ContentResolver resolver, Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeStream(resolver.openInputStream(uri), options);
            options.inSampleSize = sampleSize(options, maxSize);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = resize(decodeStream(resolver.openInputStream(uri), options), maxSize);
            if (bitmap == null) {
                throw new NullPointerException("No image at " + uri);
            }
            return bitmap;
        } catch (FileNotFoundException e) {
            Logger.error(e.getMessage());
            throw new NullPointerException(e.getMessage());
        }
    }

    public static Bitmap decodeBytes(byte[] data, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return resize(BitmapFactory.decodeByteArray(data, 0, data.length, options), maxSize);
    }

    /** Scales down, keeping the aspect ratio, until the longer side is at most maxSize. */
    public static Bitmap resize(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / longer, bitmap.getHeight() * maxSize / longer, true);
    }

    /** Crops the centre square, the part the square camera preview showed. */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    /** A landscape picture is turned a quarter clockwise to portrait. */
    public static Bitmap fixOrientation(Bitmap bitmap) {
        if (bitmap.getWidth() <= bitmap.getHeight()) {
            return bitmap;
        }
        return rotate(bitmap, 90);
    }

    /** Rotates by angle degrees, then fits the result into width x height. */
    public static Bitmap rotateAndScale(Bitmap bitmap, int angle, int width, int height) {
        Bitmap rotated = rotate(bitmap, angle);
        float scale = Math.min((float) width / rotated.getWidth(), (float) height / rotated.getHeight());
        if (scale >= 1) {
            return rotated;
        }
        return Bitmap.createScaledBitmap(rotated, Math.round(rotated.getWidth() * scale), Math.round(rotated.getHeight() * scale), true);
    }

    /** Rewrites a JPEG file turned by angle degrees; 0 leaves the file alone. */
    public static void rotateImageFile(String path, int angle) {
        if (angle % 360 == 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            rotate(bitmap, angle).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The largest power of two that keeps the longer side at or above maxSize. */
    private static int sampleSize(BitmapFactory.Options options, int maxSize) {
        int sample = 1;
        int longer = Math.max(options.outWidth, options.outHeight);
        while (longer / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap decodeStream(InputStream in, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Logger.error(e.getMessage());
            }
        }
    }
}
