/*
 * Loads the photo named by the intent's uri on a worker thread into a shared ImageDisplay, then
 * lets the user open one tool at a time over it and save the result. Tool fragments are created on
 * first use and added to the tool container. After that they are only shown or hidden, so each
 * keeps its state. mShown records the open tool, and the tool bar stays hidden while one is open.
 * Tools reach the display and close themselves through mToolListener, which routes back to onHide.
 * Saving writes the display's bitmap through SaveImageTask and opens FinalActivity on the saved
 * uri.
 */
package com.lanvaria.sweetselfie;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.isseiaoki.simplecropview.util.Logger;
import com.isseiaoki.simplecropview.util.Utils;
import com.lanvaria.sweetselfie.fragment.CropPhotoFragment;
import com.lanvaria.sweetselfie.fragment.EditingFragment;
import com.lanvaria.sweetselfie.fragment.EffectsFragment;
import com.lanvaria.sweetselfie.fragment.MakeupFragment;
import com.lanvaria.sweetselfie.fragment.TexuteBlendFragment;
import com.lanvaria.sweetselfie.util.Common;
import com.makeupstudio.display.ImageDisplay;
import com.makeupstudio.umakeup.R;
import com.makeupstudio.utils.SaveImageTask;

/**
 * Photo editor: shows the photo and a bar of four tools (crop, filter, texture, makeup), each a
 * fragment over the photo that works on the shared display.
 */
public class EditingActivity extends BaseAdActivity {

    /**
     * View ids of the tool buttons; a tool's index here is also its slot in mFragments and picks
     * its fragment class in showTool.
     */
    private static final int[] TOOLS = {R.id.tool_crop, R.id.tool_filter, R.id.tool_texture, R.id.tool_makeup};

    private ImageDisplay mDisplay;
    /**
     * Filled lazily per tool and kept for the activity's life, so reopening a tool shows the same
     * fragment instance.
     */
    private final EditingFragment[] mFragments = new EditingFragment[TOOLS.length];
    /**
     * Index of the open tool, -1 when none is open.
     */
    private int mShown = -1;

    /**
     * Hands the tools the display and brings them back to onHide; the activity can't implement
     * onHideListener itself, since Context.getDisplay() returns a Display.
     */
    private final EditingFragment.onHideListener mToolListener = new EditingFragment.onHideListener() {
        @Override
        public void onHide() {
            EditingActivity.this.onHide();
        }

        @Override
        public ImageDisplay getDisplay() {
            return mDisplay;
        }
    };

    @Override
    protected FragmentActivity thisActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editing);
        mDisplay = new ImageDisplay(this, findViewById(R.id.image_display));
        // With no uri there is nothing to edit, so the activity closes before any progress is
        // shown.
        final Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        showProgress();
        // Decoding runs off the UI thread; the bitmap and the finish() on failure are posted
        // through mHandler rather than applied here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sampled down to Utils.getMaxSize(); a null result means the uri could not be
                    // decoded and takes the failure path below.
                    final Bitmap bitmap = Utils.decodeSampledBitmapFromUri(getApplicationContext(), uri, Utils.getMaxSize());
                    if (bitmap == null) throw new IllegalStateException("Not an image: " + uri);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDisplay.setImageBitmap(bitmap);
                            dismissProgress();
                        }
                    });
                } catch (Exception e) {
                    Logger.e("Cannot open the photo: " + e.getMessage(), e);
                    dismissProgress();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Click handler for the tool buttons: matches the clicked view's id against TOOLS and opens
     * the tool at that index; an id not in TOOLS does nothing.
     */
    public void onTool(View view) {
        for (int i = 0; i < TOOLS.length; i++) {
            if (TOOLS[i] == view.getId()) {
                showTool(i);
            }
        }
    }

    /**
     * Index 0 builds the crop tool, 1 effects, 2 texture, and any other index the makeup tool; the
     * fragment is added once, then only shown again.
     */
    private void showTool(int index) {
        if (mFragments[index] == null) {
            mFragments[index] = index == 0 ? CropPhotoFragment.getInstance(mToolListener)
                    : index == 1 ? EffectsFragment.getInstance(mToolListener)
                    : index == 2 ? TexuteBlendFragment.getInstance(mToolListener)
                    : MakeupFragment.getInstance(mToolListener);
            getFragmentManager().beginTransaction().add(R.id.tool_container, mFragments[index]).commit();
        } else {
            getFragmentManager().beginTransaction().show(mFragments[index]).commit();
        }
        // Set after the transaction so onHide and onBackPressed know which fragment is open.
        mShown = index;
        findViewById(R.id.layout_tools).setVisibility(View.GONE);
    }

    /**
     * Hides the open tool, which stays added and keeps its state, then brings the tool bar back;
     * with no tool open only the bar is shown.
     */
    public void onHide() {
        if (mShown != -1) {
            Fragment fragment = mFragments[mShown];
            getFragmentManager().beginTransaction().hide(fragment).commit();
            mShown = -1;
        }
        findViewById(R.id.layout_tools).setVisibility(View.VISIBLE);
    }

    /**
     * The bitmap is read from the display at call time; the view argument is not used, which is
     * why onSaveOnExit can pass null.
     */
    public void onSave(View view) {
        showProgress();
        new SaveImageTask(getApplicationContext(), Common.getOutputMediaFile(getApplicationContext()), new SaveImageTask.onPictureSaveListener() {
            @Override
            public void onSaved(Uri uri, String path) {
                dismissProgress();
                startActivity(new Intent(EditingActivity.this, FinalActivity.class).setData(uri));
            }
        }).execute(mDisplay.getImageBitmap());
    }

    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * Back with a tool open goes to that fragment's own onHide instead of closing the activity;
     * with none open the exit alert is shown.
     */
    @Override
    public void onBackPressed() {
        if (mShown != -1) {
            mFragments[mShown].onHide();
        } else {
            showExitAlert();
        }
    }

    /**
     * Saving on exit takes the same path as the save button, ending in FinalActivity once the file
     * is written.
     */
    @Override
    protected void onSaveOnExit() {
        onSave(null);
    }
}
