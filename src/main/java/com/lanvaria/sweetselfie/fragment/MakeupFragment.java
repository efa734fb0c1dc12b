/*
 * Runs a makeup editor over the bitmap of the shared display: a mutable copy goes to MakeUpEngine
 * on a worker thread, and results come back to the main thread for display. Choosing a preset in
 * the horizontal list, toggling a face part button or releasing the strength slider each call
 * applyLocal. applyLocal renders on a new thread, then redraws the image, refreshes the part icons
 * from the engine history and rebinds the list. select holds the preset key and bitmap the working
 * result that apply hands back. Hiding releases the engine, and showing rebuilds everything from a
 * fresh source.
 */
package com.lanvaria.sweetselfie.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaria.sweetselfie.EditingActivity;
import com.lanvaria.sweetselfie.GlobalDialogProgress;
import com.lanvaria.sweetselfie.imageloader.ImageLoader;
import com.lanvaria.sweetselfie.makeup.HistoryDataSource.Makeup;
import com.lanvaria.sweetselfie.views.DualLineSeekBar;
import com.makeupstudio.umakeup.R;
import com.cydelor.engine.MakeUpEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.lanvaria.sweetselfie.makeup.HistoryDataSource.Makeup.FACEPART_BLUSH;
import static com.lanvaria.sweetselfie.makeup.HistoryDataSource.Makeup.FACEPART_EYE;
import static com.lanvaria.sweetselfie.makeup.HistoryDataSource.Makeup.FACEPART_EYEBROW;
import static com.lanvaria.sweetselfie.makeup.HistoryDataSource.Makeup.FACEPART_FACE_CHARTLET;
import static com.lanvaria.sweetselfie.makeup.HistoryDataSource.Makeup.FACEPART_MOUTH;
import static com.lanvaria.sweetselfie.makeup.HistoryDataSource.Makeup.FACEPART_TOTAL_CHARTLET;

/**
* Makeup实例
 */
public class MakeupFragment extends EditingFragment {

    private TextView btnEye;
    private TextView btnEyeBrow;
    private TextView btnBlush;
    private TextView btnMouth;
    private TextView btnChartlet;
    private TextView btnFrame;

    private ImageView imageView;
    private View viewMakeupEdit;
    private View viewMakeupView;
    private ImageButton btnCompare;
    private ImageButton btnEffect;

    /**
     * Effect strength from 0 to 1, passed to makeupEffect; its 0.8 start matches the slider value
     * of 80 set in initUi.
     */
    private float effectValue = 0.8f;
    /**
     * Working image the engine draws into: the mutable copy of the source, or the face crop cut
     * from it when initEngine crops; apply hands it to the display.
     */
    private Bitmap bitmap;
    /**
     * Bitmap taken from the shared display in init; init recycles the previous one before taking a
     * new one, and each engine start is given a copy of it.
     */
    private Bitmap sourceBitmap;
    /**
     * True while applyLocal renders; the compare button ignores touches until the new result is on
     * screen.
     */
    private boolean loading = false;
    /**
     * Key of the chosen preset, matching an entry of the adapter keys; "none" means no preset.
     */
    private String select = "none";
    private MakeUpEngine mMakeupEngine;
    private MakeupAdapter mAdapter;
    /**
     * Size of the image given to initEngine before any crop, passed along to every makeupEffect
     * call.
     */
    private int originalWidth, originalHeight;
    /**
     * Creates the fragment with the listener that apply and discard call to close it.
     */
    public static MakeupFragment getInstance(onHideListener onHideListener) {
        MakeupFragment mf = new MakeupFragment();
        mf.setOnHideListener(onHideListener);
        return mf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_makeup, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        // Consume touches so they don't reach the views underneath
        view.setClickable(true);
        // initUi must run first, since init writes to imageView and calls select, which changes
        // btnEffect and btnCompare.
        initUi();
        init();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding releases the engine; showing again runs init, which builds a new engine, reloads
        // the source from the display and resets the preset to none.
        if(hidden){
            if(mMakeupEngine!=null) {
                mMakeupEngine.unInit();
            }
        }
        else{
            init();
        }
    }

    /**
     * Maps each face part to its button so invalidateEffect can update the icon and enabled state
     * of every part it finds here.
     */
    private HashMap<Makeup, TextView> viewMaps = new HashMap<>();
    /**
     * Face count from the latest detectFacePoint call.
     */
    private int numberOfFaces = 0;
    /**
     * Runs on a worker thread: loads the given mutable bitmap into the engine, records its size,
     * may crop to the face and rerun detection on the crop, then posts to the main thread to show
     * the image and close the progress dialog.
     */
    private void initEngine(Bitmap sourceBitmap) {

        bitmap = sourceBitmap;
        mMakeupEngine.initEngine(sourceBitmap);
        originalWidth = sourceBitmap.getWidth();
        originalHeight = sourceBitmap.getHeight();

        // Images whose width/height ratio lies outside 0.7-0.8 get cropped around the face when possible
        float rate = (float) originalWidth / originalHeight;
        if (originalWidth < originalHeight) {

            // Only portrait ratios are rounded to two decimals, so 699 by 1000 gives 0.699, rounds
            // to 0.70 and is not cropped, while 1000 by 1000 keeps 1.0 and is cropped.
            rate = (float) Math.round(rate * 100) / 100;

        }

        boolean clip = rate < 0.7f || rate > 0.8f;

        if (clip) {
            // detectFacePoint is called with 0 before cropping and with 1 on the image the engine
            // finally works on; when no face is found createNoFaceCenterData is called before the
            // crop rect is requested.
            numberOfFaces = mMakeupEngine.detectFacePoint(0);
            if(numberOfFaces<=0){
                mMakeupEngine.createNoFaceCenterData();
            }
            RectF rf = mMakeupEngine.getCropRect(false);
            // A null rect leaves the full image in place and only reruns detection on it;
            // otherwise the crop becomes both the engine input and the working bitmap.
            if (rf != null) {
                Log.e("xuu", "jave crop");
                Bitmap cpBmp = Bitmap.createBitmap(sourceBitmap,
                        (int) rf.left, (int) rf.top, (int) rf.width(),
                        (int) rf.height());
                mMakeupEngine.initEngine(cpBmp);
                numberOfFaces = mMakeupEngine.detectFacePoint(1);
                bitmap = cpBmp;
            } else {
                numberOfFaces = mMakeupEngine.detectFacePoint(1);

            }

        } else {
            numberOfFaces = mMakeupEngine.detectFacePoint(1);
        }
        // The callback shows the uncropped copy passed in, not the crop, and is posted because
        // this method is called from worker threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sourceBitmap != null && !sourceBitmap.isRecycled() && imageView != null)
                    imageView.setImageBitmap(sourceBitmap);
                dismissProgress();
            }
        });
    }

    /**
     * Renders the current state on a new thread behind the progress dialog; preset clicks, face
     * part toggles and slider release all call it.
     */
    public void applyLocal() {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Returning here closes the progress dialog shown by showProgress and leaves
                // loading unchanged.
                if(mMakeupEngine==null || !mMakeupEngine.isAvailable()) {
                    dismissProgress();
                    return;
                }
                loading  = true;

                // "none" rebuilds the engine from a fresh mutable copy of the source, discarding
                // earlier effects; the refresh below then clears loading and moves the marker.
                if(select.equals("none")){
                    if(sourceBitmap!=null) {
                        initEngine(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                    }
                }
                else{
                    // The preset folder is makeupout/<key>, the same folder the list thumbnails
                    // load from, and bitmap is passed as the target that is shown afterwards.
                    mMakeupEngine.makeupEffect(
                            "makeupout" + File.separator + select,
                            originalWidth, originalHeight, effectValue, bitmap
                    );
                }

                // Back on the main thread the icons and list are refreshed before loading is
                // cleared, so compare touches stay ignored until the new state is shown.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && !bitmap.isRecycled() && imageView != null)
                            imageView.setImageBitmap(bitmap);
                        invalidateEffect();
                        dismissProgress();
                        loading = false;
                    }
                });
            }
        }).start();
    }
    /**
     * Syncs each face part button with the engine history status for the current resource: 1 shows
     * the on icon, -1 disables the button with the disable icon, and any other value enables it
     * with the off icon.
     */
    public void invalidateEffect(){
        for(Makeup makeup : Makeup.values()){
            int r = mMakeupEngine.mHistorySource.getMakeUpCurrentStatus(mMakeupEngine.mResourceId, makeup.str);
            if(!viewMaps.containsKey(makeup)) continue;
            TextView textView = viewMaps.get(makeup);
            System.out.println(makeup.name());
            boolean enabled = (r >= 0);
            // The ordinal indexes the icon arrays, so the order of the mapped Makeup values must
            // match the arrays' order of eye, eyebrow, blush, mouth, chartlet, frame.
            int i = makeup.ordinal();
            textView.setEnabled(enabled);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    r == 1 ? icons_on[i] : (r == -1 ? icons_disable[i] : icons_off[i]),
                    0, 0);
        }

        // Rebinding the list moves the selection marker to the current select key.
        mAdapter.notifyDataSetChanged();
    }

    private void initUi() {

        imageView = getView().findViewById(R.id.image_view);
        btnEye = getView().findViewById(R.id.eye);
        btnEyeBrow = getView().findViewById(R.id.eyebrow);
        btnBlush = getView().findViewById(R.id.blush);
        btnFrame = getView().findViewById(R.id.frame);
        btnChartlet = getView().findViewById(R.id.charlet);
        btnMouth = getView().findViewById(R.id.mouth);

        getView().findViewById(R.id.ib_image_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apply();
            }
        });
        getView().findViewById(R.id.ib_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discard();
            }
        });

        // Tags carry the face part that mClick reads back to toggle it.
        btnEye.setTag(FACEPART_EYE);
        btnEyeBrow.setTag(FACEPART_EYEBROW);
        btnBlush.setTag(FACEPART_BLUSH);
        btnFrame.setTag(FACEPART_TOTAL_CHARTLET);
        btnChartlet.setTag(FACEPART_FACE_CHARTLET);
        btnMouth.setTag(FACEPART_MOUTH);

        viewMaps.put(FACEPART_EYE, btnEye);
        viewMaps.put(FACEPART_EYEBROW, btnEyeBrow);
        viewMaps.put(FACEPART_BLUSH, btnBlush);
        viewMaps.put(FACEPART_TOTAL_CHARTLET, btnFrame);
        viewMaps.put(FACEPART_FACE_CHARTLET, btnChartlet);
        viewMaps.put(FACEPART_MOUTH, btnMouth);

        viewMakeupEdit = getView().findViewById(R.id.makeup_edit);
        viewMakeupView = getView().findViewById(R.id.makeup_effects);
        btnCompare = getView().findViewById(R.id.btn_compare);
        btnCompare.setOnTouchListener(mCompareTouch);

        btnEffect = getView().findViewById(R.id.btn_effect);
        btnEffect.setImageResource(R.drawable.makeup_point_normal);
        btnEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnEye.setOnClickListener(mClick);
        btnEyeBrow.setOnClickListener(mClick);
        btnBlush.setOnClickListener(mClick);
        btnFrame.setOnClickListener(mClick);
        btnChartlet.setOnClickListener(mClick);
        btnMouth.setOnClickListener(mClick);

        final TextView tvLabel = getView().findViewById(R.id.item_val);
        final DualLineSeekBar sbLine = getView().findViewById(R.id.seek_effect);
        sbLine.reset();
        // Slider runs 0 to 100 and starts at 80 to match effectValue of 0.8.
        sbLine.setSeekLength(0, 100, 0, 1.0f);
        sbLine.setValue(80f);
        tvLabel.setText("80%");
        sbLine.setOnSeekChangeListener(new DualLineSeekBar.OnSeekChangeListener() {

            @Override
            public void onSeekStopped(float leftValue, float rightValue) {
                // The percentage comes from effectValue as set by the last onSeekChanged, so
                // releasing at 65 shows 65% in the message.
                final int v = (int) (effectValue * 100);
                applyLocal();
                if (mContext instanceof EditingActivity) {
                    ((EditingActivity) mContext).showMessage(mContext.getString(R.string.makeup) + " " + v + "%");

                }
            }

            @Override
            public void onSeekChanged(float leftValue, float rightValue) {

                // Dragging only updates the value and label, for example 65 gives 0.65 and "65%";
                // rendering waits for onSeekStopped.
                effectValue = leftValue / 100.0f;

                tvLabel.setText((int) leftValue + "%");
            }
        });

        RecyclerView listView = getView().findViewById(R.id.makeup_listView);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new MakeupAdapter(this);
        listView.setAdapter(mAdapter);
    }


    /**
     * keys holds asset keys and names holds display labels; both lists are matched by index and
     * must stay the same length.
     */
    static class MakeupAdapter extends RecyclerView.Adapter<MakeupAdapter.Holder>{

        /**
         * Fills the seven preset keys and their labels in the same order; keys other than "none"
         * name folders under makeupout.
         */
        MakeupAdapter(MakeupFragment act){
            this.act=act;
            keys.add("none");
            keys.add("105");
            keys.add("109");
            keys.add("110");
            keys.add("111");
            keys.add("113");
            keys.add("115");

            names.add("Normal");
            names.add("Angel");
            names.add("Honey");
            names.add("Petals");
            names.add("Chic");
            names.add("Iris");
            names.add("Mori");
        }
        List<String> keys = new ArrayList<>();
        private List<String> names = new ArrayList<>();
        MakeupFragment act;
        @Override
        public int getItemCount() {
            return keys.size();
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            holder.bind(keys.get(position), names.get(position));
            // Only the row whose key equals select shows the marker, so the notifyDataSetChanged
            // in invalidateEffect moves it after a click.
            if( act.select.equals(keys.get(position)))
                holder.selected.setVisibility(View.VISIBLE);
            else
                holder.selected.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // select is updated before applyLocal so the render uses the clicked preset.
                    act.select(keys.get(position));
                    act.applyLocal();
                }
            });
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.adapter_item_effectmakeup, parent, false));
        }
        public static class Holder extends RecyclerView.ViewHolder {
            private ImageView img;
            private View selected;
            private TextView filtername;
            public Holder(View itemView) {
                super(itemView);
                img = itemView
                        .findViewById(R.id.filter_thumb_image);
                selected = itemView.findViewById(R.id.filter_thumb_selected);
                filtername = itemView.findViewById(R.id.filter_thumb_name);
            }

            public void bind(final String key, final String displayName) {
                filtername.setText(displayName);
                // The none entry, or an empty key, uses a built-in thumbnail; others load
                // thumb.webp from the preset asset folder.
                if(key.equals("none") || key.isEmpty())
                    img.setImageResource(R.drawable.effect_0_thumb);
                else
                    ImageLoader.getInstance().DisplayImage("asset:makeupout/" + key + "/thumb.webp", img);
            }

        }

    }

    /**
     * Stores the preset key and shows the compare and effect buttons only when a preset other than
     * "none" is chosen.
     */
    public void select(String key){
        select = key;
        boolean visible = !select.equals("none");
        btnEffect.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        btnCompare.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected boolean isChanged() {
        // Reports an edit only when a preset is selected, so face part toggles made under "none"
        // do not count.
        return !(select.isEmpty() || select.equals("none"));
    }

    /**
     * The three icon arrays share one order and are indexed by Makeup ordinal in invalidateEffect.
     */
    private static int[] icons_disable = new int[]{
            R.drawable.makeup_btn_eye_disable,
            R.drawable.makeup_btn_eyebrow_disable,
            R.drawable.makeup_btn_blush_disable,
            R.drawable.makeup_btn_mouth_disable,
            R.drawable.makeup_btn_chartlet_disable,
            R.drawable.makeup_btn_frame_disable
    };
    private static int[] icons_on = new int[]{
            R.drawable.makeup_btn_eye_open,
            R.drawable.makeup_btn_eyebrow_open,
            R.drawable.makeup_btn_blush_open,
            R.drawable.makeup_btn_mouth_open,
            R.drawable.makeup_btn_chartlet_open,
            R.drawable.makeup_btn_frame_open
    };
    private static int[] icons_off = new int[]{
            R.drawable.makeup_btn_eye_close,
            R.drawable.makeup_btn_eyebrow_close,
            R.drawable.makeup_btn_blush_close,
            R.drawable.makeup_btn_mouth_close,
            R.drawable.makeup_btn_chartlet_close,
            R.drawable.makeup_btn_frame_close
    };


    /**
     * Flips the tapped part's history status, 1 to 0 and any other value to 1, then rerenders;
     * parts with status -1 are disabled by invalidateEffect and so get no clicks.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.getTag() == null)
                return;

            Makeup reg = (Makeup) view.getTag();

            int ret = mMakeupEngine.mHistorySource.getMakeUpCurrentStatus(mMakeupEngine.mResourceId, reg.str);
            mMakeupEngine.mHistorySource.setMakeUpMapStatus(mMakeupEngine.mResourceId, reg.str, ret==1 ? 0 : 1);
            applyLocal();
        }
    };

    /**
     * Runs on first view and each time the fragment is shown: a new engine, the display bitmap as
     * source, the none preset, and engine setup on a worker thread whose posted callback closes
     * the progress dialog.
     */
    private void init() {
        mMakeupEngine = new MakeUpEngine(getActivity().getApplicationContext());
        showProgress();
        // The view drops its current bitmap before the old source is recycled so it never draws a
        // recycled bitmap.
        imageView.setImageResource(0);
        if(sourceBitmap!=null && !sourceBitmap.isRecycled())
            sourceBitmap.recycle();
        sourceBitmap = mBeautifyDisplay.getImageBitmap();
        imageView.setImageBitmap(sourceBitmap);
        select("none");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The engine gets a mutable ARGB_8888 copy so sourceBitmap stays unchanged for
                // later resets to none.
                if(sourceBitmap!=null)
                    initEngine(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
            }
        }).start();
    }

    public void showProgress() {
        GlobalDialogProgress.show(getActivity());
    }

    public void dismissProgress() {
        GlobalDialogProgress.dismiss();
    }

    @Override
    protected void apply() {
        // Pushes the working bitmap, which may be a face crop, to the shared display before
        // closing.
        mBeautifyDisplay.setImageBitmap(bitmap);
        if (mOnHideListener != null) {
            mOnHideListener.onHide();
        }
    }

    @Override
    protected void discard() {
        // Closes without touching the display, so the result in bitmap is not kept.
        if (mOnHideListener != null) {
            mOnHideListener.onHide();
        }
    }

    @Override
    public void onHide() {
        // Back handling: an open edit panel is collapsed to the preset list first, as the effect
        // button does, and only otherwise is the fragment hidden; nothing happens before the views
        // exist.
        if (viewMakeupEdit != null) {
            if (viewMakeupEdit.getVisibility() == View.VISIBLE) {
                viewMakeupEdit.setVisibility(View.INVISIBLE);
                viewMakeupView.setVisibility(View.VISIBLE);
                btnEffect.setImageResource(R.drawable.makeup_point_normal);
            } else
                super.onHide();
        }
    }

    private View.OnTouchListener mCompareTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {


            // Touches are ignored while applyLocal renders, but are still consumed.
            if (!loading) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Press and drag redraw the original into the shared bitmap.
                        btnCompare.setImageResource(R.drawable.but_original_pressed);
                        // The original is drawn into the same bitmap while the button is pressed,
                        // and the effect is restored on release or cancel.
                        mMakeupEngine.getOriBmp(bitmap);

                        if (bitmap != null && !bitmap.isRecycled())
                            imageView.setImageBitmap(bitmap);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btnCompare.setImageResource(R.drawable.but_original_normal);

                        // Release or cancel redraws the effect result into the same bitmap.
                        mMakeupEngine.getDstBmp(bitmap);
                        if (bitmap != null && !bitmap.isRecycled())
                            imageView.setImageBitmap(bitmap);
                        break;
                }

            }

            // Returning true for every event keeps the button receiving MOVE and UP after DOWN.
            return true;
        }
    };
}
