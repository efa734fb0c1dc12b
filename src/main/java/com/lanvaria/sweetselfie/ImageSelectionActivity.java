/*
 * Lets the user pick a photo in two steps: an album list fragment at index 0 and a photo grid
 * fragment at index 1, swapped in one container. An album_id extra opens the grid directly. Back
 * from the grid returns to the albums, and back from the albums finishes the activity. selectImage
 * offers the system content picker instead, and its result opens EditingActivity with the chosen
 * URI.
 */
package com.lanvaria.sweetselfie;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanvaria.sweetselfie.fragment.ImageAlbumFragment;
import com.lanvaria.sweetselfie.fragment.ImageSelectFragment;
import com.makeupstudio.umakeup.R;

public class ImageSelectionActivity extends BaseAdActivity {

    /**
     * Index of the fragment last passed to show, or -1 after hide; onBackPressed reads it to
     * decide between going back to the albums and finishing.
     */
    private int mShownIndex = -1;
    /**
     * Uses framework android.app.Fragment objects managed through getFragmentManager, not the
     * support fragment manager.
     */
    private Fragment[] mFragments;

    @Override
    protected FragmentActivity thisActivity() {
        return this;
    }

    // Activity Lifecycle Callback
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageselect);

        mFragments = new Fragment[2];
        mFragments[0] = new ImageAlbumFragment();

        if (getIntent().hasExtra("album_id")) {
            // The grid gets the requested album, and -1L is the default when the extra holds no
            // long value; otherwise the grid starts with -1L.
            mFragments[1] = ImageSelectFragment.getInstance(getIntent().getLongExtra("album_id", -1L));
            show(1);
        } else {
            mFragments[1] = ImageSelectFragment.getInstance(-1L);
            show(0);
        }

    }


    public void selectImage(){
        Intent i = new Intent(
                Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        // Request code 1 is the only one onActivityResult handles itself; any other code goes to
        // the superclass.
        startActivityForResult(i, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 1:
                if (resultCode == RESULT_OK) {
                    Uri photoUri = data.getData();
                    // Closes a running CaptureActivity before editing starts, so it is not left in
                    // the back stack.
                    if (CaptureActivity.instance != null)
                        CaptureActivity.instance.finish();

                    startActivityForResult(new Intent(this, EditingActivity.class).setData(photoUri), 123);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBack(View v) {
        onBackPressed();
    }


    public void showAlbumPhoto(long albumId) {

        // After onCreate the grid fragment exists, so this normally reloads it with the new album
        // rather than creating one.
        if (mFragments[1] == null) {
            mFragments[1] = ImageSelectFragment.getInstance(albumId);
            // hide must come before show because hide resets mShownIndex to -1, and reversing them
            // would leave it at -1.
            hide(0);
            show(1);
        } else {
            hide(0);
            show(1);
            ((ImageSelectFragment) mFragments[1]).reload(albumId);
        }

    }

    @Override
    public void onBackPressed() {
        if(mShownIndex == 1) {
            // Calls maybeshowAd each time the user steps back from the grid to the albums.
            maybeshowAd();
            hide(1);
            show(0);
        }else
            finish();
    }

    private void show(final int index) {
        mShownIndex = index;
        try {

            // A fragment is added to the container the first time it is shown and only un-hidden
            // after that; any exception from the transaction is printed and ignored.
            if (!mFragments[mShownIndex].isAdded()) {
                getFragmentManager().beginTransaction().add(R.id.frame_container, mFragments[mShownIndex]).show(mFragments[mShownIndex]).commit();
            } else
                getFragmentManager().beginTransaction().show(mFragments[mShownIndex]).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void hide(final int index) {
        // Hides the fragment only when it is visible, but clears mShownIndex in every case.
        if (mFragments[index].isVisible())
            getFragmentManager().beginTransaction().hide(mFragments[index]).commit();

        mShownIndex = -1;
    }

}
