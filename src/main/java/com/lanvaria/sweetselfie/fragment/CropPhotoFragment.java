/*
 * Crop panel that loads the shared display's bitmap into a CropImageView. The radio group picks
 * the crop aspect mode, and buttons rotate, flip or apply. Applying shows a global progress dialog
 * and starts an asynchronous crop. The crop callback puts the result into the display and asks the
 * host to hide the panel, and the save callback dismisses the progress dialog. Hiding the panel
 * disables cropping and clears the view's image; showing it again reloads the display's current
 * bitmap.
 */
package com.lanvaria.sweetselfie.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.lanvaria.sweetselfie.EditingActivity;
import com.lanvaria.sweetselfie.GlobalDialogProgress;
import com.makeupstudio.umakeup.R;

public class CropPhotoFragment extends EditingFragment {
    private CropImageView mCropView;
    private RadioGroup mRadioGroup;
    /**
     * msgId stays -1 for the apply button, so no message is shown for it.
     */
    private final View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int msgId = -1;
            switch (v.getId()) {
                case R.id.image_crop_apply:
                    cropImage();
                    break;
                case R.id.image_edit_rotate_left:
                    msgId = R.string.rotated_left;
                    mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    break;
                case R.id.image_edit_rotate_right:
                    msgId = R.string.rotated_right;
                    mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;
                case R.id.ib_edit_flip_horizontal:
                    mCropView.setFlipHorizontal();
                    msgId = R.string.fliped_hori;
                    break;
                case R.id.ib_edit_flip_vertical:
                    msgId = R.string.fliped_vert;
                    mCropView.setFlipVertical();
                    break;
            }
            // The instanceof test is also false when the fragment is detached and getActivity()
            // returns null.
            if (getActivity() instanceof EditingActivity && msgId != -1)
                ((EditingActivity) getActivity()).showMessage(msgId);
        }
    };

    /**
     * After a load, the mode is reset to fit. If another ratio was checked, check() also fires the
     * radio listener, which sets FIT_IMAGE and shows its message.
     */
    private final LoadCallback mLoadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
            mCropView.setCropEnabled(true);
            mRadioGroup.check(R.id.image_crop_fit);
        }

        @Override
        public void onError() {
        }
    };
    /**
     * On success the cropped bitmap replaces the display image before the host is told to hide. On
     * error the host still hides, and the display is left unchanged.
     */
    private final CropCallback mCropCallback = new CropCallback() {
        @Override
        public void onSuccess(final Bitmap cropped) {
            mBeautifyDisplay.setImageBitmap(cropped);
            if (mOnHideListener != null)
                mOnHideListener.onHide();
        }

        @Override
        public void onError() {
            if (mOnHideListener != null)
                mOnHideListener.onHide();
        }
    };

    /**
     * EditingFragment.onHide uses this to decide whether to show the confirm dialog; it is false
     * until the views are bound.
     */
    @Override
    protected boolean isChanged() {
        return mCropView != null && mCropView.isChanged();
    }

    /**
     * setOnHideListener also reads the display from the listener, so the listener passed here must
     * not be null.
     */
    public static CropPhotoFragment getInstance(onHideListener listener) {
        CropPhotoFragment fragment = new CropPhotoFragment();
        fragment.setOnHideListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so the listener and display references set through the factory
        // survive configuration changes.
        setRetainInstance(true);
    }

    /**
     * Unlike the base version, this does not commit the display; the crop callback installs the
     * result and calls onHide itself.
     */
    @Override
    protected void apply() {
        cropImage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editingcrop, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The crop view is loaded from the display each time the view is created.
        mCropView.startSetImage(mBeautifyDisplay.getImageBitmap(), mLoadCallback);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When hidden, cropping is disabled and the crop view's bitmap is released with no load
        // callback.
        if (hidden) {
            mCropView.setCropEnabled(false);
            mCropView.startSetImage(null, null);
        } else {
            mCropView.startSetImage(mBeautifyDisplay.getImageBitmap(), mLoadCallback);
        }
    }

    private void bindViews(View view) {
        mCropView = view.findViewById(R.id.cropImageView);
        mRadioGroup = view.findViewById(R.id.crop_radiogroup);
        // The default is checked before the listener is attached, so the first bind shows no
        // message.
        mRadioGroup.check(R.id.image_crop_fit);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int msgId = -1;
                switch (checkedId) {
                    case R.id.image_crop_fit:
                        mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                        msgId = R.string.crop_fit;
                        break;
                    case R.id.image_crop_1_1:
                        mCropView.setCropMode(CropImageView.CropMode.SQUARE);
                        msgId = R.string.crop_1_1;
                        break;
                    case R.id.image_crop_3_4:
                        mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                        msgId = R.string.crop_3_4;
                        break;
                    case R.id.image_crop_4_3:
                        mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                        msgId = R.string.crop_4_3;
                        break;
                    case R.id.image_crop_9_16:
                        mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                        msgId = R.string.crop_9_16;
                        break;
                    case R.id.image_crop_16_9:
                        mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                        msgId = R.string.crop_16_9;
                        break;
                    case R.id.image_crop_free:
                        mCropView.setCropMode(CropImageView.CropMode.FREE);
                        msgId = R.string.crop_free;
                        break;
                }
                // The message has the form "<crop label> - <mode label>", built from string
                // resources.
                if (getActivity() instanceof EditingActivity && msgId != -1)
                    ((EditingActivity) getActivity()).showMessage(getActivity().getString(R.string.crop) + " - " + getActivity().getString(msgId));
            }
        });
        view.findViewById(R.id.image_crop_apply).setOnClickListener(btnListener);
        view.findViewById(R.id.ib_edit_flip_horizontal).setOnClickListener(btnListener);
        view.findViewById(R.id.ib_edit_flip_vertical).setOnClickListener(btnListener);
        view.findViewById(R.id.image_edit_rotate_left).setOnClickListener(btnListener);
        view.findViewById(R.id.image_edit_rotate_right).setOnClickListener(btnListener);
    }

    public void showProgress() {
        GlobalDialogProgress.show(getActivity());
    }

    public void dismissProgress() {
        GlobalDialogProgress.dismiss();
    }

    /**
     * This only dismisses the progress dialog, on success and on error alike; the crop callback
     * handles the bitmap.
     */
    private final SaveCallback mSaveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            dismissProgress();
        }

        @Override
        public void onError() {
            dismissProgress();
        }
    };

    /**
     * The progress dialog is shown before the asynchronous crop starts, and the save callback
     * dismisses it.
     */
    public void cropImage() {
        showProgress();
        mCropView.startCrop(null, mCropCallback, mSaveCallback);
    }

}
