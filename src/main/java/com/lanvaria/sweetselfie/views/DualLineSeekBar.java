/*
 * Horizontal slider over a float range from mMin to mMax. It draws a grey track, a coloured line
 * from mCentre to the current value and a round thumb at the value. Values map linearly to x,
 * inset by half the view height at each end so the thumb fits. Touch positions are snapped to
 * multiples of mStep counted from mMin and then clamped. Down and move report onSeekChanged, up
 * reports onSeekStopped, and both pass the single value as both arguments.
 */
package com.lanvaria.sweetselfie.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider whose line runs from a centre value to the thumb; a drag moves the value in steps.
 */
public class DualLineSeekBar extends View {

    public interface OnSeekChangeListener {
        void onSeekChanged(float minValue, float maxValue);

        void onSeekStopped(float minValue, float maxValue);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defaults give a 0..100 range with centre 0 and step 1, the same values reset() restores.
     */
    private float mMin = 0, mMax = 100, mCentre = 0, mStep = 1, mValue = 0;
    private OnSeekChangeListener mListener;

    public DualLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        mMin = 0;
        mMax = 100;
        mCentre = 0;
        mStep = 1;
        mValue = 0;
        invalidate();
    }

    /**
     * Re-clamps the current value into the new range; e.g. value 80 with a new range of -50..50
     * becomes 50.
     */
    public void setSeekLength(float min, float max, float centre, float step) {
        mMin = min;
        mMax = max;
        mCentre = centre;
        mStep = step;
        setValue(mValue);
    }

    public void setValue(float value) {
        mValue = Math.max(mMin, Math.min(mMax, value));
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    /**
     * The usable width leaves half the height at each end; e.g. width 300, height 40 and no
     * padding map mMin to x 20 and mMax to x 280.
     */
    private float toX(float value) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight() - getHeight();
        return getPaddingLeft() + getHeight() / 2f + width * (value - mMin) / (mMax - mMin);
    }

    private float toValue(float x) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight() - getHeight();
        // Math.max(1, width) keeps a view with no usable width from dividing by zero.
        float value = mMin + (x - getPaddingLeft() - getHeight() / 2f) / Math.max(1, width) * (mMax - mMin);
        // Snaps to the nearest step counted from mMin; e.g. min 0, step 25 and a raw 37 give
        // round(1.48) = 1, so 25.
        value = mMin + Math.round((value - mMin) / mStep) * mStep;
        return Math.max(mMin, Math.min(mMax, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // The line is a quarter of half the height thick, and the thumb below has a radius of half
        // of half the height.
        mPaint.setStrokeWidth(y / 4);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(mMin), y, toX(mMax), y, mPaint);
        mPaint.setColor(0xFFFF6779);
        // The coloured line runs from the centre in either direction, so values below the centre
        // draw to its left.
        canvas.drawLine(toX(mCentre), y, toX(mValue), y, mPaint);
        canvas.drawCircle(toX(mValue), y, y / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float value = toValue(event.getX());
                // Moves that land on the same snapped value are not reported, but a down always
                // is, even when the value is unchanged.
                if (value != mValue || event.getAction() == MotionEvent.ACTION_DOWN) {
                    setValue(value);
                    if (mListener != null) {
                        mListener.onSeekChanged(mValue, mValue);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    mListener.onSeekStopped(mValue, mValue);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
