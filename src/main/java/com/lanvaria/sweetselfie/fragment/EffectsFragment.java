/*
 * Filter picker panel. EffectsViewUtils builds the picker inside this fragment's view. Each pick
 * applies the filter to the shared display right away and shows the filter's name in the host
 * EditingActivity. The picker is re-initialised each time the panel is shown again, and a chosen
 * filter type other than 0 counts as an unsaved change for the base class's confirm dialog.
 */
package com.lanvaria.sweetselfie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvaria.sweetselfie.EditingActivity;
import com.lanvaria.sweetselfie.util.EffectsFactory;
import com.lanvaria.sweetselfie.util.EffectsViewUtils;
import com.makeupstudio.umakeup.R;

public class EffectsFragment extends EditingFragment {
    private EffectsViewUtils mFilterLayoutUtils;

    public static EffectsFragment getInstance(onHideListener mOnHideListener) {
        EffectsFragment fragment = new EffectsFragment();
        fragment.setOnHideListener(mOnHideListener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editing_effect,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mFilterLayoutUtils = new EffectsViewUtils(getActivity(),
                new EffectsViewUtils.onFilterListener() {

                    @Override
                    public void setFilter(int type) {
                        // The filter is previewed on the display immediately; the base class's
                        // commit or restore decides later whether it stays.
                        mBeautifyDisplay.setFilter(type);
                        if(getActivity() instanceof EditingActivity){
                            ((EditingActivity) getActivity()).showMessage(EffectsFactory.FilterType2Name(type));
                        }
                    }
                });
        mFilterLayoutUtils.init(getView());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // The picker is rebuilt against the current view each time the panel becomes visible.
            mFilterLayoutUtils.init(getView());
        }
    }

    @Override
    protected boolean isChanged() {
        // Type 0 is treated as no change, so any other chosen filter makes onHide ask for
        // confirmation.
        return mFilterLayoutUtils.getFilterType() != 0;
    }
}
