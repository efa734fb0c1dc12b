/*
 * Loads a photo from the launching intent, runs a native makeup engine on it, and lets the user
 * pick a makeup style, switch single face parts on or off, set the strength and save the result.
 * onCreate builds the controls and calls loadImage, which decodes the photo on a worker thread and
 * hands it to initEngine; initEngine may crop it, detects faces and posts the bitmap to the view.
 * apply runs the chosen style on another worker against the shared bitmap field, then on the UI
 * thread refreshes the image, the face-part icons and the style list. The select key, effectValue
 * and the loading flag are shared between UI listeners and these workers. Saving hands a copy of
 * bitmap to SaveImageTask, then either returns the uri to the caller or opens FinalActivity.
 */
package com.lanvaria.sweetselfie;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.isseiaoki.simplecropview.util.Utils;
import com.lanvaria.sweetselfie.imageloader.ImageLoader;
import com.lanvaria.sweetselfie.makeup.HistoryDataSource;
import com.lanvaria.sweetselfie.util.Common;
import com.lanvaria.sweetselfie.views.DualLineSeekBar;
import com.makeupstudio.umakeup.R;
import com.makeupstudio.utils.SaveImageTask;
import com.cydelor.engine.MakeUpEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The progress, message and exit-alert helpers called here are inherited, not defined in this
 * class.
 */
public class PostCaptureEffectActivity extends BaseAdActivity{
    private MakeUpEngine mMakeupEngine;
    private ImageView imageView;
    /**
     * Measured in initEngine from the bitmap it is given and passed to makeupEffect with every
     * style.
     */
    private int imageWidth, imageHeight;
    /**
     * The decoded photo, never handed to the engine itself; each engine start gets a fresh copy,
     * so the "none" style can always go back to it.
     */
    private Bitmap sourceBitmap;
    /**
     * The working image: the engine writes into it, the view shows it, and a Java crop in
     * initEngine replaces it.
     */
    private Bitmap bitmap;
    private File file;
    private File output;
    /**
     * Effect strength from 0 to 1, taken as the slider value divided by 100; 0.8 matches the
     * slider's starting value of 80.
     */
    private float effectValue = 0.8f;
    private byte[] bufferBytes = null;
    private int numberOfFaces = 0;
    private TextView btnEye, btnEyeBrow, btnFrame, btnBlush, btnChartlet, btnMouth;
    private View viewMakeupEdit, viewMakeupView;
    private ImageButton btnCompare, btnEffect;
    private MakeupAdapter mAdapter;
    /**
     * True while apply's worker is running the engine; the compare button ignores touches until
     * the UI step clears it.
     */
    private boolean loading = false;

    /**
     * The three arrays hold disabled, on and off icons and are indexed by Makeup ordinal in
     * invalidateEffect, so entry i must belong to the constant whose ordinal is i.
     */
    private static int[] icons_disable = new int[]{
            R.drawable.makeup_btn_eye_disable, R.drawable.makeup_btn_eyebrow_disable, R.drawable.makeup_btn_blush_disable,
            R.drawable.makeup_btn_mouth_disable, R.drawable.makeup_btn_chartlet_disable, R.drawable.makeup_btn_frame_disable};
    private static int[] icons_on = new int[]{
            R.drawable.makeup_btn_eye_open, R.drawable.makeup_btn_eyebrow_open, R.drawable.makeup_btn_blush_open,
            R.drawable.makeup_btn_mouth_open, R.drawable.makeup_btn_chartlet_open, R.drawable.makeup_btn_frame_open};
    private static int[] icons_off = new int[]{
            R.drawable.makeup_btn_eye_close, R.drawable.makeup_btn_eyebrow_close, R.drawable.makeup_btn_blush_close,
            R.drawable.makeup_btn_mouth_close, R.drawable.makeup_btn_chartlet_close, R.drawable.makeup_btn_frame_close};
    /**
     * Maps each face part to its button so invalidateEffect can redraw it from the engine's
     * status.
     */
    private HashMap<HistoryDataSource.Makeup, TextView> viewMaps = new HashMap<>();

    private View.OnTouchListener mCompareTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // While loading is set, the touch is ignored, so these calls do not write into bitmap
            // at the same time as makeupEffect on the worker.
            if (!loading)
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        btnCompare.setImageResource(R.drawable.but_original_pressed);
                        // The engine writes the original image into the same bitmap, and ACTION_UP
                        // or ACTION_CANCEL writes the made-up result back. The view therefore shows
                        // whichever one was written last.
                        mMakeupEngine.getOriBmp(bitmap);
                        if (null != bitmap && !bitmap.isRecycled())
                            imageView.setImageBitmap(bitmap);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btnCompare.setImageResource(R.drawable.but_original_normal);
                        mMakeupEngine.getDstBmp(bitmap);
                        if (null != bitmap && !bitmap.isRecycled())
                            imageView.setImageBitmap(bitmap);
                        break;

                }
            // Returns true even when the touch is ignored, so the button keeps getting the rest of
            // the gesture, including the release.
            return true;
        }
    };

    /**
     * Shared by all six face-part buttons; the button's tag says which part to toggle in the
     * engine's history for the current resource.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                HistoryDataSource.Makeup tag = (HistoryDataSource.Makeup) view.getTag();
                int now = mMakeupEngine.mHistorySource.getMakeUpCurrentStatus(mMakeupEngine.mResourceId, tag.str);
                // Any status other than 1 becomes 1; for example 0 gives 1 and 1 gives 0.
                int right = (now == 1 ? 0 : 1);
                mMakeupEngine.mHistorySource.setMakeUpMapStatus(mMakeupEngine.mResourceId, tag.str, right);
                // Re-renders with the new status, and its UI step redraws the part icons.
                apply();
            }
        }
    };

    @Override
    protected FragmentActivity thisActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUi runs before loadImage because the image callbacks and invalidateEffect use the
        // views and the adapter it sets up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postcapture_effect);
        imageView = findViewById(R.id.image_view);
        viewMaps.clear();
        mMakeupEngine = new MakeUpEngine(getApplicationContext());
        initUi();
        // When the caller names an output file, saves go there; otherwise one is picked at save
        // time.
        if (getIntent().hasExtra("extra_output_file_uripath")) {
            output = Utils.getFileFromUri(getApplicationContext(), Uri.parse(getIntent().getStringExtra("extra_output_file_uripath")));
        }
        // With no data uri there is no photo to edit, so the screen closes at once.
        if (getIntent().getData() != null) {
            try {
                loadImage(getIntent().getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    private void initUi() {
        btnEye = findViewById(R.id.eye);
        btnEyeBrow = findViewById(R.id.eyebrow);
        btnBlush = findViewById(R.id.blush);
        btnFrame = findViewById(R.id.frame);
        btnChartlet = findViewById(R.id.charlet);
        btnMouth = findViewById(R.id.mouth);
        // The tags let the shared mClick listener know which part a button stands for.
        btnEye.setTag(HistoryDataSource.Makeup.FACEPART_EYE);
        btnEyeBrow.setTag(HistoryDataSource.Makeup.FACEPART_EYEBROW);
        btnBlush.setTag(HistoryDataSource.Makeup.FACEPART_BLUSH);
        btnFrame.setTag(HistoryDataSource.Makeup.FACEPART_TOTAL_CHARTLET);
        btnChartlet.setTag(HistoryDataSource.Makeup.FACEPART_FACE_CHARTLET);
        btnMouth.setTag(HistoryDataSource.Makeup.FACEPART_MOUTH);

        viewMaps.put(HistoryDataSource.Makeup.FACEPART_EYE, btnEye);
        viewMaps.put(HistoryDataSource.Makeup.FACEPART_EYEBROW, btnEyeBrow);
        viewMaps.put(HistoryDataSource.Makeup.FACEPART_BLUSH, btnBlush);
        viewMaps.put(HistoryDataSource.Makeup.FACEPART_TOTAL_CHARTLET, btnFrame);
        viewMaps.put(HistoryDataSource.Makeup.FACEPART_FACE_CHARTLET, btnChartlet);
        viewMaps.put(HistoryDataSource.Makeup.FACEPART_MOUTH, btnMouth);

        findViewById(R.id.ib_image_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { // next
                // Picked lazily; it is reset to null after a save that goes on to FinalActivity,
                // so the next save gets a new file.
                if (output == null) {
                    output = Common.getOutputMediaFile(getApplicationContext());
                }
                showProgress();
                // A mutable ARGB_8888 copy is saved, so later engine writes into bitmap cannot
                // change the image being written.
                new SaveImageTask(getApplicationContext(), output, new SaveImageTask.onPictureSaveListener() {
                    @Override
                    public void onSaved(Uri uri, String path) {
                        dismissProgress();
                        // Opened by another app's capture request: the photo goes back to it.
                        if (getIntent().getBooleanExtra("action_camera_external", false)) {
                            setResult(RESULT_OK, new Intent().setData(uri));
                            finish();
                            return;
                        }
                        Intent i = new Intent();
                        output = null;
                        i.setClass(PostCaptureEffectActivity.this, FinalActivity.class);
                        i.setData(uri);
                        startActivityForResult(i, 123);
                    }
                }).execute(bitmap.copy(Bitmap.Config.ARGB_8888, true));
            }
        });

        viewMakeupEdit = findViewById(R.id.makeup_edit);
        viewMakeupView = findViewById(R.id.makeup_effects);

        btnCompare = findViewById(R.id.btn_compare);
        btnCompare.setOnTouchListener(mCompareTouch);

        btnEffect = findViewById(R.id.btn_effect);
        btnEffect.setImageResource(R.drawable.makeup_point_normal);
        btnEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit panel and the effects panel always have opposite visibility, and the
                // button icon shows which one is open.
                if (viewMakeupEdit.getVisibility() == View.VISIBLE) {
                    viewMakeupEdit.setVisibility(View.INVISIBLE);
                    viewMakeupView.setVisibility(View.VISIBLE);
                    btnEffect.setImageResource(R.drawable.makeup_point_normal);
                } else {
                    viewMakeupEdit.setVisibility(View.VISIBLE);
                    viewMakeupView.setVisibility(View.INVISIBLE);
                    btnEffect.setImageResource(R.drawable.makeup_point_disable);
                }
            }
        });

        // Starts on "none", which hides the compare and effect buttons; btnEffect and btnCompare
        // must already be found above.
        select("none");

        btnEye.setOnClickListener(mClick);
        btnEyeBrow.setOnClickListener(mClick);
        btnBlush.setOnClickListener(mClick);
        btnFrame.setOnClickListener(mClick);
        btnChartlet.setOnClickListener(mClick);
        btnMouth.setOnClickListener(mClick);

        final TextView tvLabel = findViewById(R.id.item_val);
        DualLineSeekBar s = findViewById(R.id.seek_effect);
        s.reset();
        // Range 0 to 100 in steps of 1, starting at 80 to match effectValue's 0.8.
        s.setSeekLength(0, 100, 0, 1f);
        s.setValue(80f);
        tvLabel.setText("80%");
        s.setOnSeekChangeListener(new DualLineSeekBar.OnSeekChangeListener() {
            @Override
            public void onSeekStopped(float value, float value2) {
                apply();
                effectValue = value / 100f;
                showMessage(getString(R.string.makeup) + " " + (int) value + "%");
            }

            @Override
            public void onSeekChanged(float value, float value2) {
                effectValue = value / 100f;
                tvLabel.setText(((int) value) + "%");
            }
        });

        // Horizontal list of makeup styles; tapping one selects it and calls apply.
        RecyclerView listView = findViewById(R.id.makeup_listView);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new MakeupAdapter(this);
        listView.setAdapter(mAdapter);
    }

    /**
     * Current style key, either "none" or one of MakeupAdapter's keys; read by apply's worker and
     * by the adapter to place the selection marker.
     */
    private String select = "none";

    /**
     * Only stores the key and sets button visibility; callers follow it with apply to render the
     * style.
     */
    public void select(String key) {
        select = key;
        boolean has = !select.equals("none");
        btnEffect.setVisibility(has ? View.VISIBLE : View.INVISIBLE);
        // With no style chosen there is nothing to compare with or adjust, so both buttons are
        // hidden.
        btnCompare.setVisibility(!has ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Runs the engine off the UI thread; if the engine is missing or unavailable, the progress is
     * dismissed and the image stays as it is.
     */
    final void apply() {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mMakeupEngine != null && mMakeupEngine.isAvailable()) {
                    loading = true;
                    // The "none" entry clears every effect by re-initialising the engine from a
                    // fresh copy of the untouched source. initEngine posts its own image update,
                    // and the refresh below still clears the loading flag and moves the marker.
                    if (select.equals("none")) {
                        if (sourceBitmap != null) {
                            initEngine(file, sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                        }
                    } else {
                        // For key "109" the asset folder is "makeupout/109", the same folder the
                        // style's thumbnail is loaded from; the engine writes its output into
                        // bitmap, which the UI step then shows.
                        mMakeupEngine.makeupEffect("makeupout" + File.separator + select, imageWidth, imageHeight, effectValue, bitmap);
                    }
                    // The view, icons and adapter may only be touched on the UI thread, and
                    // loading is cleared only after the new image is set.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != bitmap && !bitmap.isRecycled() && imageView != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                            invalidateEffect();
                            dismissProgress();
                            loading = false;
                        }
                    });
                } else {
                    dismissProgress();
                }
            }
        }).start();
    }

    /**
     * Reads each part's status from the engine's history for the current resource: -1 disables the
     * button with the grey icon, 1 shows the on icon, any other value the off icon. For example a
     * status of 0 leaves the button enabled with the off icon. The adapter is then told to redraw
     * so the selection marker follows select.
     */
    public void invalidateEffect() {
        for (HistoryDataSource.Makeup m : HistoryDataSource.Makeup.values()) {
            int i = m.ordinal();
            int now = mMakeupEngine.mHistorySource.getMakeUpCurrentStatus(mMakeupEngine.mResourceId, m.str);
            if (viewMaps.containsKey(m)) {
                TextView v = viewMaps.get(m);
                System.out.println(m.name());
                v.setEnabled(now >= 0);
                v.setCompoundDrawablesRelativeWithIntrinsicBounds(0, now == 1 ? icons_on[i] : now == -1 ? icons_disable[i] : icons_off[i], 0, 0);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public void onEdit(final View view) {
        showProgress();
    }

    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * The first back press closes the edit panel if it is open; only when it is already closed
     * does the exit alert appear.
     */
    @Override
    public void onBackPressed() {
        if (!onHide()) {
            showExitAlert();
        }
    }

    @Override
    protected void onSaveOnExit() {
        // Saves as the Next control does.
        findViewById(R.id.ib_image_edit).performClick();
    }

    /**
     * Decodes a sampled bitmap capped at Utils.getMaxSize on a worker thread; initEngine then runs
     * on that same worker and posts the view update itself.
     */
    private void loadImage(final Uri mUri) {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap source = Utils.decodeSampledBitmapFromUri(getApplicationContext(), mUri, Utils.getMaxSize());
                if (source == null) {
                    // Nothing could be decoded, so there is nothing to edit and the screen closes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            finish();
                        }
                    });
                    return;
                }
                // Kept untouched; the engine gets a mutable copy.
                sourceBitmap = source;
                initEngine(Utils.getFileFromUri(getApplicationContext(), mUri), source.copy(Bitmap.Config.ARGB_8888, true));
            }
        }).start();
    }

    /**
     * Runs on a worker thread, from loadImage or from apply's "none" case. A portrait image gets a
     * width-to-height ratio rounded to two decimals, while a landscape or square one keeps 1. Only
     * a ratio from 0.7 to 0.8 skips the crop logic: 3000x4000 gives 0.75 and is not cropped,
     * 1080x1920 gives 0.56 and is, and so is 1600x1200, whose ratio stays 1.
     */
    private void initEngine(File file, Bitmap bitmap) {
        this.file = file;
        this.bitmap = bitmap;
        mMakeupEngine.initEngine(bitmap);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        float ratio = 1f;
        if (imageWidth < imageHeight) {
            ratio = Math.round(1f * imageWidth / imageHeight * 100f) / 100f;
        }
        boolean clip = ratio < 0.7f || ratio > 0.8f;
        if (clip) {
            numberOfFaces = mMakeupEngine.detectFacePoint(0);
            // Size in whole megabytes, rounded down, and 0 when there is no file; a 2,621,440-byte
            // file gives 2.
            final int len = file == null ? 0 : (int) file.length() / (1024 * 1024);
            Log.e("xuu", "len:" + len);
            // With no face found, createNoFaceCenterData runs before the crop rectangle is
            // requested.
            if (numberOfFaces <= 0) {
                 mMakeupEngine.createNoFaceCenterData();
            }
            // non-JPEG files, files of 2 MB or more and uris with no file behind them are cropped
            // in Java
            boolean crop = file == null || !TextUtils.isEmpty(file.getAbsolutePath()) && !file.getAbsolutePath().endsWith("jpg") && !file.getAbsolutePath().endsWith("jpeg");
            // A 3 MB .jpg is therefore cropped in Java, while a 1 MB .jpg takes the engine path.
            if (!crop && len >= 2) {
                crop = true;
            }

            boolean jniCrop = !crop;
            // A null rectangle means no crop, and faces are detected on the full image.
            RectF rfCrop = mMakeupEngine.getCropRect(jniCrop);
            if (rfCrop != null) {
                if (crop) {
                    Log.e("xuu", "jave crop");
                    // The rectangle is truncated to whole pixels. The engine is restarted on the
                    // cropped bitmap, which also replaces this.bitmap, so the view and later
                    // styles use the crop while sourceBitmap stays whole.
                    Bitmap cropBmp = Bitmap.createBitmap(bitmap, (int) rfCrop.left, (int) rfCrop.top, (int) rfCrop.width(), (int) rfCrop.height());
                    mMakeupEngine.initEngine(cropBmp);
                    numberOfFaces = mMakeupEngine.detectFacePoint(1);
                    this.bitmap = cropBmp;
                } else {
                    Log.e("xuu", "JNI crop");
                    // On the engine path this.bitmap stays uncropped; when a crop buffer comes
                    // back, the engine is restarted on the full bitmap before faces are detected
                    // again.
                    bufferBytes = mMakeupEngine.getCropBuffData(rfCrop);
                    if (bufferBytes != null) {
                        mMakeupEngine.initEngine(bitmap);
                        numberOfFaces = mMakeupEngine.detectFacePoint(1);
                    } else {
                        numberOfFaces = mMakeupEngine.detectFacePoint(1);
                    }
                }
            } else {
                numberOfFaces = mMakeupEngine.detectFacePoint(1);
            }
        } else {
            numberOfFaces = mMakeupEngine.detectFacePoint(1);
        }

        // initEngine runs on a worker, so the view is updated on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setImageBitmap();
            }
        });
    }

    /**
     * Shows the loaded bitmap, ends the progress, plays capture_anim on the im_beautify overlay
     * and removes that overlay after 1500 ms.
     */
    @SuppressLint("NewApi")
    private void setImageBitmap() {
        imageView.setImageBitmap(bitmap);
        dismissProgress();

        Drawable res = ContextCompat.getDrawable(PostCaptureEffectActivity.this, R.drawable.capture_anim);
        final ImageView im = findViewById(R.id.im_beautify);
        // setBackground exists only from API 16 onward; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            im.setBackground(res);
        } else {
            im.setBackgroundDrawable(res);
        }
        if (res instanceof AnimationDrawable) {
            ((AnimationDrawable) res).start();
        }

        // Created on the UI thread, so the delayed hide runs there; GONE removes the overlay from
        // layout as well as from view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                im.setBackgroundColor(Color.TRANSPARENT);
                im.setVisibility(View.GONE);
            }
        }, 1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The native engine is released before the activity is torn down.
        if (mMakeupEngine != null)
            mMakeupEngine.unInit();
        super.onDestroy();
    }

    /**
     * Returns true only when it closed the edit panel, so the back press is consumed there.
     */
    public boolean onHide() {
        if (viewMakeupEdit.getVisibility() == View.VISIBLE) {
            viewMakeupEdit.setVisibility(View.INVISIBLE);
            viewMakeupView.setVisibility(View.VISIBLE);
            btnEffect.setImageResource(R.drawable.makeup_point_normal);
            return true;
        }
        return false;
    }

    /**
     * Lists the styles in a fixed order; a tap selects the key and applies it, and the marker is
     * shown only on the row whose key equals the activity's select.
     */
    static class MakeupAdapter extends RecyclerView.Adapter<MakeupAdapter.Holder> {
        /**
         * keys holds the asset folder keys and names holds the display labels. The two lists are
         * parallel, so they must keep the same length and order.
         */
        List<String> keys = new ArrayList<>();
        private List<String> names = new ArrayList<>();
        PostCaptureEffectActivity act;

        MakeupAdapter(final PostCaptureEffectActivity act) {
            this.act = act;
            this.keys.add("none");
            this.keys.add("105");
            this.keys.add("109");
            this.keys.add("110");
            this.keys.add("111");
            this.keys.add("113");
            this.keys.add("115");

            this.names.add("Normal");
            this.names.add("Angel");
            this.names.add("Honey");
            this.names.add("Petals");
            this.names.add("Chic");
            this.names.add("Iris");
            this.names.add("Mori");
        }

        @Override
        public int getItemCount() {
            return keys.size();
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            // Index position reads both keys and names, which is why the two lists must line up.
            holder.bind(keys.get(position), names.get(position));
            if (act.select.equals(keys.get(position))) {
                holder.selected.setVisibility(View.VISIBLE);
            } else {
                holder.selected.setVisibility(View.INVISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selecting and applying here goes through the same path as any style change,
                    // including the icon and marker refresh.
                    act.select(keys.get(position));
                    act.apply();
                }
            });
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_effectmakeup, parent, false));
        }


        /**
         * Holds the thumbnail, the selection marker and the label of one style row.
         */
        public static class Holder extends RecyclerView.ViewHolder {
            private ImageView img;
            private View selected;
            private TextView filtername;

            public Holder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.filter_thumb_image);
                selected = itemView.findViewById(R.id.filter_thumb_selected);
                filtername = itemView.findViewById(R.id.filter_thumb_name);
            }

            public void bind(String key, String name) {
                filtername.setText(name);
                // "none" or an empty key uses the bundled thumbnail; any other key loads
                // "thumb.webp" from its makeupout asset folder.
                if (key.equals("none") || key.isEmpty()) {
                    img.setImageResource(R.drawable.effect_0_thumb);
                } else {
                    ImageLoader.getInstance().DisplayImage("asset:makeupout/" + key + "/thumb.webp", img);
                }
            }
        }
    }
}
