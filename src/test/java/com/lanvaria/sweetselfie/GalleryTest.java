/*
 * Covers the gallery: albums built from MediaStore rows, the photo grid of one album, the
 * selection that the large preview and edit control follow, the picker from another app, and the
 * image loader behind the rows. setUp indexes four one-colour JPEGs in three folders, one without
 * an album name, each with its own dateTaken so the newest-first order is known. fragment() reads
 * mFragments, where index 0 is the album list and 1 the photo grid. shownColour() reads the
 * preview's centre pixel.
 */
package com.lanvaria.sweetselfie;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaria.sweetselfie.imageloader.ImageLoader;
import com.lanvaria.sweetselfie.util.OnItemSelectedListener;
import com.makeupstudio.umakeup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private File older, newer, holiday;

    @Before
    public void setUp() throws Exception {
        Device.prepare(true);
        older = Device.addPhoto("DCIM/Camera", "Camera", 1000, 60, 80, Color.RED);
        newer = Device.addPhoto("DCIM/Camera", "Camera", 2000, 60, 80, Color.BLUE);
        holiday = Device.addPhoto("Pictures/Holiday", "Holiday", 1500, 60, 80, Color.GREEN);
        // Its album name is null, so this folder is left out of the album list, which counts only
        // 2.
        Device.addPhoto("Pictures/Nameless", null, 1200, 60, 80, Color.BLACK);
    }

    /**
     * The gallery as the start screen's gallery control opens it.
     */
    private static ImageSelectionActivity fromStart() throws Exception {
        Activity start = Device.launch();
        start.findViewById(R.id.tv_pick_image).performClick();
        // Opens the intent that the start screen's gallery control started, as a user tap would.
        return open(shadowOf(start).getNextStartedActivity());
    }

    private static ImageSelectionActivity open(Intent intent) {
        ImageSelectionActivity activity = Robolectric.buildActivity(ImageSelectionActivity.class, intent).setup().get();
        Device.idle();
        return activity;
    }

    private static Fragment fragment(Activity activity, int index) throws Exception {
        return ((Fragment[]) Device.field(activity, "mFragments"))[index];
    }

    private static int shownColour(Activity activity) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.im_photo)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void albumsListNamedBucketsAndTheFirstOpensAtOnce() throws Exception {
        ImageSelectionActivity activity = fromStart();
        RecyclerView albums = activity.findViewById(R.id.album_listView);
        assertEquals(2, albums.getAdapter().getItemCount());
        View camera = Device.item(albums, 0);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.tv_album_name)).getText().toString());
        // The count is shown in brackets, and the path is the folder holding the photos.
        assertEquals("(2)", ((TextView) camera.findViewById(R.id.tv_album_count)).getText().toString());
        assertEquals(older.getParent(), ((TextView) camera.findViewById(R.id.tv_album_path)).getText().toString());
        assertNotNull(((ImageView) camera.findViewById(R.id.im_album_thumb)).getDrawable());

        // The first album opens at once in the photo grid without a tap.
        assertTrue(fragment(activity, 1).isVisible());
        RecyclerView photos = activity.findViewById(R.id.photo_listView);
        assertEquals(4, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        assertEquals(2, photos.getAdapter().getItemCount());
        // Blue is the newer Camera photo, dateTaken 2000, so the grid starts on the newest.
        assertTrue(Color.blue(shownColour(activity)) > 200);

        // Back from the grid returns to the album list; a second back from the list finishes the
        // gallery.
        activity.onBackPressed();
        Device.idle();
        assertTrue(fragment(activity, 0).isVisible());
        Device.item(albums, 1).performClick();
        Device.idle();
        // Row 1 is Holiday, with one photo.
        assertEquals(1, photos.getAdapter().getItemCount());
        activity.onBackPressed();
        Device.idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAPhotoSelectsItAndEditOpensTheEditor() throws Exception {
        // A capture screen started first, which opening the editor is expected to finish.
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ImageSelectionActivity activity = fromStart();
        RecyclerView photos = activity.findViewById(R.id.photo_listView);
        // The overlay marks the selected row; row 0 is selected at start.
        assertEquals(View.VISIBLE, Device.item(photos, 0).findViewById(R.id.im_photo_overlay).getVisibility());
        assertTrue(Color.blue(shownColour(activity)) > 200);
        Device.item(photos, 1).performClick();
        Device.idle();
        assertEquals(View.INVISIBLE, Device.item(photos, 0).findViewById(R.id.im_photo_overlay).getVisibility());
        assertEquals(View.VISIBLE, Device.item(photos, 1).findViewById(R.id.im_photo_overlay).getVisibility());
        // Row 1 is the older red photo, so the selection moved and the preview followed it.
        assertTrue(Color.red(shownColour(activity)) > 200);

        activity.findViewById(R.id.im_photo_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the selected photo's file URI.
        assertEquals(Uri.fromFile(older), edit.getData());
        assertTrue(camera.isFinishing());
        camera.finish();
    }

    @Test
    public void aPhotoFromAnotherAppOpensTheEditor() throws Exception {
        ImageSelectionActivity activity = fromStart();
        activity.findViewById(R.id.image_edit_picimage).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Feeds back a picked content URI as the picker's result; the gallery then starts the
        // editor for a result, hence the ForResult read.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(picked, edit.getData());
    }

    @Test
    public void theCameraOpensItsAlbumDirectly() throws Exception {
        // Bucket id computed the way addPhoto stores it, the hashCode of the folder path.
        long bucket = holiday.getParentFile().getAbsolutePath().hashCode();
        ImageSelectionActivity activity = open(new Intent(Device.app(), ImageSelectionActivity.class).putExtra("album_id", bucket));
        assertTrue(fragment(activity, 1).isVisible());
        // Opened on an album, the gallery shows the grid and never adds the album list.
        assertFalse(fragment(activity, 0).isAdded());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.photo_listView)).getAdapter().getItemCount());
        assertTrue(Color.green(shownColour(activity)) > 200);
    }

    @Test
    public void photoListReloadsSelectingTheFirstAndStartsEmptyWithoutAnAlbum() {
        // Album id -1 gives no rows and no selection until load is called.
        PhotoAdapter adapter = new PhotoAdapter(Device.app(), -1);
        assertEquals(0, adapter.getItemCount());
        assertNull(adapter.getSelectedPhotoPath());
        final List<String> reported = new ArrayList<>();
        adapter.setOnItemClickListener(new OnItemSelectedListener<String>() {
            @Override
            public void onItemClick(String path, int position) {
                reported.add(path + "@" + position);
            }
        });
        // Load selects the first row, the newer photo, and reports it to the listener with
        // position 0.
        adapter.load(older.getParentFile().getAbsolutePath().hashCode());
        assertEquals(2, adapter.getItemCount());
        assertEquals(newer.getAbsolutePath(), adapter.getSelectedPhotoPath());
        assertEquals(newer.getAbsolutePath() + "@0", reported.get(0));
    }

    @Test
    public void imageLoaderKeepsTheNewestBindingAndLeavesUnreadablePathsEmpty() throws Exception {
        Device.launch();
        ImageView row = new ImageView(Device.app());
        ImageLoader.getInstance().DisplayImage(older.getAbsolutePath(), row);
        // Two requests on one view: only the last, the green Holiday photo, may be shown,
        // whichever decode finishes first.
        ImageLoader.getInstance().DisplayImage(holiday.getAbsolutePath(), row);
        Device.idle();
        Bitmap shown = ((BitmapDrawable) row.getDrawable()).getBitmap();
        assertTrue(Color.green(shown.getPixel(0, 0)) > 200);
        // The loaded bitmap is no wider than SelfieCameraApp.photo_size.
        assertTrue(shown.getWidth() <= SelfieCameraApp.photo_size);

        ImageView broken = new ImageView(Device.app());
        ImageLoader.getInstance().DisplayImage("/nowhere/missing.jpg", broken);
        Device.idle();
        // A path with no file leaves the view without a drawable.
        assertNull(broken.getDrawable());
    }
}
