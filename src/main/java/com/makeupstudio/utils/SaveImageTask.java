package com.makeupstudio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap as JPEG to a file, has the media scanner index it and reports the file's uri
 * and path on the main thread; a null file or a failed write reports nulls.
 */
public class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

    public interface onPictureSaveListener {
        void onSaved(Uri uri, String path);
    }

    private final Context mContext;
    private final File mFile;
    private final onPictureSaveListener mListener;

    public SaveImageTask(Context context, File file, onPictureSaveListener listener) {
        mContext = context;
        mFile = file;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Bitmap... params) {
        // With nothing to write, the file is never touched and nulls are reported.
        if (mFile == null || params.length == 0 || params[0] == null) {
            return null;
        }
        // The stream is closed on every path, including a refused compress.
        try (OutputStream out = new FileOutputStream(mFile)) {
            // JPEG quality on the 0 to 100 scale.
            if (!params[0].compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // Scanned only after a complete write; the scan is not awaited.
        MediaScannerConnection.scanFile(mContext, new String[]{mFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return mFile.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String path) {
        if (mListener != null) {
            // Runs on the main thread. A saved file is reported as a file uri together with its
            // path.
            mListener.onSaved(path == null ? null : Uri.fromFile(new File(path)), path);
        }
    }
}
