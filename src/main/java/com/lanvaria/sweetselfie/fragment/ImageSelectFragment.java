/*
 * Shows a grid of photos for a given id and previews the chosen one in a large ImageView, and the
 * edit button opens EditingActivity on it. Picking a grid item calls showImage. That method
 * decodes a downsampled bitmap on a background thread, posts it back to the main thread through
 * mHandler, and shows a progress dialog while it works. The id is read from the "_id" argument on
 * first view creation, unless reload has already set it. The sliding panel holding the grid
 * collapses after a pick and changes its handle icon with its state.
 */
package com.lanvaria.sweetselfie.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.util.Logger;
import com.isseiaoki.simplecropview.util.Utils;
import com.lanvaria.sweetselfie.CaptureActivity;
import com.lanvaria.sweetselfie.EditingActivity;
import com.lanvaria.sweetselfie.GlobalDialogProgress;
import com.lanvaria.sweetselfie.PhotoAdapter;
import com.lanvaria.sweetselfie.util.Common;
import com.lanvaria.sweetselfie.util.OnItemSelectedListener;
import com.makeupstudio.umakeup.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageSelectFragment extends Fragment {

    private ImageView imagePhoto;
    private RecyclerView mRecyclerView;
    private PhotoAdapter mAdapter;
    private SlidingUpPanelLayout layout;
    /**
     * Bound to the main looper, so runnables posted from the executor thread run on the UI thread,
     * where views may be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A value of -1 means no id has been set yet, so onCreateView falls back to the fragment
     * arguments.
     */
    private long id = -1;


    /**
     * Stores the id under "_id", the key onCreateView reads when no id has been set through
     * reload.
     */
    public static ImageSelectFragment getInstance(long id) {
        ImageSelectFragment fragment = new ImageSelectFragment();
        Bundle args = new Bundle();
        args.putLong("_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A single worker thread runs decode tasks one at a time, in the order showImage submits them.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        mRecyclerView = view.findViewById(R.id.photo_listView);
        imagePhoto = view.findViewById(R.id.im_photo);
        layout = view.findViewById(R.id.sl_photo_panel);

        // An id set by reload before the view exists takes precedence over the one in the
        // arguments.
        if (id == -1) {
            id = getArguments().getLong("_id");
        }

        // Tablets get five columns; other devices get four.
        int spanCount = Common.isTablet(getActivity()) ? 5 : 4;
        // grid layout manager, vertical orientation
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);


        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PhotoAdapter(getActivity(), id);
        mAdapter.setOnItemClickListener(new OnItemSelectedListener<String>() {

            @Override
            public void onItemClick(String path, int position) {
                // A null path skips the preview, but the panel still collapses below.
                if (path != null) {
                    showProgress();
                    showImage(path);
                }
                if (layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }

            }
        });

        final ImageView handle_image = view.findViewById(R.id.handle_image);
        layout.setPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelExpanded(View panel) {
                handle_image.setImageResource(R.drawable.ic_arrow);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                handle_image.setImageResource(R.drawable.ic_arrow_scroll);
            }


        });

        imagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview fires the edit button's own click handler, so both views
                // share one action.
                getView().findViewById(R.id.im_photo_edit).performClick();
            }
        });

        view.findViewById(R.id.im_photo_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mStringSelectPhoto = mAdapter.getSelectedPhotoPath();
                if (mStringSelectPhoto != null) {
                    // Finishes the capture screen, if its static instance is set, before the
                    // editor starts. This only happens when the adapter has a selected path.
                    if (CaptureActivity.instance != null) {
                        CaptureActivity.instance.finish();
                    }
                    startActivity(new Intent(getActivity(), EditingActivity.class).setData(Uri.fromFile(new File(mStringSelectPhoto))));
                }
            }
        });


        mRecyclerView.setAdapter(mAdapter);
        return view;
    }


    public void showProgress() {
        // On the main thread the dialog is shown at once; from any other thread the call is posted
        // to mHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            GlobalDialogProgress.show(getActivity());
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    GlobalDialogProgress.show(getActivity());
                }
            });
        }
    }

    public void dismissProgress() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            GlobalDialogProgress.dismiss();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    GlobalDialogProgress.dismiss();
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so mAdapter exists here. If the adapter already has a
        // selection, its preview is shown again.
        String mStringSelectPhoto = mAdapter.getSelectedPhotoPath();
        if (mStringSelectPhoto != null) {
            showImage(mStringSelectPhoto);
        }
    }

    private void showImage(String mStringSelectPhoto) {
        showProgress();
        final Uri mSourceUri = Uri.fromFile(new File(mStringSelectPhoto));
        // Taken now, since the fragment may have left its activity by the time the task runs.
        final Context context = getActivity().getApplicationContext();

        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The decode target is the larger window dimension, for example 1920 for a
                // 1080x1920 window. It falls back to Utils.getMaxSize() when that dimension comes
                // out as 0.
                int resId = Utils.getMaxSize();
                int width = Math.max(Common.getWindowWidth(context), Common.getWindowHeight(context));
                if (width != 0) {
                    resId = width;
                }
                try {
                    final Bitmap sampledBitmap = Utils.decodeSampledBitmapFromUri(context, mSourceUri, resId);
                    // The bitmap is decoded on the worker thread, but it is handed to the
                    // ImageView on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imagePhoto.setClickable(true);
                            imagePhoto.setImageBitmap(sampledBitmap);
                            dismissProgress();
                        }
                    });
                } catch (OutOfMemoryError e) {
                    Logger.e("OOM Error: " + e.getMessage(), e);
                    dismissProgress();

                } catch (Exception e) {
                    Logger.e("An unexpected error has occurred: " + e.getMessage(), e);
                    dismissProgress();
                }

            }
        });
    }

    /**
     * Before the view is created, mAdapter is null, so only the id is stored; onCreateView then
     * builds the adapter with it.
     */
    public void reload(long id) {
        this.id = id;
        if (mAdapter != null) {
            mAdapter.load(this.id);
        }
    }


}
