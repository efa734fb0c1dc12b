/*
 * Hosts a texture blending panel whose controls TextureViewUtils builds over the shared display;
 * the helper is created when the view exists, set up again each time the fragment is shown, and
 * its filter type decides whether an edit is pending.
 */
package com.lanvaria.sweetselfie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvaria.sweetselfie.util.TextureViewUtils;
import com.makeupstudio.umakeup.R;

public class TexuteBlendFragment extends EditingFragment {


    private TextureViewUtils mFilterLayoutUtils;

    public static TexuteBlendFragment getInstance(onHideListener onHideListener) {
        TexuteBlendFragment mf = new TexuteBlendFragment();
        mf.setOnHideListener(onHideListener);
        return mf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editing_texture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mFilterLayoutUtils = new TextureViewUtils(getActivity(), mBeautifyDisplay);
        mFilterLayoutUtils.init(getView());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden)
        mFilterLayoutUtils.init(getView());
    }

    @Override
    protected boolean isChanged() {
        // Filter type 0 counts as no change; any other value reports an edit.
        return mFilterLayoutUtils.getFilterType() != 0;
    }
}
