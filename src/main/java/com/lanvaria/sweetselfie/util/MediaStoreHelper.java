/*
 * Lists the device's external images from MediaStore as albums (buckets) with their image counts,
 * lists the images in one bucket, and loads a thumbnail of the newest image into an ImageView.
 * getAlbum returns one AlbumItem per named, non-empty bucket and calls photoCountByAlbum once for
 * each. The AlbumItem id is the bucket id that getPhotos takes to fetch that bucket's images,
 * newest first. The list methods run on the caller's thread through the instance from getInstance,
 * while setImageLastTakenPhoto does its work on its own thread.
 */
package com.lanvaria.sweetselfie.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreHelper
{

    /**
     * One image from getPhotos: id is the MediaStore _ID, path the DATA file path and date the
     * DATE_TAKEN value. As a non-static inner class it can only be created with an enclosing
     * MediaStoreHelper instance.
     */
    public class PhotoItem
    {
        public long   id;

        public String path;

        public boolean isSelected;
        
        public String date;
    }

    /**
     * One album from getAlbum: id is the bucket id that getPhotos accepts, count comes from
     * photoCountByAlbum, and path and date come from whichever row of the bucket the grouped query
     * returned.
     */
    public class AlbumItem
    {
        public long   id;

        public int    count;

        public String name;

        public String path;
        
        public String date;    
    }

    /**
     * Picks the newest readable image, preferring a path containing DCIM, on a worker thread. It
     * tags the view with that image's bucket id, decodes a downsampled bitmap and posts it to the
     * UI thread; if no readable image exists, the view is left unchanged.
     */
    public static void setImageLastTakenPhoto(final Activity activity, final ImageView view)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.BUCKET_ID, };
                
                File file = null;
                // Sorting by DATE_TAKEN descending makes both passes walk from newest to oldest;
                // columns are read by position, so 1 is DATA and 2 is BUCKET_ID.
                Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                
                if(cursor.getColumnCount() > 0)
                {
                    while(cursor.moveToNext())
                    {
                        String imagePath = cursor.getString(1);
                        // The first pass only considers images under DCIM; any other path waits
                        // for the fallback pass.
                        if(!imagePath.contains("DCIM")) continue;
                        
                        file = new File(imagePath);

                        if(file.canRead() && file.exists())
                        {
                            // The tag is the bucket id from projection column 2, not the image
                            // _ID.
                            view.setTag(Long.valueOf(cursor.getLong(2)));
                            break;
                        }
                        // The reset keeps a rejected row from leaving a file behind, and the null
                        // is what triggers the fallback pass.
                        file = null;
                    }
                    
                    // This holds when no DCIM row in the first pass was readable.
                    if(file == null)
                    {
                        // Before the first row, so moveToNext starts this second pass at the newest
                        // image.
                        cursor.moveToPosition(-1);
                        while(cursor.moveToNext())
                        {
                            String imagePath = cursor.getString(1);
                            file = new File(imagePath);

                            if(file.canRead() && file.exists())
                            {
                                view.setTag(Long.valueOf(cursor.getLong(2)));
                                break;
                            }
                            file = null;
                        }
                    }
                }
                else
                {
                    file = null;
                }

                cursor.close();

                if(file != null)
                {
                    final Bitmap bitmap = Utils.decodeSampledBitmapFromUri(activity, Uri.fromFile(file), 256);

                    // ImageView changes must run on the UI thread, so only the finished bitmap is
                    // handed over.
                    activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    private static MediaStoreHelper _instance = new MediaStoreHelper();
    
    /**
     * Any exception is printed and the list built so far is returned, so an empty list means
     * either an empty bucket or a failed query.
     */
    public List<PhotoItem> getPhotos(Context context, long bucketId)
    {
        List<PhotoItem> photoitems = new ArrayList<MediaStoreHelper.PhotoItem>();
        try
        {
            String[] projection = {
                    MediaStore.Images.Media._ID, 
                    MediaStore.Images.Media.DATA, 
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.MIME_TYPE, 
            };

            String selection = MediaStore.Images.Media.BUCKET_ID + " = " + bucketId;
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

            // 写入数据
            if(cursor.moveToFirst())
            {
                // Indices are looked up only after moveToFirst succeeds, so an empty bucket reads
                // nothing and returns an empty list.
                int dCol = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int dataCol = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int _idCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                do
                {
                    PhotoItem item = new PhotoItem();
                    // DATE_TAKEN is read as text, so the date is the stored millisecond count
                    // written as a string.
                    item.date =  cursor.getString(dCol);
                    item.path = cursor.getString(dataCol);
                    item.id  = cursor.getLong(_idCol);

                    photoitems.add(item);
                }
                while(cursor.moveToNext());
            }

            cursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return photoitems;
    }

    // 查询手机所有相册
    public List<AlbumItem> getAlbum(Context context)
    {
        List<AlbumItem> albums = new ArrayList<MediaStoreHelper.AlbumItem>();

        String[] projection = { MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA
                };

        // The selection below closes the provider's bracketed WHERE clause and appends a GROUP BY
        // on the first projected column, the bucket id, so one row comes back per bucket, ordered
        // by display name.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // 获取cursor
        Cursor cursor = context.getContentResolver().query(uri, projection, "1) GROUP BY 1,(2",
                null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME+" ");
        if(cursor.moveToFirst())
        {
            int bucketDisplayNameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);

            do
            {
                String bucketDisplayName = cursor.getString(bucketDisplayNameIndex);
                String date = cursor.getString(dateIndex);
                String path = cursor.getString(dataIndex);
                long bucketId = cursor.getLong(bucketIdIndex);

                // In a do-while, continue jumps to the moveToNext condition, so an unnamed bucket
                // is skipped and the loop still advances.
                if(bucketDisplayName == null || bucketDisplayName.length() <= 0) continue;

                AlbumItem albumItem = new AlbumItem();
                albumItem.id = bucketId;
                albumItem.name = bucketDisplayName;
                albumItem.date = date;
                albumItem.path = path;
                albumItem.count = photoCountByAlbum(context, bucketId);

                // A count of 0, which is also what a failed count query returns, leaves the bucket
                // out.
                if (albumItem.count>0)
                {
                    albums.add(albumItem);
                }
            }
            while(cursor.moveToNext());
        }

        cursor.close();
        return albums;
    }

    /**
     * Counts one bucket's images as the row count of a query on that bucket id; any exception
     * yields 0.
     */
    private int photoCountByAlbum(Context context, long bucketId)
    {
        int count = 0;
        try
        {
            String selection = MediaStore.Images.Media.BUCKET_ID + " = " + bucketId;
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    selection, null, null);

            if(cursor.getCount() > 0)
            {
                count = cursor.getCount();
            }

            cursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Instance methods getPhotos and getAlbum are reached through this one shared object.
     */
    public static MediaStoreHelper getInstance()
    {
        return _instance;
    }
}
