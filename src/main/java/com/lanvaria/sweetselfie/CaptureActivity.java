/*
 * Runs a camera capture screen. It builds a GL-backed CameraDisplay preview, wires panel helpers
 * for filters and beauty level, and sends a shutter tap through onTakePicture to a save callback
 * that opens the next screen. Mode state (mBeautify, mFilterType, mBrightness) lives in fields and
 * is handed to the post-capture screen as intent extras. When launched with the image-capture or
 * still-image-camera action, it records that and any EXTRA_OUTPUT value, and on an OK result for
 * request 124 it passes that result back to its caller and finishes. Lifecycle callbacks forward
 * pause, resume and destroy to the display.
 */
package com.lanvaria.sweetselfie;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvaria.sweetselfie.util.Common;
import com.lanvaria.sweetselfie.util.EffectsFactory;
import com.lanvaria.sweetselfie.util.EffectsViewUtils;
import com.lanvaria.sweetselfie.util.MakeupViewUtils;
import com.lanvaria.sweetselfie.util.MediaStoreHelper;
import com.lanvaria.sweetselfie.views.DualLineSeekBar;
import com.makeupstudio.camera.CameraEngine;
import com.makeupstudio.display.BaseDisplay;
import com.makeupstudio.display.CameraDisplay;
import com.makeupstudio.umakeup.R;
import com.makeupstudio.utils.SDKConst;
import com.makeupstudio.utils.SaveImageTask;

import java.io.File;
import java.util.List;

public class CaptureActivity extends Activity {

    /**
     * Set at the end of onCreate and cleared in onDestroy, so any reader sees null before creation
     * finishes and after destruction.
     */
    public static CaptureActivity instance = null;

    /**
     * Camera preview class
     */
    private CameraDisplay mBeautifyDisplay;

    private MakeupViewUtils mBeautifyLayoutUtils; // beautify object

    private EffectsViewUtils mFilterLayoutUtils; // filter object

    private Toast mToast; // message box

    private DualLineSeekBar mSeekBarBrightness; // brightness seekbar

    private ImageView mBtnFlashMode; // flash button

    /**
     * Seekbar units from -100 to 100, with 0 as the middle; converted to the 0..100 scale by
     * rounding (value + 100) / 2 wherever it is used.
     */
    private float mBrightness = 0; // brightness variable

    /**
     * Last filter picked in filter mode; kept while beautify mode overrides the display filter, so
     * setMode(false) can restore it.
     */
    private int mFilterType = 0; // filter type variable

    /**
     * Chooses both the output file and the screen opened after a capture, and is also handed to
     * the display in initBeautifyPreview.
     */
    private boolean mIsAutoSave = false; // is auto save photo variable

    /**
     * True only in beautify mode; sent to the post-capture screen as the "Whitening" extra.
     */
    private boolean mBeautify = false; // beautification mode to choose either Beautify or Filter

    private ImageView mBtnShutter;

    private ObjectAnimator mVideoCaptureAnimator;

    private TextView tvBeautify, tvFilter;

    private View vmodeBeautify, vmodeFilter;

    /**
     * Set in onCreate when the intent action is an image-capture request; it controls whether
     * onActivityResult returns a result and finishes.
     */
    private boolean fromCameraApps = false;

    private String fileOutputUri = null;

    /**
     * Message box
     */
    public void showMessage(String text) {
        // Cancels the previous toast so rapid updates, such as dragging the seekbar, replace the
        // message instead of queuing behind it.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = new Toast(getApplicationContext());
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.message_layout, null);
        TextView tvTips = layout.findViewById(R.id.tv_tips);
        tvTips.setText(text);
        mToast.setView(layout);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);

        mToast.show();
    }

    /**
     * Resolves a string resource and shows it through the same custom centred toast.
     */
    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    /**
     * When the activity is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        // for Intent action to this camera activity
        if (getIntent().getAction() != null) {
            // The action is read only after the null check, so a launch without an action skips
            // the external-camera handling entirely.
            String action = getIntent().getAction();
            if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)) {
                fromCameraApps = true;
                if (getIntent().hasExtra(MediaStore.EXTRA_OUTPUT)) {
                    // The extra's toString is kept and later forwarded to the post-capture screen
                    // as "extra_output_file_uripath".
                    fileOutputUri = getIntent().getExtras().get(MediaStore.EXTRA_OUTPUT).toString();
                }
            }

        }

        // The preview is built before the layout so that mBeautifyDisplay already exists when
        // listeners and the getBeautifyDisplay supplier reach it.
        initBeautifyPreview(); // call beauty preview

        initFilterLayout(); // call filter layout

        instance = this;

    }

    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * When the back is pressed
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel, then an open beauty panel; a true return from
        // hide is treated as consuming the press, and only when neither does the activity handle
        // back normally.
        if (mFilterLayoutUtils.hide(findViewById(R.id.btn_camera_shutter))) {
            return;
        }

        if (mBeautifyLayoutUtils.hide(findViewById(R.id.btn_camera_shutter))) {
            return;
        }

        super.onBackPressed();
    }

    private void initFilterLayout() {
        mBtnShutter = findViewById(R.id.btn_camera_shutter);
        mBtnFlashMode = findViewById(R.id.btn_flash_mode);
        vmodeBeautify = findViewById(R.id.vmode_beautify);
        vmodeFilter = findViewById(R.id.vmode_filter);

        tvBeautify = findViewById(R.id.tv_beautify);
        tvFilter = findViewById(R.id.tv_filter);
        // Starts in filter mode, matching the initial mBeautify value of false.
        tvFilter.setSelected(true);

        if (!CameraEngine.hasFrontCamera()) // check front camera
        {
            // INVISIBLE rather than GONE keeps the button's space, so the rest of the bar does not
            // shift.
            findViewById(R.id.btn_camera_switch).setVisibility(View.INVISIBLE);
        }
        mSeekBarBrightness = findViewById(R.id.sb_camera_brightness);

        findViewById(R.id.btn_camera_filter).setOnClickListener(btn_camera_filter_listener); // set filter button listener

        findViewById(R.id.btn_camera_shutter).setOnClickListener(btn_camera_shutter_listener); // set shutter button listener

        findViewById(R.id.btn_camera_switch).setOnClickListener(btn_camera_switch_listener); // set Switch camera button listener

        findViewById(R.id.btn_camera_beauty).setOnClickListener(btn_camera_beautify_listener); // set Beauty listener

        findViewById(R.id.btn_flash_mode).setOnClickListener(btn_flash_mode_listener); // set flash mode listener

        findViewById(R.id.btn_camera_gallery).setOnClickListener(btn_camera_gallery);
        // set brightness to default as middle(zero)
        mSeekBarBrightness.reset();
        // Configures the -100..100 range around 0 that mBrightness uses.
        mSeekBarBrightness.setSeekLength(-100, 100, 0, 1);
        mSeekBarBrightness.setValue(mBrightness);
        // Hidden at start; the filter callback shows it only once a non-zero filter type is
        // chosen.
        mSeekBarBrightness.setVisibility(DualLineSeekBar.INVISIBLE);

        // Spins the shutter button a full turn every 500 ms, repeating until cancelled.
        mVideoCaptureAnimator = ObjectAnimator.ofFloat(mBtnShutter, "rotation", 0, 360);
        mVideoCaptureAnimator.setDuration(500);
        mVideoCaptureAnimator.setRepeatCount(ValueAnimator.INFINITE);

        mFilterLayoutUtils = new EffectsViewUtils(this, new EffectsViewUtils.onFilterListener() {// set filter

                    /**
                     * Set filter with type of filter. When user chooses a filter then this function is called.
                     **/
                    @Override
                    public void setFilter(int type) {
                        // Type 0 hides the brightness bar, so brightness is adjustable only while
                        // a filter is applied.
                        mSeekBarBrightness.setVisibility(type == 0 ? DualLineSeekBar.INVISIBLE : DualLineSeekBar.VISIBLE);
                        mBeautifyDisplay.setFilter(type); // set filter
                        mFilterType = type; // set filter type
                        showMessage(EffectsFactory.FilterType2Name(type));
                    }
                }
        );

        mSeekBarBrightness.setOnSeekChangeListener(new DualLineSeekBar.OnSeekChangeListener() {// set brightness

            /**
             * Set stopping action of seekbar movement
             **/
            @Override
            public void onSeekStopped(float minValue, float maxValue) {
            }

            /**
             * Set changing action of seekbar movement and set brightness according to movement
             **/
            @Override
            public void onSeekChanged(float minValue, float maxValue) {
                // Only minValue is used; the bar's second value is ignored.
                mBrightness = minValue;

                // Maps -100..100 to 0..100, for example -100 gives 0, 0 gives 50, and 35 gives
                // 67.5, which Math.round turns into 68.
                int brightness = Math.round((mBrightness + 100) / 2);
                // Also stored in the shared SDKConst.brightness, not only applied to the live
                // preview.
                SDKConst.brightness = brightness;
                showMessage(getString(R.string.edit_brightness) + " " + mBrightness);
                mBeautifyDisplay.adjustFilter(brightness, 44); // set brightness
            }
        });

        // init runs after the seekbar listener is attached, so any callback it fires already finds
        // brightness handling in place.
        mFilterLayoutUtils.init();
        mBeautifyLayoutUtils = new MakeupViewUtils(this, new MakeupViewUtils.OnBeautyLevelChanged() {
            @Override
            public void onLevelChanged(int level) {
                // Seekbar movement action
                mBeautifyDisplay.setBeautyLevel(level); // set beauty level
                // The level is formatted into the beauty_level string resource.
                showMessage(getString(R.string.beauty_level, level));
            }

            @Override
            public BaseDisplay getBeautifyDisplay() {
                return mBeautifyDisplay;
            }

        });
        // Initialised after its listener object exists, since getBeautifyDisplay hands the panel
        // the preview it adjusts.
        mBeautifyLayoutUtils.init();
        findViewById(R.id.btn_camera_closebeautify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBeautifyLayoutUtils.closeFilter(findViewById(R.id.btn_camera_shutter));
            }
        });
        findViewById(R.id.btn_camera_closefilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFilterLayoutUtils.hide(findViewById(R.id.btn_camera_shutter));
            }
        });

        List<String> flashes = CameraEngine.getFlashModes();
        if (flashes.contains(Camera.Parameters.FLASH_MODE_ON)) // check flash on camera
        {
            mBtnFlashMode.setVisibility(View.GONE);
        }

        // Fills the gallery button from the media store; its click handler reads the view's tag as
        // an album id when one is present.
        MediaStoreHelper.setImageLastTakenPhoto(this, findViewById(R.id.btn_camera_gallery));

        tvBeautify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(true);
            }
        });

        tvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(false);
            }
        });
        // This runs last, so it decides the flash button's visibility at startup; the switch
        // listener repeats the same check after each camera change.
        findViewById(R.id.btn_flash_mode).setVisibility(CameraEngine.isFlashCamera() ? View.GONE : View.VISIBLE);

    }

    private View.OnClickListener btn_camera_shutter_listener = new View.OnClickListener() {

        // This button shutter listener is just an action when user click it and camera takes a photo.
        @Override
        public void onClick(View v) {
            //Calling the take picture action.
            mBeautifyDisplay.onTakePicture(mIsAutoSave ? Common.getOutputMediaFile(getApplicationContext()) : Common.getCroppedMediaFile(getApplicationContext()),
                    new SaveImageTask.onPictureSaveListener() {
                        // callback when the file is saved
                        @Override
                        public void onSaved(Uri uri, String path) {
                            Intent intent = new Intent();
                            // Auto-save goes straight to FinalActivity with no extras; otherwise
                            // the post-capture screen gets the external-launch flag, the output
                            // target and the current mode values.
                            if (mIsAutoSave) {
                                intent.setClass(getApplicationContext(), FinalActivity.class);
                            } else {
                                intent.setClass(getApplicationContext(), PostCaptureEffectActivity.class);
                                intent.putExtra("action_camera_external", fromCameraApps);
                                if (fileOutputUri != null) {
                                    intent.putExtra("extra_output_file_uripath", fileOutputUri);
                                }
                                // pass the beautification mode, filter type and brightness along

                                intent.putExtra("Whitening", mBeautify);
                                intent.putExtra("filter_type", mFilterType);
                                // Same rounding as the seekbar callback, so the next screen gets
                                // the 0..100 value, for example 50 when the bar sits at 0.
                                intent.putExtra("brightness", Math.round(((mBrightness + 100) / 2)));
                            }

                            // With a null path the intent carries no data URI.
                            if (path != null) {
                                intent.setData(Uri.fromFile(new File(path)));
                            }
                            // Request code 124 is the only one onActivityResult acts on.
                            startActivityForResult(intent, 124);
                        }

                    }, null);
        }

    };

    private View.OnClickListener btn_camera_switch_listener = new View.OnClickListener() {

        // rear/front camera switch listener
        @Override
        public void onClick(View v) {
            mBeautifyDisplay.switchCamera();
            // The new camera may differ in flash support, so visibility is recomputed after every
            // switch.
            findViewById(R.id.btn_flash_mode).setVisibility(CameraEngine.isFlashCamera() ? View.GONE : View.VISIBLE);
        }

    };

    private View.OnClickListener btn_camera_beautify_listener = new View.OnClickListener() {

        // beautification panel open listener
        @Override
        public void onClick(View v) {
            mBeautifyLayoutUtils.openFilter(findViewById(R.id.btn_camera_shutter));

        }

    };

    private View.OnClickListener btn_flash_mode_listener = new View.OnClickListener() {

        // flash on/off listener
        @Override
        public void onClick(View v) {
            int tips = -1;
            int resId;
            String flashMode;

            // switch modes
            if (CameraEngine.flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                tips = R.string.flash_off;
                resId = R.drawable.ic_flash_off_selector;
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
            } else {
                tips = R.string.flash_on;
                resId = R.drawable.ic_flash_on_selector;
                flashMode = Camera.Parameters.FLASH_MODE_ON;
            }
            if (flashMode != null) {
                // The icon changes only when setFlashMode reports success, but the on or off
                // message is shown either way.
                if (CameraEngine.setFlashMode(flashMode)) {
                    mBtnFlashMode.setImageResource(resId);
                }

                if (tips != -1) {
                    showMessage(tips);
                }
            }
        }

    };

    private View.OnClickListener btn_camera_filter_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mFilterLayoutUtils.openFilter(findViewById(R.id.btn_camera_shutter));

        }
    };

    private View.OnClickListener btn_camera_gallery = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            long bucketId = -1;
            if (v.getTag() != null) {
                try {
                    // A tag that is not a valid long is swallowed, leaving -1 as the album id.
                    bucketId = Long.parseLong(v.getTag().toString());
                } catch (Exception e) {
                }
            }
            // Request code 2 is not handled beyond the superclass in onActivityResult.
            startActivityForResult(new Intent(CaptureActivity.this, ImageSelectionActivity.class).putExtra("album_id", bucketId), 2);
        }
    };


    private void setMode(boolean isBeautify) {
        if (isBeautify) {
            mBeautify = true;
            vmodeBeautify.setVisibility(View.VISIBLE);
            vmodeFilter.setVisibility(View.GONE);
            tvBeautify.setSelected(true);
            tvFilter.setSelected(false);
            findViewById(R.id.btn_camera_beauty).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_camera_filter).setVisibility(View.GONE);
            // Beautify mode forces filter 50, the same value beautify() applies, without touching
            // mFilterType, so returning to filter mode restores the user's choice.
            mBeautifyDisplay.setFilter(50); // set beauty filter type
        } else {
            mBeautify = false;
            tvBeautify.setSelected(false);
            tvFilter.setSelected(true);
            vmodeBeautify.setVisibility(View.GONE);
            vmodeFilter.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_camera_beauty).setVisibility(View.GONE);
            findViewById(R.id.btn_camera_filter).setVisibility(View.VISIBLE);
            mBeautifyDisplay.setFilter(mFilterType);
        }
    }

    /**
     * Initiate beautification preview
     */
    private void initBeautifyPreview() {
        GLSurfaceView glSurfaceView = findViewById(R.id.glsurfaceview_camera);
        // The surface is sized from the shared SDKConst width and height, not from the layout
        // file.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SDKConst.width, SDKConst.height);
        glSurfaceView.setLayoutParams(layoutParams);

        mBeautifyDisplay = new CameraDisplay(this, glSurfaceView);
        mBeautifyDisplay.setAutoSave(mIsAutoSave); // set auto save photo
    }

    /**
     * beauty panel
     */
    void beautify() {

        new AlertDialog.Builder(this)
                .setSingleChoiceItems(new String[]{"1", "2", "3", "4", "5"}, SDKConst.beautyLevel - 1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping "3" gives which = 2 and sets level 3; the beauty filter is
                        // reapplied and the dialog closes.
                        mBeautifyDisplay.setBeautyLevel(which + 1);
                        mBeautifyDisplay.setFilter(50);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * When the activity is paused
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The null check guards against pausing before the preview has been created.
        if (mBeautifyDisplay != null) {
            mBeautifyDisplay.onPause();
        }
    }

    /**
     * When activity is resumed
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBeautifyDisplay != null) {
            mBeautifyDisplay.onResume();
        }
    }

    /**
     * When the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is cleared before the display is torn down.
        instance = null;
        if (mBeautifyDisplay != null) {
            mBeautifyDisplay.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an externally requested capture that came back OK from request 124 forwards the
        // returned data to the caller and closes this screen; normal launches stay open.
        if (fromCameraApps && resultCode == Activity.RESULT_OK && requestCode == 124) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

}
