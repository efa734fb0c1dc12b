/*
 * Tests the screen opened after capture, which receives a photo uri and an external flag in its
 * intent. It crops off-ratio photos to 3:4, renders looks made of face parts, lets parts be
 * toggled and the strength changed, and shows the original while compare is held. Next and the
 * exit dialog save the photo: for an in-app call the final screen is started, and for an external
 * call a result is returned instead. The last two tests work without any activity. They check the
 * rules by which the history source opens and closes part groups, and how face elements parse
 * strength, colour and rect from JSON.
 */
package com.lanvaria.sweetselfie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.engine.FaceEle;
import com.lanvaria.sweetselfie.makeup.HistoryDataSource;
import com.makeupstudio.umakeup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostCaptureEffectActivityTest {
    private static final int WHITE = 0xFFFFFFFF;

    @Before
    public void setUp() {
        Device.prepare(true);
    }

    /**
     * The makeup screen as the camera's shutter opens it, on a white photo.
     */
    private static PostCaptureEffectActivity open(String name, int width, int height, boolean external) throws Exception {
        // The photo is written to the external cache so the intent can carry a file uri. External
        // true makes Next hand a result back instead of starting the final screen, as the Next
        // test checks.
        File photo = Device.image(new File(Device.app().getExternalCacheDir(), name), width, height, WHITE);
        Intent intent = new Intent(Device.app(), PostCaptureEffectActivity.class).setData(Uri.fromFile(photo))
                .putExtra("action_camera_external", external);
        // setup() takes the activity through create, start and resume. The idle that follows lets
        // the photo load and crop, so callers can read image_view at once.
        PostCaptureEffectActivity activity = Robolectric.buildActivity(PostCaptureEffectActivity.class, intent).setup().get();
        Device.idle();
        return activity;
    }

    private static Bitmap shown(Activity activity) {
        // Reads the bitmap straight from image_view's drawable; the cast fails if the view holds
        // anything other than a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view)).getDrawable()).getBitmap();
    }

    private static int centre(Activity activity) {
        Bitmap bitmap = shown(activity);
        // Integer halves pick the middle pixel: for a 300 by 400 photo that is (150, 200).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void pick(Activity activity, int look) {
        Device.item((RecyclerView) activity.findViewById(R.id.makeup_listView), look).performClick();
        Device.idle();
    }

    @Test
    public void loadCropsPhotosOutsideThePortraitRatioAroundTheFace() throws Exception {
        // 720 by 1280 is taller than 3:4, so the width is kept and the height cut to 720 * 4 / 3 =
        // 960.
        PostCaptureEffectActivity tall = open("tall.png", 720, 1280, false);
        assertEquals(720, shown(tall).getWidth());
        assertEquals(960, shown(tall).getHeight());
        // im_beautify shows while the photo loads and is gone after two seconds of main-looper
        // time.
        assertEquals(View.VISIBLE, tall.findViewById(R.id.im_beautify).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, tall.findViewById(R.id.im_beautify).getVisibility());

        // 1280 by 720 is wider than 3:4, so the height is kept and the width cut to 720 * 3 / 4 =
        // 540.
        PostCaptureEffectActivity wide = open("wide.png", 1280, 720, false);
        assertEquals(540, shown(wide).getWidth());
        assertEquals(720, shown(wide).getHeight());
        // 768 by 1024 already has the 3:4 ratio (768 * 4 = 1024 * 3 = 3072), so it keeps its full
        // size.
        PostCaptureEffectActivity portrait = open("portrait.png", 768, 1024, false);
        assertEquals(768, shown(portrait).getWidth());
        assertEquals(1024, shown(portrait).getHeight());

        // A uri that no file stands behind is cropped in Java.
        Uri content = Uri.parse("content://photos.example/wide");
        byte[] photo = Files.readAllBytes(Device.image(new File(Device.app().getExternalCacheDir(), "content.png"), 1280, 720, WHITE).toPath());
        // The supplier returns a new stream over the same PNG bytes on each open, so the uri can
        // be read more than once.
        shadowOf(Device.app().getContentResolver()).registerInputStreamSupplier(content, () -> new ByteArrayInputStream(photo));
        PostCaptureEffectActivity fromContent = Robolectric.buildActivity(PostCaptureEffectActivity.class,
                new Intent(Device.app(), PostCaptureEffectActivity.class).setData(content)).setup().get();
        Device.idle();
        assertEquals(540, shown(fromContent).getWidth());

        Intent noData = new Intent(Device.app(), PostCaptureEffectActivity.class);
        // With no data uri, the activity must already be finishing when setup returns.
        assertTrue(Robolectric.buildActivity(PostCaptureEffectActivity.class, noData).setup().get().isFinishing());
        File empty = new File(Device.app().getExternalCacheDir(), "empty.jpg");
        // A zero-length file cannot be decoded. The activity must finish and must not leave its
        // dialog showing.
        new FileOutputStream(empty).close();
        PostCaptureEffectActivity unreadable = Robolectric.buildActivity(PostCaptureEffectActivity.class,
                new Intent(Device.app(), PostCaptureEffectActivity.class).setData(Uri.fromFile(empty))).setup().get();
        Device.idle();
        assertTrue(unreadable.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void looksRenderTheirPartsAndNormalRestoresThePhoto() throws Exception {
        PostCaptureEffectActivity activity = open("look.jpg", 300, 400, false);
        // The list holds seven looks. Position 0 is the one that gives back the plain photo, as
        // the end of this test shows.
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.makeup_listView)).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_compare).getVisibility());
        pick(activity, 1);
        assertNotEquals(WHITE, centre(activity));
        // The corner pixel at (2, 2) stays white while the centre changes, so the look paints only
        // part of the photo.
        assertEquals(WHITE, shown(activity).getPixel(2, 2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_compare).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_effect).getVisibility());
        // Look 1 enables the eye part but not the frame, and look 6 does the reverse, so the part
        // buttons follow what the chosen look contains.
        assertTrue(activity.findViewById(R.id.eye).isEnabled());
        assertFalse(activity.findViewById(R.id.frame).isEnabled());
        pick(activity, 6);
        assertFalse(activity.findViewById(R.id.eye).isEnabled());
        assertTrue(activity.findViewById(R.id.frame).isEnabled());

        pick(activity, 0);
        // Position 0 brings back the white centre and hides compare again, because there is no
        // longer anything to compare.
        assertEquals(WHITE, centre(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_compare).getVisibility());
    }

    @Test
    public void partsToggleAndTheStrengthBarRendersAgain() throws Exception {
        PostCaptureEffectActivity activity = open("parts.jpg", 300, 400, false);
        pick(activity, 1);
        int madeUp = centre(activity);
        activity.findViewById(R.id.btn_effect).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.makeup_edit).getVisibility());
        // Toggling mouth twice must return the exact made-up colour, so each part can be switched
        // off and on again without loss.
        activity.findViewById(R.id.mouth).performClick();
        Device.idle();
        assertNotEquals(madeUp, centre(activity));
        activity.findViewById(R.id.mouth).performClick();
        Device.idle();
        assertEquals(madeUp, centre(activity));

        View bar = activity.findViewById(R.id.seek_effect);
        // Dragging the bar to half its width reads as 0%. The label changes during the drag
        // itself, but the new render only shows after idle, when the centre is white again and a
        // toast reports the strength.
        Device.drag(bar, bar.getWidth() / 2f, 0);
        assertEquals("0%", ((TextView) activity.findViewById(R.id.item_val)).getText().toString());
        Device.idle();
        assertEquals(WHITE, centre(activity));
        assertEquals("Makeup 0%", Device.toast());
    }

    @Test
    public void compareShowsTheOriginalWhileHeld() throws Exception {
        PostCaptureEffectActivity activity = open("compare.jpg", 300, 400, false);
        pick(activity, 2);
        int madeUp = centre(activity);
        View compare = activity.findViewById(R.id.btn_compare);
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp and position, and only the action differs. ACTION_DOWN
        // must show the white original, and ACTION_UP must bring back the made-up colour.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(WHITE, centre(activity));
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(madeUp, centre(activity));
    }

    @Test
    public void nextSavesThePhotoForTheFinalScreenOrTheCallingApp() throws Exception {
        PostCaptureEffectActivity activity = open("next.jpg", 300, 400, false);
        // ib_image_edit saves the photo to a non-empty file in a folder with the expected name,
        // then starts FinalActivity with that file's uri.
        activity.findViewById(R.id.ib_image_edit).performClick();
        Device.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getData().getPath());
        assertEquals("NewSweetSelfie", saved.getParentFile().getName());
        assertTrue(saved.length() > 0);

        PostCaptureEffectActivity external = open("external.jpg", 300, 400, true);
        // For an external call the same button finishes with RESULT_OK and the saved file's uri,
        // and starts nothing.
        external.findViewById(R.id.ib_image_edit).performClick();
        Device.idle();
        assertTrue(external.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(external).getResultCode());
        assertTrue(new File(shadowOf(external).getResultIntent().getData().getPath()).length() > 0);
        assertNull(shadowOf(external).getNextStartedActivity());
    }

    @Test
    public void backClosesThePanelThenAsksAndSaveSaves() throws Exception {
        PostCaptureEffectActivity activity = open("back.jpg", 300, 400, false);
        pick(activity, 1);
        activity.findViewById(R.id.btn_effect).performClick();
        // The first back press only hides the part panel. The second raises a GlobalDialog whose
        // btn_pos saves and starts the final screen, just as Next does.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.makeup_edit).getVisibility());
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof GlobalDialog);
        exit.findViewById(R.id.btn_pos).performClick();
        Device.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(next.getData().getPath()).length() > 0);
    }

    @Test
    public void partStatusFollowsTheGroupRules() {
        HistoryDataSource history = new HistoryDataSource();
        // -1 means no status is stored for that look and group.
        assertEquals(-1, history.getMakeUpCurrentStatus("105", HistoryDataSource.FACEPART_EYE));
        // A part id registers its whole group as open.
        assertTrue(history.checkUpSource("105", "7"));
        assertEquals(1, history.getMakeUpCurrentStatus("105", HistoryDataSource.FACEPART_EYE));
        // Status is read by whole group only.
        assertEquals(-1, history.getMakeUpCurrentStatus("105", "7"));
        history.setMakeUpMapStatus("105", HistoryDataSource.FACEPART_EYE, 0);
        // Once the eye group is set to 0, checkUpSource for part 2 returns false and leaves the
        // stored 0 as it was.
        assertFalse(history.checkUpSource("105", "2"));
        assertEquals(0, history.getMakeUpCurrentStatus("105", HistoryDataSource.FACEPART_EYE));
        // An id in no group is always applied and stores nothing.
        assertTrue(history.checkUpSource("109", "999"));
        assertEquals(-1, history.getMakeUpCurrentStatus("109", HistoryDataSource.FACEPART_EYE));
    }

    @Test
    public void faceElementsParseStrengthColourAndRect() {
        // For MakeUp 2 at strength 0.5, the first ORGBA value is scaled from 60 to 30 and the
        // other four are kept. The five Rect numbers yield scSize from the first four only.
        FaceEle eye = FaceEle.createByJson("{\"MakeUp\":2,\"SCName\":\"eye.png\",\"ORGBA\":\"60,1,2,3,255|\",\"Rect\":\"4,5,6,7,8|\"}", 0.5f);
        assertArrayEquals(new int[]{30, 1, 2, 3, 255}, eye.orga);
        assertArrayEquals(new int[]{4, 5, 6, 7}, eye.scSize);
        // The same ORGBA under MakeUp 3 keeps 60 at strength 0.5, so strength scaling depends on
        // the element kind; no Rect is needed.
        FaceEle bubble = FaceEle.createByJson("{\"MakeUp\":3,\"SCName\":\"bub_1.png\",\"ORGBA\":\"60,1,2,3,255|\"}", 0.5f);
        assertEquals(60, bubble.orga[0]);
        // MakeUp 50 marks a warp element, and its FaceMeshParameter is stored in orga[0].
        FaceEle warp = FaceEle.createByJson("{\"MakeUp\":50,\"FaceMeshParameter\":3}", 1f);
        assertTrue(warp.isWarp);
        assertEquals(3, warp.orga[0]);
    }
}
