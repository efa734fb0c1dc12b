/* Small replacement for the WebP decoder library, which no registry here serves: hands on to BitmapFactory, which decodes WebP. */
package me.everything.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class WebPDecoder {
    private static final WebPDecoder instance = new WebPDecoder();

    public static WebPDecoder getInstance() {
        return instance;
    }

    /**
     * Null when data is null or not an image.
     */
    public Bitmap decodeWebP(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
