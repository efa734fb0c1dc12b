/*
 * Binds a list of EffectModel entries to a RecyclerView and uses each entry's filter type as its
 * view type. Type -1 inflates a divider row with no bound views. The selection lives both in the
 * models' selected flags and in lastSelected. setSelectAtPosition clears the old flag, sets the
 * new one, refreshes both rows and reports the filter type and position to the listener.
 * setFilterInfos must be called before the list is laid out, since getItemCount reads the list
 * directly.
 */
package com.lanvaria.sweetselfie;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaria.sweetselfie.imageloader.ImageLoader;
import com.lanvaria.sweetselfie.util.EffectModel;
import com.lanvaria.sweetselfie.util.EffectsFactory;
import com.makeupstudio.umakeup.R;

import java.util.List;

/**
 * Adapter for the filter strip: each filter shows its thumbnail and its name on its colour;
 * items whose filter type is -1 are dividers.
 */
public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.FilterHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<EffectModel> filterInfos;
    /**
     * Position holding the selection mark; it starts at 0, so the first entry counts as selected
     * until another is picked.
     */
    private int lastSelected = 0;
    private onFilterChangeListener mFilterChangeListener;

    public interface onFilterChangeListener {
        void onFilterChanged(int filterType, int position);
    }

    public EffectsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnFilterChangeListener(onFilterChangeListener listener) {
        mFilterChangeListener = listener;
    }

    /**
     * Replaces the list wholesale and redraws every row; lastSelected is not reset, so it must
     * still be a valid index in the new list.
     */
    public void setFilterInfos(List<EffectModel> filterInfos) {
        this.filterInfos = filterInfos;
        notifyDataSetChanged();
    }

    public int getLastSelected() {
        return lastSelected;
    }

    @Override
    public int getItemCount() {
        return filterInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Dividers get view type -1, which onCreateViewHolder maps to the divider layout; every
        // other type shares the item layout.
        return filterInfos.get(position).getFilterType();
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, final int position) {
        int type = filterInfos.get(position).getFilterType();
        // Divider holders have null views, so binding stops here.
        if (type == -1) {
            return;
        }
        int name = EffectsFactory.FilterType2Name(type);
        // The thumbnail is named after the name's resource, e.g. filter_n1977 gives n1977.
        ImageLoader.getInstance().DisplayImage(EffectsFactory.getFilterThumbAssetPath(
                mContext.getResources().getResourceEntryName(name).substring("filter_".length())), holder.thumbImage);
        holder.filterName.setText(name);
        // The label's background comes from the colour resource of the filter type.
        holder.filterName.setBackgroundColor(ContextCompat.getColor(mContext, EffectsFactory.FilterType2Color(type)));
        holder.selected.setVisibility(filterInfos.get(position).isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so the listener fires
                // only on a real change.
                if (position != lastSelected && !filterInfos.get(position).isSelected()) {
                    setSelectAtPosition(position);
                }
            }
        });
    }

    /**
     * Moves the selection mark to position and reports its filter.
     */
    public void setSelectAtPosition(int position) {
        // The old flag is cleared before the new one is set, so selecting the current position
        // leaves it selected.
        filterInfos.get(lastSelected).setSelected(false);
        filterInfos.get(position).setSelected(true);
        notifyItemChanged(lastSelected);
        notifyItemChanged(position);
        lastSelected = position;
        if (mFilterChangeListener != null) {
            mFilterChangeListener.onFilterChanged(filterInfos.get(position).getFilterType(), position);
        }
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the item layout gets its views looked up; divider holders keep them null.
        if (viewType == -1) {
            return new FilterHolder(mInflater.inflate(R.layout.adapter_item_divider, parent, false));
        }
        FilterHolder holder = new FilterHolder(mInflater.inflate(R.layout.adapter_item_effectmakeup, parent, false));
        holder.thumbImage = holder.itemView.findViewById(R.id.filter_thumb_image);
        holder.selected = holder.itemView.findViewById(R.id.filter_thumb_selected);
        holder.filterName = holder.itemView.findViewById(R.id.filter_thumb_name);
        return holder;
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        View selected;
        TextView filterName;

        FilterHolder(View itemView) {
            super(itemView);
        }
    }
}
