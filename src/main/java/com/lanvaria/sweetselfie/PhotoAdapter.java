/*
 * A RecyclerView adapter for the photos of one MediaStore album, keeping one selected position
 * that is marked with an overlay. A tap moves the selection, tells the listener the photo's path
 * and position, and redraws all items. load swaps in another album, resets the selection to the
 * first photo and reports it straight away. getSelectedPhotoPath gives the current choice, or null
 * when the album is empty.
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
import com.lanvaria.sweetselfie.util.MediaStoreHelper;
import com.lanvaria.sweetselfie.util.OnItemSelectedListener;
import com.makeupstudio.umakeup.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

    private final Context mContext;
    private final List<MediaStoreHelper.PhotoItem> mPhotos;
    private OnItemSelectedListener<String> mListener;
    private final LayoutInflater mInflater;
    /**
     * Position of the selected photo; it starts at 0, so the first photo is selected before any
     * tap.
     */
    private int index = 0;

    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView photoThumb, overlay;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }

    public PhotoAdapter(Context context, long albumId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);

        // An album id of -1 starts with an empty list that load can fill later.
        if (albumId == -1)
            this.mPhotos = new ArrayList<>();
        else
            this.mPhotos = MediaStoreHelper.getInstance().getPhotos(context, albumId);
    }

    public void setOnItemClickListener(OnItemSelectedListener<String> listener) {
        this.mListener = listener;
    }


    public void load(long albumId) {
        mPhotos.clear();
        mPhotos.addAll(MediaStoreHelper.getInstance().getPhotos(mContext, albumId));
        // Resetting to 0 keeps the selection inside the new list, which may be shorter.
        index = 0;
        this.notifyDataSetChanged();

        // Reports the first photo as if it had been tapped, so the listener always knows the new
        // album's default choice; an empty album reports nothing.
        if (mListener != null && mPhotos.size() > 0)
            mListener.onItemClick(mPhotos.get(0).path, 0);
    }

    @Override
    public int getItemCount() {
        return this.mPhotos.size();
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, final int position) {
        ImageLoader.getInstance().DisplayImage(mPhotos.get(position).path, holder.photoThumb);
        // Only the item at index shows its overlay, and the rest stay invisible.
        holder.overlay.setVisibility(index == position ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, taps change neither the selection nor the overlay.
                if (mListener != null) {
                    index = position;
                    mListener.onItemClick(mPhotos.get(position).path, position);
                    // Redraws every item, since both the old and the new selected overlays must
                    // change.
                    notifyDataSetChanged();
                }
            }
        });
    }

    public String getSelectedPhotoPath() {
        // An index past the end, as with an empty list, returns null instead of throwing.
        return mPhotos.size() > index ? mPhotos.get(index).path : null;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoHolder photoHolder;

        // viewType -1 inflates the divider layout, whose holder leaves photoThumb and overlay
        // null; other types get a square thumbnail with sides of SelfieCameraApp.photo_size.
        if (viewType != -1) {
            View itemView = mInflater.inflate(R.layout.adapter_item_photo, parent, false);
            photoHolder = new PhotoHolder(itemView);
            photoHolder.photoThumb = itemView.findViewById(R.id.im_photo_thumb);
            photoHolder.photoThumb.setLayoutParams(new FrameLayout.LayoutParams(SelfieCameraApp.photo_size, SelfieCameraApp.photo_size));
            photoHolder.overlay = itemView.findViewById(R.id.im_photo_overlay);

        } else {
            View itemView = mInflater.inflate(R.layout.adapter_item_divider, parent, false);
            photoHolder = new PhotoHolder(itemView);
        }

        return photoHolder;
    }
}
