/*
 * Robolectric tests of the camera screen, each starting from the device state Device.prepare sets
 * up. They reach CaptureActivity either through the start screen's take-picture control or from a
 * capture intent. Each test drives the screen by clicks and drags. It then checks camera state in
 * CameraEngine, shared settings in SDKConst, the CameraDisplay read from the activity's private
 * field, toasts and started intents. The controller built by open is taken through pause, stop and
 * destroy after each test.
 */
package com.lanvaria.sweetselfie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeupstudio.camera.CameraEngine;
import com.makeupstudio.display.CameraDisplay;
import com.makeupstudio.umakeup.R;
import com.makeupstudio.utils.SDKConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    /**
     * Set by open; it stays null when a test fails before the activity is built, hence the check
     * in tearDown.
     */
    private ActivityController<CaptureActivity> controller;

    @Before
    public void setUp() {
        Device.prepare(true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the rest of the lifecycle after each test that built an activity, before the
            // next test starts.
            controller.pause().stop().destroy();
        }
    }

    /**
     * The camera screen as the start screen's take-picture control opens it.
     */
    private CaptureActivity fromStart() throws Exception {
        // Launches the start screen, clicks its take-picture control and opens the intent that
        // click started.
        Activity start = Device.launch();
        start.findViewById(R.id.im_take_pic).performClick();
        return open(shadowOf(start).getNextStartedActivity());
    }

    private CaptureActivity open(Intent intent) {
        // Fails at once if the intent does not target the camera screen.
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        // Runs pending work through Device.idle so the screen has settled before the test reads
        // it.
        Device.idle();
        return controller.get();
    }

    private static CameraDisplay display(CaptureActivity activity) throws Exception {
        // Reads the private field by its name, so renaming it in CaptureActivity breaks these
        // tests.
        return Device.field(activity, "mBeautifyDisplay");
    }

    private static void idle() {
        // Advances the main looper by one second, running delayed work posted by clicks before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void cameraScreenOpensTheCameraAndShowsTheNewestPhoto() throws Exception {
        // A photo outside the camera folder; the assertions below expect the gallery control to
        // pick the camera folder over it.
        Device.addPhoto("Pictures/Other", "Other", 3000, 40, 40, 0xFF00FF00);
        // The readable camera photo, whose folder gives the expected bucket id.
        File photo = Device.addPhoto("DCIM/Camera", "Camera", 2000, 40, 30, 0xFFFF0000);
        // The newest camera photo is an empty file, as a camera app leaves it before it writes.
        new FileOutputStream(Device.addPhoto("DCIM/Camera", "Camera", 2500, 40, 30, 0)).close();
        CaptureActivity activity = fromStart();
        assertNotNull(CameraEngine.getCamera());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_camera_switch).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_flash_mode).getVisibility());
        ImageView gallery = activity.findViewById(R.id.btn_camera_gallery);
        // The bucket id is the hash of the photo's folder path widened to long; the gallery tag
        // and the album_id extra both carry it.
        long bucket = photo.getParentFile().getAbsolutePath().hashCode();
        assertEquals(bucket, gallery.getTag());
        // An unreadable photo shows as no thumbnail; the screen stays up.
        assertNull(((BitmapDrawable) gallery.getDrawable()).getBitmap());
        // Clicking the gallery control opens the album screen on that same bucket.
        gallery.performClick();
        Intent albums = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSelectionActivity.class.getName(), albums.getComponent().getClassName());
        assertEquals(bucket, albums.getLongExtra("album_id", 0));
    }

    @Test
    public void withoutCameraPhotosTheGalleryControlShowsTheNewestOther() throws Exception {
        File only = Device.addPhoto("Pictures/Other", "Other", 3000, 40, 40, 0xFF00FF00);
        CaptureActivity activity = fromStart();
        ImageView gallery = activity.findViewById(R.id.btn_camera_gallery);
        // With no camera photos, the bucket comes from the only folder that has one.
        assertEquals((long) only.getParent().hashCode(), gallery.getTag());
        // That photo is readable, so here a thumbnail is set.
        assertNotNull(gallery.getDrawable());
    }

    @Test
    public void filterPanelSetsAFilterAndMovesTheSelection() throws Exception {
        CaptureActivity activity = fromStart();
        activity.findViewById(R.id.btn_camera_filter).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_filter).getVisibility());
        RecyclerView list = activity.findViewById(R.id.filter_listView);
        // The count of 43 includes divider rows; row 1 is a divider, so it has no name view.
        assertEquals(43, list.getAdapter().getItemCount());
        assertNull(Device.item(list, 1).findViewById(R.id.filter_thumb_name));
        assertEquals("Fairytale", ((TextView) Device.item(list, 2).findViewById(R.id.filter_thumb_name)).getText().toString());

        // Row 5 sits after the divider at row 1, and the display is expected to take filter type 4
        // from it and toast its name.
        Device.item(list, 5).performClick();
        assertEquals(4, display(activity).getFilter());
        assertEquals("White Cat", Device.toast());
        assertEquals(View.VISIBLE, Device.item(list, 5).findViewById(R.id.filter_thumb_selected).getVisibility());
        assertEquals(View.INVISIBLE, Device.item(list, 0).findViewById(R.id.filter_thumb_selected).getVisibility());
        // With a filter other than the first one set, the brightness bar is shown; going back to
        // row 0 hides it again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sb_camera_brightness).getVisibility());
        Device.item(list, 0).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sb_camera_brightness).getVisibility());

        // Back with the filter panel open closes the panel, not the screen.
        activity.onBackPressed();
        idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_filter).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void brightnessMapsTheBarOntoZeroToHundred() throws Exception {
        CaptureActivity activity = fromStart();
        View bar = activity.findViewById(R.id.sb_camera_brightness);
        // Drags from the middle of the bar to its left end; the toast shows -100 while SDKConst
        // holds 0, so the bar's -100..100 maps onto 0..100.
        Device.drag(bar, bar.getWidth() / 2f, 0);
        assertEquals("Brightness -100.0", Device.toast());
        assertEquals(0, SDKConst.brightness);
        // Back to the middle gives 0 on the bar, which maps to 50.
        Device.drag(bar, 0, bar.getWidth() / 2f);
        assertEquals(50, SDKConst.brightness);
        Device.drag(bar, bar.getWidth() / 2f, bar.getWidth());
        assertEquals("Brightness 100.0", Device.toast());
        assertEquals(100, SDKConst.brightness);
        // The display's adjustment is expected to follow the stored brightness.
        assertEquals(100, (int) Device.field(display(activity), "mAdjust"));
    }

    @Test
    public void beautyModeSetsTheLevelAndFilterModeComesBack() throws Exception {
        CaptureActivity activity = fromStart();
        // Beauty mode is expected to set the display's filter to 50 and hide the filter button.
        activity.findViewById(R.id.tv_beautify).performClick();
        assertEquals(50, display(activity).getFilter());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_camera_filter).getVisibility());
        activity.findViewById(R.id.btn_camera_beauty).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_beautify).getVisibility());
        View levels = activity.findViewById(R.id.sb_camera_beautify);
        // The drag ends 3.5 fifths along the bar, which the assertions expect to land on level 4
        // in SDKConst, in the label and in the display.
        Device.drag(levels, 0, levels.getWidth() * 3.5f / 5);
        assertEquals(4, SDKConst.beautyLevel);
        assertEquals("Beauty level 4", ((TextView) activity.findViewById(R.id.item_val)).getText().toString());
        assertEquals(4, (int) Device.field(display(activity), "mBeautyLevel"));

        // Switching back to filter mode resets the display's filter to 0 and shows the filter
        // button again.
        activity.findViewById(R.id.tv_filter).performClick();
        assertEquals(0, display(activity).getFilter());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_camera_filter).getVisibility());
    }

    @Test
    public void flashTogglesBothWaysAndSwitchingHidesItOnTheFrontCamera() throws Exception {
        CaptureActivity activity = fromStart();
        View flash = activity.findViewById(R.id.btn_flash_mode);
        // Each click toggles between on and off, checked both in CameraEngine.flashMode and in the
        // open camera's parameters.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, CameraEngine.flashMode);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, CameraEngine.getCamera().getParameters().getFlashMode());
        assertEquals("Flash on", Device.toast());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraEngine.flashMode);
        assertEquals("Flash off", Device.toast());

        View switchCamera = activity.findViewById(R.id.btn_camera_switch);
        // The first switch goes to the front camera and hides the flash control; the second comes
        // back and shows it again.
        switchCamera.performClick();
        assertTrue(CameraEngine.isFlashCamera());
        assertEquals(View.GONE, flash.getVisibility());
        switchCamera.performClick();
        assertFalse(CameraEngine.isFlashCamera());
        assertEquals(View.VISIBLE, flash.getVisibility());
    }

    @Test
    public void shutterSavesThePhotoAndOpensTheMakeupScreen() throws Exception {
        CaptureActivity activity = fromStart();
        // The shutter path completes during Device.idle, after which the makeup screen's intent
        // carries the saved file's uri.
        activity.findViewById(R.id.btn_camera_shutter).performClick();
        Device.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostCaptureEffectActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getData().getPath());
        assertEquals("taken_snap.jpg", saved.getName());
        assertTrue(saved.length() > 0);
        // Started from the start screen, the capture is not for another app: the external flag is
        // false and no output uri is passed on.
        assertFalse(next.getBooleanExtra("action_camera_external", true));
        assertFalse(next.hasExtra("extra_output_file_uripath"));
    }

    @Test
    public void captureForAnotherAppHandsThePhotoBack() throws Exception {
        // The output location another app would request, a file in the app's external cache
        // directory.
        Uri output = Uri.fromFile(new File(Device.app().getExternalCacheDir(), "out.jpg"));
        CaptureActivity activity = open(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .setClass(Device.app(), CaptureActivity.class).putExtra(MediaStore.EXTRA_OUTPUT, output));
        activity.findViewById(R.id.btn_camera_shutter).performClick();
        Device.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // When capturing for another app, the next screen is told so and gets the requested output
        // uri as a string.
        assertTrue(next.getBooleanExtra("action_camera_external", false));
        assertEquals(output.toString(), next.getStringExtra("extra_output_file_uripath"));

        // Simulates the next screen returning RESULT_OK with the output uri; the camera screen
        // then finishes and passes both to its caller.
        Intent edited = new Intent().setData(output);
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, edited);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(output, shadowOf(activity).getResultIntent().getData());
    }
}
