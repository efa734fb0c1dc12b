/*
 * Static helpers for screen size, tablet detection, sharing an image, and the files where photos
 * are saved. Screen size is measured from the default display once and cached in static fields.
 * Both file helpers return null unless external storage is mounted and, from Android M on, write
 * permission is granted. onShareImage sends an ACTION_SEND intent either to one named app or
 * through a chooser.
 */
package com.lanvaria.sweetselfie.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.WindowManager;

import com.makeupstudio.umakeup.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Common {

    /**
     * Used both as the subfolder under the public Pictures directory and as the prefix of each
     * saved file name.
     */
    private static final String APP_FOLDER = "NewSweetSelfie";

    /**
     * A value of 0 means the size has not been measured yet. Either getter measures and fills both
     * fields; once they are nonzero, they are never measured again.
     */
    private static int _width = 0;
    private static int _height = 0;

    /**
     * Compares the size bits of screenLayout, so only the xlarge size class counts as a tablet.
     */
    public static boolean isTablet(final Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static int getWindowWidth(Context context) {
        if (_width == 0) {
            getWindowSize(context);
        }
        return _width;
    }

    public static int getWindowHeight(Context context) {
        if (_height == 0) {
            getWindowSize(context);
        }
        return _height;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static void getWindowSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            _width = point.x;
            _height = point.y;
        } else {
            _width = display.getWidth();  // deprecated
            _height = display.getHeight();  // deprecated
        }
    }

    /**
     * @return a jpeg file used to save the cropped photo.
     */
    public static File getCroppedMediaFile(final Context context) {
        File file;// OutputMediaFile temporary file
        if (!hasExternalStorage(context)) {
            file = null;
        } else {
            file = new File(context.getExternalCacheDir(), "taken_snap.jpg");
            if (file.exists()) {
                file.delete();
            }
        }
        return file;
    }

    /**
     * A non-null packagename sends the intent straight to that app; otherwise the user picks one
     * from a chooser. Request code 200 is what the activity's onActivityResult receives. Any
     * exception, such as no app being able to handle the intent, is caught, and the call then does
     * nothing.
     */
    public static void onShareImage(final Activity activity, final Uri imageUri
            , String packagename) {
        if (activity != null) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("image/*");
                // The text ends with a Play Store link built from this app's package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Created by " + activity.getString(R.string.app_name)
                        + " " + "\nhttp://play.google.com/store/apps/details?id="
                        + activity.getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                if (packagename != null) {
                    shareIntent.setPackage(packagename);
                    activity.startActivityForResult(shareIntent, 200);
                } else {
                    activity.startActivityForResult(Intent.createChooser(shareIntent, "Share via"), 200);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Create a File for saving an image
     */
    public static File getOutputMediaFile(Context context) {

        //To be safe, you should check that the SDCard is mounted
        //using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = null;
        if (hasExternalStorage(context)) {
            mediaStorageDir = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), APP_FOLDER);

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }
        } else {
            return null;
        }
        // Create a media file name
        String timeStamp = getFileName();
        File mediaFile = new File(mediaStorageDir, APP_FOLDER + "_" + timeStamp + ".jpg");

        return mediaFile;
    }

    public static String getFileName() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
    }

    /**
     * From Android M on, WRITE_EXTERNAL_STORAGE must be granted at runtime; without it this
     * returns false before the storage state is checked.
     */
    private static boolean hasExternalStorage(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
