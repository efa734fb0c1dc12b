/*
 * Shows the device's media-store albums as a RecyclerView list. The constructor fetches the album
 * list once from MediaStoreHelper, and each bind fills a row with the album's name, count, folder
 * and a thumbnail loaded through ImageLoader. Tapping a row passes the album id and position to
 * the listener set with setOnItemClickListener. Until a listener is set, taps are ignored.
 */
package com.lanvaria.sweetselfie;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvaria.sweetselfie.imageloader.ImageLoader;
import com.lanvaria.sweetselfie.util.MediaStoreHelper;
import com.lanvaria.sweetselfie.util.OnItemSelectedListener;
import com.makeupstudio.umakeup.R;

import java.io.File;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {

    /**
     * Fetched once in the constructor and never reloaded, so the rows show the media store as it
     * was when the adapter was built.
     */
    private final List<MediaStoreHelper.AlbumItem> albums;
    private final LayoutInflater mInflater;
    private OnItemSelectedListener<Long> mListener;
    private final Context mContext;


    public void setOnItemClickListener(OnItemSelectedListener<Long> listener) {
        mListener = listener;
    }

    public AlbumAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        albums = MediaStoreHelper.getInstance().getAlbum(mContext);
    }

    /**
     * Returns -1 when the media store gave no albums, so callers must check for -1 before using
     * the id.
     */
    public long getFirstAlbumId() {
        return (albums.size() > 0 ? albums.get(0).id : -1);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, final int position) {

        holder.albumCount.setText("(" + albums.get(position).count + ")");
        holder.albumName.setText(albums.get(position).name);
        // The item's path is treated as a file: the loader shows that file as the thumbnail, and
        // its parent folder is shown as the path, e.g. /sdcard/DCIM/Camera/a.jpg shows
        // /sdcard/DCIM/Camera.
        File albumFolder = new File(albums.get(position).path);
        holder.albumPath.setText(albumFolder.getParentFile().getAbsolutePath());

        ImageLoader.getInstance().DisplayImage(albumFolder.getAbsolutePath(), holder.albumThumb);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(albums.get(position).id, position);
                }
            }
        });
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AlbumHolder holder = null;
        View view = null;
        // Any view type other than -1 gets the full album row; -1 gets a bare divider whose holder
        // fields stay null.
        if (viewType != -1) {
            view = mInflater.inflate(R.layout.adapter_item_album, parent, false);
            holder = new AlbumHolder(view);
            holder.albumName = view.findViewById(R.id.tv_album_name);
            holder.albumCount = view.findViewById(R.id.tv_album_count);
            holder.albumPath = view.findViewById(R.id.tv_album_path);
            holder.albumThumb = view.findViewById(R.id.im_album_thumb);

            // Forces the thumbnail to a square of SelfieCameraApp.photo_size pixels a side,
            // replacing the size given in the layout file.
            holder.albumThumb.setLayoutParams(new RelativeLayout.LayoutParams(SelfieCameraApp.photo_size, SelfieCameraApp.photo_size));
        } else {
            view = mInflater.inflate(R.layout.adapter_item_divider, parent, false);
            holder = new AlbumHolder(view);
        }
        return holder;
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {

        ImageView albumThumb;
        TextView albumName;
        TextView albumCount;
        TextView albumPath;

        public AlbumHolder(View itemView) {
            super(itemView);
        }
    }
}
