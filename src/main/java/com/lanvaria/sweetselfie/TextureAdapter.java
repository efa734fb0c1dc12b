/*
 * RecyclerView adapter that shows a list of EffectModel entries as thumbnails and lets the user
 * pick one. Each entry's filter type is also its view type: -1 gives a divider row, and any other
 * value gives a thumbnail whose asset path comes from getFilterName and is loaded through
 * ImageLoader. A click on an unselected thumbnail moves the selection flag from the lastSelected
 * entry to the clicked one, rebinds both rows and reports the new type and position to the
 * listener. setFilterInfos must run before the RecyclerView asks for the item count, because
 * getItemCount reads the list directly.
 */
package com.lanvaria.sweetselfie;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvaria.sweetselfie.imageloader.ImageLoader;
import com.lanvaria.sweetselfie.util.EffectModel;
import com.makeupstudio.umakeup.R;

import java.util.List;
import java.util.Locale;

public class TextureAdapter extends RecyclerView.Adapter<TextureAdapter.FilterHolder> {

    private LayoutInflater mInflater;

    private List<EffectModel> filterInfos;

    /**
     * Index of the entry that currently has the selected flag; the click handler clears this
     * entry's flag, so it must stay a valid index that agrees with the flags in filterInfos.
     */
    private int lastSelected = 0;

    public interface OnTextureChangeListener {
        void onFilterChanged(int filterType, int position);
    }

    private OnTextureChangeListener mTextureChangeListener;

    public TextureAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setOverlayChangeListener(OnTextureChangeListener listener) {
        mTextureChangeListener = listener;
    }

    @Override
    public int getItemCount() {
        return filterInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the filter type makes onCreateViewHolder receive -1 for dividers, and it gives
        // each filter type its own recycling pool.
        return filterInfos.get(position).getFilterType();
    }

    @Override
    public void onBindViewHolder(final FilterHolder holder, final int position) {
        final int type = filterInfos.get(position).getFilterType();
        // -1 marks a divider item
        if (type != -1) {
            String filePath = getFilterName(filterInfos.get(position).getFilterType());
            ImageLoader.getInstance().DisplayImage(
                    filePath,
                    holder.thumbImage);

            if (filterInfos.get(position).isSelected()) {
                holder.filterSelected.setVisibility(View.VISIBLE);
            } else {
                holder.filterSelected.setVisibility(View.INVISIBLE);
            }

            // The listener captures the position at bind time; notifyItemChanged rebinds the row,
            // so the captured value is refreshed after each selection change.
            holder.filterRoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a listener, clicks change nothing, not even the highlighted item.
                    if (mTextureChangeListener != null) {

                        if (filterInfos.get(position).getFilterType() != -1) {
                            // Clicking the item that is already selected is ignored, so the
                            // listener fires only on a real change.
                            if (position != lastSelected
                                    && !filterInfos.get(position).isSelected()) {
                                filterInfos.get(lastSelected).setSelected(false);
                                filterInfos.get(position).setSelected(true);

                                // Both rows are rebound so that the old highlight hides and the
                                // new one shows.
                                notifyItemChanged(lastSelected);
                                notifyItemChanged(position);

                                lastSelected = position;
                                mTextureChangeListener.onFilterChanged(filterInfos.get(position).getFilterType(),
                                        position);
                            }

                        }
                    }
                }

            });
        }
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FilterHolder holder;
        View itemView;
        // Divider holders leave thumbImage, filterRoot and filterSelected null; this works because
        // onBindViewHolder skips every type -1 entry.
        if (viewType != -1) {
            itemView = mInflater.inflate(
                    R.layout.adapter_item_texture, parent, false);
            holder = new FilterHolder(itemView);
            holder.thumbImage = itemView
                    .findViewById(R.id.texture_thumb_image);
            holder.filterRoot = itemView
                    .findViewById(R.id.texture_root);
            holder.filterSelected = itemView
                    .findViewById(R.id.texture_thumb_selected);
        } else {
            itemView = mInflater.inflate(R.layout.adapter_item_divider, parent, false);
            holder = new FilterHolder(itemView);
        }
        return holder;
    }

    /**
     * The caller must also keep the isSelected flags consistent with this index, or a later click
     * clears the wrong entry.
     */
    public void setLastSelected(int mCurEffectIndex) {
        lastSelected = mCurEffectIndex;
    }

    public int getLastSelected() {
        return lastSelected;
    }

    public void setFilterInfos(List<EffectModel> filterInfos) {
        this.filterInfos = filterInfos;
        notifyDataSetChanged();
    }

    /**
     * Type 0 maps to the original thumbnail, type 2 maps to "asset:overlay/overlay_2.png", and for
     * example type 5 maps to "asset:overlay/overlay_5.webp"; Locale.US keeps the digits ASCII on
     * every device locale.
     */
    private String getFilterName(int type) {
        if (type == 0)
            return "asset:filter/filter_thumb_original.webp";
        else if (type == 2) {
            return String.format(Locale.US, "asset:overlay/overlay_%d.png", type);
        } else {
            return String.format(Locale.US, "asset:overlay/overlay_%d.webp", type);
        }
    }

    /**
     * The view fields are assigned in onCreateViewHolder, not in the constructor.
     */
    class FilterHolder extends RecyclerView.ViewHolder {

        ImageView thumbImage;
        FrameLayout filterRoot;
        View filterSelected;

        public FilterHolder(View itemView) {
            super(itemView);
        }
    }
}
