/*
 * Decodes image files or asset paths on a two-thread pool into small bitmaps, caches them in an
 * LruCache keyed by path and sets them on ImageViews through the main looper. DisplayImage first
 * records which path the view wants and serves a cache hit at once. On a miss it clears the view
 * and queues a decode. When the decode finishes, the bitmap is applied only if the view still
 * wants that same path. init must run before getInstance, which returns null until then.
 */
package com.lanvaria.sweetselfie.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanvaria.sweetselfie.SelfieCameraApp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows thumbnails of files and of "asset:" paths, decoded off the main thread, sampled down to
 * the thumbnail size and kept in a memory cache.
 */
public class ImageLoader {
    /**
     * Paths starting with this are read from the app's assets with the prefix removed; all others
     * are opened as files.
     */
    private static final String ASSET_PREFIX = "asset:";
    private static ImageLoader instance;

    private final Context mContext;
    private final LruCache<String, Bitmap> mCache;
    /**
     * The path each view should show now, so a late decode never lands in a rebound row.
     */
    private final Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Two decode threads, so at most two images are read at the same time.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    /**
     * Results are applied on the main looper, the only thread where the ImageView may be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        // Kept as the application context, so the singleton holds no activity.
        mContext = context.getApplicationContext();
        // An eighth of the heap, counted in kilobytes.
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed in kilobytes to match the cache limit; e.g. a 256x256
                // ARGB_8888 bitmap is 262144 bytes and counts 256.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static void init(Context context) {
        instance = new ImageLoader(context);
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    public void DisplayImage(final String path, final ImageView view) {
        // Recorded before either return, so a decode still running for an older path on this view
        // is dropped when it finishes.
        mViews.put(view, path);
        Bitmap cached = mCache.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // Cleared so a rebound row does not show its previous image while the new one loads.
        view.setImageDrawable(null);
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                // Failed decodes are not cached, so the next request for the path tries again.
                if (bitmap != null) {
                    mCache.put(path, bitmap);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && path.equals(mViews.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public void clearCache() {
        mCache.evictAll();
    }

    private InputStream open(String path) throws IOException {
        if (path.startsWith(ASSET_PREFIX)) {
            return mContext.getAssets().open(path.substring(ASSET_PREFIX.length()));
        }
        return new FileInputStream(path);
    }

    /**
     * Halves the size until both sides fit the thumbnail size; null when the path can't be read.
     */
    private Bitmap decode(String path) {
        // Target side length from SelfieCameraApp.photo_size, or 256 when that is not positive.
        int size = SelfieCameraApp.photo_size > 0 ? SelfieCameraApp.photo_size : 256;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions; the stream is opened again for the real
            // decode because the first one has been consumed.
            options.inJustDecodeBounds = true;
            try (InputStream in = open(path)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // E.g. a 1000x600 image with size 256: sample 2 gives 500x300, still too big, so
            // sample 4 gives 250x150, which fits.
            while (options.outWidth / sample > size || options.outHeight / sample > size) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = open(path)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
