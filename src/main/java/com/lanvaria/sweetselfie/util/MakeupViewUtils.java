/*
 * Controls the beauty-level panel. init binds a five-step ComboSeekBar to the shared
 * SDKConst.beautyLevel (1–5), shows the level in a label and reports each change through
 * OnBeautyLevelChanged. openFilter, closeFilter and hide slide the panel in and out over 200 ms
 * and lock the shutter while it is shown. init must run first because it sets mLayout.
 */
package com.lanvaria.sweetselfie.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.infteh.comboseekbar.ComboSeekBar;
import com.makeupstudio.display.BaseDisplay;
import com.makeupstudio.umakeup.R;
import com.makeupstudio.utils.SDKConst;

import java.util.ArrayList;
import java.util.List;

public class MakeupViewUtils {

    private Activity mContext;
    private View mLayout;
    private OnBeautyLevelChanged mListener;
    /**
     * onLevelChanged receives the new level, 1–5. getBeautifyDisplay supplies the display that
     * openFilter sets up on every open.
     */
    public interface OnBeautyLevelChanged {
        void onLevelChanged(int scale);
        BaseDisplay getBeautifyDisplay();
    }

    public MakeupViewUtils(Activity context, OnBeautyLevelChanged listener) {
        mContext = context;
        mListener = listener;
    }

    public void init() {
        mLayout = mContext.findViewById(R.id.layout_beautify);
        ComboSeekBar comboSeekBar = mContext.findViewById(R.id.sb_camera_beautify);
        List<String> itemList = new ArrayList<>(5);
        itemList.add("1");
        itemList.add("2");
        itemList.add("3");
        itemList.add("4");
        itemList.add("5");
        comboSeekBar.setAdapter(itemList);
        // The seek bar index is zero-based, so level 3 selects item 2. This assumes beautyLevel
        // already lies in 1–5.
        comboSeekBar.setSelection(SDKConst.beautyLevel - 1);
        final TextView tvLabel = mContext.findViewById(R.id.item_val);
        tvLabel.setText(mContext.getString(R.string.beauty_level, SDKConst.beautyLevel));
        comboSeekBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the zero-based position back to a level and stores it in the shared
                // static, so other code reading SDKConst sees it.
                SDKConst.beautyLevel = position + 1;
                tvLabel.setText(mContext.getString(R.string.beauty_level, SDKConst.beautyLevel));
                mListener.onLevelChanged(SDKConst.beautyLevel);
            }
        });
    }

    public void openFilter(View shutter) {
        // Runs on every call, even when the panel is already open, before the slide starts.
        mListener.getBeautifyDisplay().setFilter(50);
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(mLayout, "translationY",
                        mLayout.getHeight(), 0);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                shutter.setClickable(false);
                mLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Both end and cancel hide the panel and unlock the shutter, so an interrupted close still
     * leaves the shutter usable.
     */
    public void closeFilter(View shutter) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLayout,
                "translationY", 0, mLayout.getHeight());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLayout.setVisibility(View.INVISIBLE);
                shutter.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mLayout.setVisibility(View.INVISIBLE);
                shutter.setClickable(true);
            }
        });
        animator.start();
    }

    /**
     * Returns true when it started closing the panel; the layout stays VISIBLE until that
     * animation ends.
     */
    public boolean hide(View view) {
        if (mLayout.getVisibility() == View.VISIBLE) {
            closeFilter(view);
            return true;
        }
        return false;
    }
}
