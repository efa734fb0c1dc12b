/*
 * Stand-in for the maker's GL photo renderer, which is not rebuilt: it draws into the editor's
 * ImageView. The numbered filters are the renderer's shaders and leave the photo as it is; a
 * screen blend is drawn for real.
 */
package com.makeupstudio.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

import com.makeupstudio.effects.gpuimage.GPUImageFilter;
import com.makeupstudio.effects.gpuimage.GPUImageScreenBlendFilter;

public class ImageDisplay extends BaseDisplay {
    private final ImageView mView;
    private Bitmap mImage;
    private Bitmap mPreview;

    public ImageDisplay(Context context, ImageView view) {
        mView = view;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImage = bitmap;
        show(bitmap);
    }

    /**
     * A copy of what is shown, which the caller may recycle.
     */
    public Bitmap getImageBitmap() {
        return mPreview == null ? null : mPreview.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public void setFilter(int type) {
        super.setFilter(type);
        show(mImage);
    }

    public void setFilter(GPUImageFilter filter) {
        if (mImage == null || !(filter instanceof GPUImageScreenBlendFilter)) {
            show(mImage);
            return;
        }
        Bitmap out = mImage.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Screen: 1 - (1 - a) * (1 - b) per channel.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        new Canvas(out).drawBitmap(((GPUImageScreenBlendFilter) filter).getBitmap(), null,
                new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
        show(out);
    }

    /**
     * The preview becomes the image.
     */
    public void commit() {
        mImage = mPreview;
    }

    /**
     * Back to the image.
     */
    public void restore() {
        show(mImage);
    }

    private void show(Bitmap bitmap) {
        mPreview = bitmap;
        mView.setImageBitmap(bitmap);
    }
}
