/* Small replacement for the SimpleCropView library, which no registry here serves. */
package com.isseiaoki.simplecropview.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
    private static final int MAX_SIZE = 2048;

    /**
     * The largest side a decoded photo may have.
     */
    public static int getMaxSize() {
        return MAX_SIZE;
    }

    /**
     * Decodes the photo, halving it until neither side passes requestSize; null when it can't be
     * read or decoded.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int requestSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / sample > requestSize || options.outHeight / sample > requestSize) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Logger.e("Cannot read " + uri, e);
            return null;
        }
    }

    /**
     * The file behind a file or media content uri; null for any other uri.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return new File(cursor.getString(0));
                }
            } catch (RuntimeException e) {
                Logger.e("Cannot resolve " + uri, e);
            }
        }
        return null;
    }
}
