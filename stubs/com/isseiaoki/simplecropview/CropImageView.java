/*
 * Small replacement for the SimpleCropView library, which no registry here serves: shows the
 * photo, rotated and mirrored as asked, with a crop frame that can be dragged (and resized in free
 * mode), and cuts the photo to the frame.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

public class CropImageView extends View {

    public enum CropMode {
        FIT_IMAGE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3), RATIO_9_16(9, 16), RATIO_16_9(16, 9), FREE(0, 0);

        private final int w, h;

        CropMode(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private static final float HANDLE = 48;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mSource;
    /**
     * The rotations and mirrors applied so far, in order.
     */
    private final Matrix mMatrix = new Matrix();
    private Bitmap mShown;
    private CropMode mMode = CropMode.FIT_IMAGE;
    /**
     * The frame in the coordinates of the shown (rotated, mirrored) photo.
     */
    private final RectF mFrame = new RectF();
    private boolean mCropEnabled;
    private boolean mResizing;
    private float mLastX, mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null bitmap clears the view.
     */
    public void startSetImage(Bitmap bitmap, LoadCallback callback) {
        mSource = bitmap;
        mMatrix.reset();
        mMode = CropMode.FIT_IMAGE;
        update();
        if (callback != null) {
            if (bitmap != null) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        }
    }

    public void setCropEnabled(boolean enabled) {
        mCropEnabled = enabled;
        invalidate();
    }

    public void setCropMode(CropMode mode) {
        mMode = mode;
        resetFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        mMatrix.postRotate(degrees.degrees);
        update();
    }

    public void setFlipHorizontal() {
        mMatrix.postScale(-1, 1);
        update();
    }

    public void setFlipVertical() {
        mMatrix.postScale(1, -1);
        update();
    }

    /**
     * True once the photo is turned or mirrored, or the frame leaves part of it out.
     */
    public boolean isChanged() {
        return mShown != null && (!mMatrix.isIdentity()
                || !mFrame.equals(new RectF(0, 0, mShown.getWidth(), mShown.getHeight())));
    }

    /**
     * Hands the photo cut to the frame to cropCallback. Saving is not supported: with no save uri
     * nothing is saved, and saveCallback is told so.
     */
    public void startCrop(Uri saveUri, CropCallback cropCallback, SaveCallback saveCallback) {
        if (mShown == null) {
            cropCallback.onError();
        } else {
            int left = Math.round(mFrame.left), top = Math.round(mFrame.top);
            // The crop is handed to cropCallback before startCrop returns; SimpleCropView crops on
            // a background thread and answers later on the main thread.
            cropCallback.onSuccess(Bitmap.createBitmap(mShown, left, top,
                    Math.min(Math.round(mFrame.width()), mShown.getWidth() - left),
                    Math.min(Math.round(mFrame.height()), mShown.getHeight() - top)));
        }
        // saveCallback gets onError whatever saveUri is, even when it is not null; SimpleCropView
        // writes the cropped image to saveUri and calls onSuccess with it.
        if (saveCallback != null) {
            saveCallback.onError();
        }
    }

    private void update() {
        mShown = mSource == null ? null
                : Bitmap.createBitmap(mSource, 0, 0, mSource.getWidth(), mSource.getHeight(), mMatrix, true);
        resetFrame();
    }

    /**
     * The largest centred frame of the mode's ratio; fit and free take the photo's own.
     */
    private void resetFrame() {
        if (mShown == null) {
            mFrame.setEmpty();
        } else {
            float w = mShown.getWidth(), h = mShown.getHeight();
            float fw = w, fh = h;
            if (mMode.w > 0) {
                if (w * mMode.h > h * mMode.w) {
                    fw = h * mMode.w / mMode.h;
                } else {
                    fh = w * mMode.h / mMode.w;
                }
            }
            mFrame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        }
        invalidate();
    }

    private float scale() {
        return Math.min((float) getWidth() / mShown.getWidth(), (float) getHeight() / mShown.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShown == null || getWidth() == 0) {
            return;
        }
        float scale = scale();
        canvas.save();
        canvas.translate((getWidth() - mShown.getWidth() * scale) / 2, (getHeight() - mShown.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(mShown, 0, 0, mPaint);
        if (mCropEnabled) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3 / scale);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(mFrame, mPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCropEnabled || mShown == null) {
            return false;
        }
        float scale = scale();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float left = (getWidth() - mShown.getWidth() * scale) / 2, top = (getHeight() - mShown.getHeight() * scale) / 2;
                // Here only the bottom-right corner resizes, and only in FREE mode; a drag
                // anywhere else moves the whole frame. SimpleCropView has a resize handle at every
                // corner in every mode and keeps the mode's ratio outside FREE.
                mResizing = mMode == CropMode.FREE
                        && Math.abs(event.getX() - left - mFrame.right * scale) < HANDLE
                        && Math.abs(event.getY() - top - mFrame.bottom * scale) < HANDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = (event.getX() - mLastX) / scale, dy = (event.getY() - mLastY) / scale;
                if (mResizing) {
                    mFrame.right = Math.max(mFrame.left + 1, Math.min(mShown.getWidth(), mFrame.right + dx));
                    mFrame.bottom = Math.max(mFrame.top + 1, Math.min(mShown.getHeight(), mFrame.bottom + dy));
                } else {
                    mFrame.offset(Math.max(-mFrame.left, Math.min(mShown.getWidth() - mFrame.right, dx)),
                            Math.max(-mFrame.top, Math.min(mShown.getHeight() - mFrame.bottom, dy)));
                }
                invalidate();
                break;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }
}
