/*
 * Small replacement for the ComboSeekBar widget, which no registry here serves: a bar of labelled
 * stops that reports the stop nearest to where the user lets go.
 */
package com.infteh.comboseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public class ComboSeekBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mItems = new ArrayList<>();
    private int mSelection;
    private AdapterView.OnItemClickListener mListener;

    public ComboSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(List<String> items) {
        mItems = items;
        invalidate();
    }

    public void setSelection(int position) {
        mSelection = position;
        invalidate();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    private float stopX(int position) {
        float step = (float) getWidth() / Math.max(1, mItems.size());
        return step * (position + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        mPaint.setTextSize(y / 2);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mItems.size(); i++) {
            mPaint.setColor(i == mSelection ? 0xFFFF6779 : Color.LTGRAY);
            canvas.drawCircle(stopX(i), y, i == mSelection ? y / 3 : y / 5, mPaint);
            mPaint.setColor(Color.BLACK);
            canvas.drawText(mItems.get(i), stopX(i), getHeight() - 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return false;
        }
        int position = (int) (event.getX() / getWidth() * mItems.size());
        position = Math.max(0, Math.min(mItems.size() - 1, position));
        if (position != mSelection) {
            setSelection(position);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
            mListener.onItemClick(null, this, position, position);
        }
        return true;
    }
}
