/*
 * Drives an overlay-texture panel in which a horizontal list of overlay choices and an alpha seek
 * bar both feed a screen-blend filter into the shared ImageDisplay. init binds the views, builds
 * the choice list and installs both listeners. Picking an item stores its type in mFilterType and
 * applies that filter. Releasing the seek bar rebuilds the filter for the stored type with the new
 * alpha, each filter being made fresh from an asset image redrawn at that alpha.
 */
package com.lanvaria.sweetselfie.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvaria.sweetselfie.EditingActivity;
import com.lanvaria.sweetselfie.TextureAdapter;
import com.lanvaria.sweetselfie.views.DualLineSeekBar;
import com.makeupstudio.display.ImageDisplay;
import com.makeupstudio.effects.gpuimage.GPUImageFilter;
import com.makeupstudio.effects.gpuimage.GPUImageScreenBlendFilter;
import com.makeupstudio.effects.gpuimage.GPUImageTwoInputFilter;
import com.makeupstudio.umakeup.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextureViewUtils
{
    private List<EffectModel> mOverlayFiltersList;

    /**
     * Overlay opacity on the range 0 to 255, used as a Paint alpha; it starts fully opaque, which
     * is why init shows 100%.
     */
    private int alpha = 255;

    private TextureAdapter mAdapter;

    private View frame;
    
    private TextView tvLabel;
    
    private DualLineSeekBar mSeekBar;
    
    /**
     * Type of the overlay that is applied; 0 means a pass-through filter with no overlay.
     */
    private int mFilterType = 0;
    
    private Context mContext;
    
    private ImageDisplay mBeautifyDisplay;
    
    public TextureViewUtils(Context context,ImageDisplay beautifyDisplay){
        this.mContext = context;
        this.mBeautifyDisplay = beautifyDisplay;
    }

    public void init(View view){
        frame = view.findViewById(R.id.overlay_frame);
        
        tvLabel = view.findViewById(R.id.item_val);
        mSeekBar = view.findViewById(R.id.sb_overlay_alpha);
        
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView recyclerView = view.findViewById(R.id.filter_listView);
        recyclerView.setLayoutManager(layoutManager);
        
        mAdapter = new TextureAdapter(mContext);
        recyclerView.setAdapter(mAdapter);
        initFilterInfos();
        mAdapter.setFilterInfos(mOverlayFiltersList);
        mAdapter.setOverlayChangeListener(onFilterChangeListener);
        
        mSeekBar.reset();
        mSeekBar.setSeekLength(0, 255, 0, 1);
        mSeekBar.setValue(alpha);
        tvLabel.setText("100%");
        
        mSeekBar.setOnSeekChangeListener(new DualLineSeekBar.OnSeekChangeListener() {
            @Override
            public void onSeekStopped(float minTick, float maxTick) {
                // The filter is rebuilt only when the drag ends, because each build decodes an
                // asset; during the drag only the label changes.
                mBeautifyDisplay.setFilter(getFilter(mFilterType));
                
                // The percentage is truncated: an alpha of 128 gives 128/255*100 = 50.2, shown as
                // 50%.
                int value = (int) (alpha / 255f * 100);
                if(mContext instanceof EditingActivity)
                    ((EditingActivity) mContext).showMessage(mContext.getString(R.string.alpha) + " " + value + "%");

                
            }
            
            @Override
            public void onSeekChanged(float minTick, float maxTick) {
                // The lower thumb value becomes the alpha, which affects the next filter built,
                // not the one already shown.
                alpha = (int) (minTick);
                int value = (int) (alpha / 255f * 100);
                tvLabel.setText(value + "%");
            }
        });
        
    }
    
    /**
     * Builds the filter of the selected type, as the seek bar does.
     */
    public GPUImageFilter getFilter(){
        return getFilter(mFilterType);
    }
    
    private GPUImageFilter getFilter(int type)
    {
        GPUImageFilter filter = null;

        if(type == 0){
            filter = new GPUImageFilter();
        }else{
            String fileName;
            
            // Only type 2 is read as a PNG; any other type N loads overlay/overlay_N.webp, so type
            // 5 gives overlay/overlay_5.webp.
            if(type==2){
                fileName = "overlay/overlay_%d.png";
            }else{
                fileName = "overlay/overlay_%d.webp";
            }
            
            filter = createBokehFilter(mContext, String.format(Locale.US, fileName, type), alpha);
        }
        return filter;
    }
    
    /**
     * Draws the asset onto a blank bitmap of the same size and config through a Paint with alpha
     * val, so a val of 128 leaves the overlay about half transparent, then wraps the copy in a
     * screen-blend filter. Returns null if the asset can't be opened or decoded.
     */
    public GPUImageFilter createBokehFilter(Context mContext, String filePath, int val)
    {
        Bitmap bitmap;
        GPUImageTwoInputFilter filter;

        try
        {
            InputStream in = mContext.getAssets().open(filePath);
            Bitmap src = BitmapFactory.decodeStream(in);
            in.close();
            bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());

            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setAlpha(val);
            canvas.drawBitmap(src, new Matrix(), paint);

            filter = new GPUImageScreenBlendFilter();
            filter.setBitmap(bitmap);

            // Only the alpha-applied copy is kept by the filter, so the decoded source can be
            // freed.
            src.recycle();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return filter;
    }
    
    private TextureAdapter.OnTextureChangeListener onFilterChangeListener = new TextureAdapter.OnTextureChangeListener()
    {

        @Override
        public void onFilterChanged(int type, int position)
        {
            // Selection is matched by the list entry's own type, while the filter is built from
            // the type the adapter passed in.
            int filterType = mOverlayFiltersList.get(position).getFilterType();

            mBeautifyDisplay.setFilter(getFilter(type));
            mFilterType = type;
            
            // The alpha frame is hidden for the first entry, the default pass-through item, and
            // shown for any other entry.
            if(position != 0)
                frame.setVisibility(View.VISIBLE);
            else
                frame.setVisibility(View.INVISIBLE);
            
            // Each entry whose type matches is marked selected and any other selected entry is
            // cleared, and each row that is touched is refreshed.
            for(int i = 0; i < mOverlayFiltersList.size(); i++)
            {
                if(mOverlayFiltersList.get(i).getFilterType() == filterType)
                {
                    mOverlayFiltersList.get(i).setSelected(true);
                    mAdapter.notifyItemChanged(i);
                }
                else if(mOverlayFiltersList.get(i).isSelected())
                {
                    mOverlayFiltersList.get(i).setSelected(false);
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
    };
    
    /**
     * Builds 29 entries: position 0 has type 0 and starts selected, position 1 has type -1, and
     * positions 2 to 28 hold types 1 to 27, so position p from 2 up has type p - 1.
     */
    private void initFilterInfos()
    {
        mOverlayFiltersList = new ArrayList<EffectModel>();
        int effectIndex = 0;
        EffectModel defaultModel = new EffectModel();
        defaultModel.setFilterType(effectIndex);
        defaultModel.setSelected(true);
        mOverlayFiltersList.add(defaultModel);
        
        EffectModel none = new EffectModel();
        none.setFilterType(-1);
        mOverlayFiltersList.add(none);
        
        for(int i = 1; i <= 27; i++)
        {
            EffectModel model = new EffectModel();
            model.setFilterType(i);
            mOverlayFiltersList.add(model);
        }
    }
    
    /**
     * Type last picked in the list; it stays 0 until a choice is made.
     */
    public int getFilterType(){
        return this.mFilterType;
    }
}
