/*
 * Builds and drives the horizontal filter picker. init fills a RecyclerView with EffectModel
 * entries through EffectsAdapter and registers onFilterChangeListener. Each pick is passed to
 * onFilterListener, recorded in mFilterType, and mirrored in the entries' selected flags.
 * openFilter and hide slide the panel in and out and lock or unlock the shutter. The Activity form
 * of init sets mFilterLayout and the linearLayoutManager field, which scroll, openFilter and hide
 * rely on. init(View) sets neither.
 */
package com.lanvaria.sweetselfie.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvaria.sweetselfie.EffectsAdapter;
import com.makeupstudio.umakeup.R;
import com.makeupstudio.utils.SDKConst;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EffectsViewUtils {
    private EffectsAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout mFilterLayout;
    private Activity mContext;
    /**
     * The last type picked in the adapter, starting at 0. setSelected does not change it.
     */
    private int mFilterType = 0;
    private List<EffectModel> filterInfos;
    private onFilterListener mFilterListener;
    public interface onFilterListener{
        void setFilter(int filterType);
    }

    public EffectsViewUtils(Activity activity, onFilterListener listener) {
        mContext = activity;
        mFilterListener = listener;
    }

    /**
     * Needs layout_filter and filter_listView in the activity's content view. The list is built
     * before it is given to the adapter.
     */
    public void init() {
        mFilterLayout = mContext.findViewById(R.id.layout_filter);
        linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView mListView = mContext.findViewById(R.id.filter_listView);
        mListView.setLayoutManager(linearLayoutManager);
        mAdapter = new EffectsAdapter(mContext);
        mListView.setAdapter(mAdapter);
        initFilterInfos();
        mAdapter.setFilterInfos(filterInfos);
        mAdapter.setOnFilterChangeListener(onFilterChangeListener);
    }

    /**
     * Clears the entry at the adapter's last-selected position, then flags the first entry whose
     * type equals type. If nothing matches, no entry stays selected. This neither calls
     * onFilterListener nor changes mFilterType.
     */
    public void setSelected(int type) {
        filterInfos.get(mAdapter.getLastSelected()).setSelected(false);
        for (EffectModel filterInfo : filterInfos) {
            if (type == filterInfo.getFilterType()) {
                filterInfo.setSelected(true);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With the 43 entries built by initFilterInfos, nextInt(40) + 3 gives positions 3–42, which
     * hold types 2–41. The first three positions (types 0, -1 and 1) are never picked.
     */
    public void setRandomSelectAt() {
        Random random = new Random();
        int ran = random.nextInt(filterInfos.size() - 3) + 3;
        mAdapter.setSelectAtPosition(ran);
    }

    /**
     * The local linearLayoutManager hides the field, so the field stays null here and scroll()
     * returns at once. It also hides the panel's close button.
     */
    public void init(View view) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView mListView = view.findViewById(R.id.filter_listView);
        mListView.setLayoutManager(linearLayoutManager);
        mAdapter = new EffectsAdapter(mContext);
        mListView.setAdapter(mAdapter);
        initFilterInfos();
        mAdapter.setFilterInfos(filterInfos);
        mAdapter.setOnFilterChangeListener(onFilterChangeListener);
        View closeButton = view
                .findViewById(R.id.btn_camera_closefilter);
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Builds a fresh list each call: type 0, selected, at index 0, the special type -1 at index 1,
     * then types 1–41 at indices 2–42. From type 1 on, index = type + 1.
     */
    private void initFilterInfos() {
        filterInfos = new ArrayList<>();
        EffectModel filterInfo = new EffectModel();
        filterInfo.setFilterType(0);
        filterInfo.setSelected(true);
        filterInfos.add(filterInfo);
        EffectModel temp = new EffectModel();
        temp.setFilterType(-1);
        filterInfos.add(temp);
        for (int i = 1; i < 42; i++) {
            filterInfo = new EffectModel();
            filterInfo.setFilterType(i);
            filterInfos.add(filterInfo);
        }
    }

    public int getFilterType() {
        return mFilterType;
    }

    /**
     * Nothing happens while position 0 is selected. Example: first visible 5 and selected 20 gives
     * 8 <= 20, so it scrolls. Position 20 is then placed SDKConst.topMargin * 2 from the list
     * start.
     */
    public void scroll() {
        if (linearLayoutManager == null || mAdapter == null) {
            return;
        }
        int lastSelected = mAdapter.getLastSelected();
        if (lastSelected != 0) {
            int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            if (firstPosition + 3 <= lastSelected
                    || firstPosition >= lastSelected - 3) {
                linearLayoutManager.scrollToPositionWithOffset(
                        lastSelected, SDKConst.topMargin * 2);
            }

        }
    }

    /**
     * lastSelectItem is a list position. Its type is read before any flags change. Types in the
     * list are unique, so the loop leaves just that entry selected and refreshes only rows it
     * touched.
     */
    private EffectsAdapter.onFilterChangeListener onFilterChangeListener =
           new EffectsAdapter.onFilterChangeListener() {
              @Override
              public void onFilterChanged(int filterType, int lastSelectItem) {
                  int temp = filterInfos.get(lastSelectItem).getFilterType();
                  mFilterListener.setFilter(filterType);
                  mFilterType = filterType;
                  for (int i = 0; i < filterInfos.size(); i++) {
                      if (filterInfos.get(i).getFilterType() == temp) {
                          filterInfos.get(i).setSelected(true);
                          mAdapter.notifyItemChanged(i);
                      } else {
                          if (filterInfos.get(i).isSelected()) {
                              filterInfos.get(i).setSelected(false);
                          } else {
                              continue;
                          }
                          mAdapter.notifyItemChanged(i);
                      }
                  }
              }
          };

    /**
     * Scrolls first so the selected filter is in view. The panel then slides up from one panel
     * height below to 0 over 200 ms. It becomes visible and the shutter stops taking clicks as
     * soon as the animation starts, and the shutter stays locked until closeFilter finishes.
     */
    public void openFilter(View shutter) {
        scroll();
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(mFilterLayout, "translationY",
                        mFilterLayout.getHeight(), 0);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                shutter.setClickable(false);
                mFilterLayout.setVisibility(View.VISIBLE);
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
     * restores the shutter.
     */
    private void closeFilter(View shutter) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mFilterLayout,
                "translationY", 0, mFilterLayout.getHeight());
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
                mFilterLayout.setVisibility(View.INVISIBLE);
                shutter.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mFilterLayout.setVisibility(View.INVISIBLE);
                shutter.setClickable(true);
            }
        });
        animator.start();

    }

    /**
     * Returns true when it started closing the panel. The panel stays VISIBLE until the animation
     * ends, so a second call during the close starts another close.
     */
    public boolean hide(View shutter) {
        if (mFilterLayout.getVisibility() == View.VISIBLE) {
            closeFilter(shutter);
            return true;
        }
        return false;
    }

}
