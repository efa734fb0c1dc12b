package com.lanvaria.sweetselfie;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.engine.MakeUpEngine;
import com.makeupstudio.umakeup.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;


import static org.robolectric.Shadows.shadowOf;

/**
 * The device the tests run the app on: a back and a front camera, mounted storage and, when
 * asked, the app's permissions granted as a user answering yes.
 */
public final class Device {
    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * With grant false, no permission is granted; the cameras and storage are set up either way.
     */
    public static void prepare(boolean grant) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 faces back and id 1 faces front.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (grant) {
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * Starts the activity that the launcher intent names.
     */
    public static Activity launch() throws ClassNotFoundException {
        // getLaunchIntentForPackage returns null when the manifest names no launcher activity, and
        // the next line then throws.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Runs what the main looper has now and what background work posts to it, for a second and a half.
     */
    public static void idle() {
        // 30 rounds of idle plus a 50 ms sleep is about 1.5 s; the sleeps let background threads
        // post before the next idle. Work that takes longer is not waited for.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs all its rounds.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Indexes a photo in MediaStore as the device's scanner would and writes it, a one-colour
     * JPEG, where MediaStore puts it: folder under DCIM or Pictures, in the album of that name
     * (none when album is null).
     */
    public static File addPhoto(String folder, String album, long dateTaken, int width, int height, int color) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder + "/");
        // The file name comes from dateTaken, so two photos in one folder with the same dateTaken
        // share a display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + dateTaken + ".jpg");
        // The tests rebuild an album id as the hashCode of the photo's parent path, so this must
        // hash that same absolute folder path.
        values.put(MediaStore.Images.Media.BUCKET_ID, new File(Environment.getExternalStorageDirectory(), folder).getAbsolutePath().hashCode());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ContentValues name = new ContentValues();
        // A null album leaves the bucket without a name; GalleryTest expects such a bucket to be
        // left out of the album list.
        name.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        app().getContentResolver().update(uri, name, null, null);
        File file;
        // DATA is where the store placed the row's file; the image is written there so the file
        // and the row agree.
        try (Cursor cursor = app().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        return image(file, width, height, color);
    }

    /**
     * Writes a one-colour image, a PNG or a JPEG as the file's name says.
     */
    public static File image(File file, int width, int height, int color) throws IOException {
        // Parent folders such as DCIM/Camera may not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any name not ending in .png becomes a JPEG at quality 95, whose colours are close
            // but not exact; the tests therefore compare channels against a threshold.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * The editor on a photo, started as the gallery's edit control starts it.
     */
    public static EditingActivity editor(File photo) {
        // The photo is passed as a file Uri in the intent's data.
        Intent intent = new Intent(app(), EditingActivity.class).setData(Uri.fromFile(photo));
        EditingActivity activity = Robolectric.buildActivity(EditingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The editor's tool opened from its bar.
     */
    public static void tool(Activity editor, int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /**
     * The pixel at the centre of what an ImageView shows.
     */
    public static int centre(Activity activity, int imageViewId) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(imageViewId)).getDrawable()).getBitmap();
        // Integer halves: on 60 x 80 this reads pixel (30, 40).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * The text of the newest toast, whose view holds tv_tips.
     */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown; a newest toast whose view lacks tv_tips throws.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_tips)).getText().toString();
    }

    /**
     * A private field of the app's code, for state that no view shows.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on that exact class, so the search climbs the
        // superclasses. The first match from the subclass up wins.
        for (Class<?> cls = owner.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                // The cast is unchecked: a wrong T shows up as a ClassCastException at the
                // caller's assignment.
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * A new engine in place of the owner's, as it is while the photo is still being handed to it.
     */
    public static void freshEngine(Object owner) throws ReflectiveOperationException {
        // Unlike field(), this looks only at the owner's own class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField("mMakeupEngine");
        field.setAccessible(true);
        field.set(owner, new MakeUpEngine(app()));
    }

    /**
     * A finger put down at fromX, moved to toX and lifted there, across the middle of the view.
     */
    public static void drag(View view, float fromX, float toX) {
        // The vertical middle of the view. MOVE and UP are stamped 10 and 20 ms after DOWN, so the
        // gesture has a duration.
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // There is only one move, so a handler sees a single jump from fromX to toX.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * The row at position, scrolled into view and laid out.
     */
    public static View item(RecyclerView list, int position) {
        // scrollToPosition only requests the scroll; measuring and laying out at the list's
        // current size makes the holder exist at once. If the row still isn't laid out, the holder
        // is null and this throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The visible texts and the descriptions of visible clickable controls, in layout order.
     */
    public static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text is reported as text even when it is clickable. Empty TextViews fall
        // through to the description check, and descriptions are bracketed to tell them apart from
        // text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            out.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            // Depth first, children in index order; this is the layout order the result promises.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
