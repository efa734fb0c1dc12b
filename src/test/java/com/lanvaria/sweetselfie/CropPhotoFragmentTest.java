/*
 * Drives the editor's crop tool under Robolectric on a 600 x 800 photo that setUp builds, left
 * half red and right half blue. Clicks and touch events set ratios, drag the frame, rotate and
 * flip the photo. The tests check two things: the crop view's private frame, read by reflection in
 * photo pixels, and the shown bitmap after apply or after the leave dialog. Each apply or dialog
 * answer is followed by Device.idle, so background work has posted its result before display()
 * reads it.
 */
package com.lanvaria.sweetselfie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.makeupstudio.umakeup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CropPhotoFragmentTest {
    private EditingActivity editor;

    /**
     * The crop tool on a 600 x 800 photo whose left half is red and right half blue.
     */
    @Before
    public void setUp() throws Exception {
        Device.prepare(true);
        Bitmap halves = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(halves).drawRect(300, 0, 600, 800, blue);
        File photo = new File(Device.app().getExternalCacheDir(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the pixels keep exactly Color.RED and Color.BLUE, which the
            // rotate test compares with plain equality.
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor = Device.editor(photo);
        Device.tool(editor, R.id.tool_crop);
    }

    private Bitmap display() {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image_display)).getDrawable()).getBitmap();
    }

    private RectF frame() throws Exception {
        return Device.field(editor.findViewById(R.id.cropImageView), "mFrame");
    }

    @Test
    public void ratiosSetTheLargestCentredFrameAndSayWhich() throws Exception {
        int[] ids = {R.id.image_crop_1_1, R.id.image_crop_3_4, R.id.image_crop_4_3, R.id.image_crop_9_16,
                R.id.image_crop_16_9, R.id.image_crop_free, R.id.image_crop_fit};
        String[] names = {"1:1", "3:4", "4:3", "9:16", "16:9", "Free", "Fit"};
        // Indexed in step with ids and names, so the three arrays must keep one order. Each ratio
        // takes the largest frame that fits: 4:3 keeps width 600 and is 600 * 3 / 4 = 450 high,
        // 9:16 keeps height 800 and is 800 * 9 / 16 = 450 wide, and 16:9 is 600 * 9 / 16 = 337.5
        // high.
        float[][] sizes = {{600, 600}, {600, 800}, {600, 450}, {450, 800}, {600, 337.5f}, {600, 800}, {600, 800}};
        for (int i = 0; i < ids.length; i++) {
            editor.findViewById(ids[i]).performClick();
            assertEquals("Crop - " + names[i], Device.toast());
            assertEquals(sizes[i][0], frame().width(), 0.01);
            assertEquals(sizes[i][1], frame().height(), 0.01);
            // Half of the photo's 800 height, so every ratio's frame is centred vertically.
            assertEquals(400, frame().centerY(), 0.01);
        }
        editor.findViewById(R.id.image_crop_free).performClick();
        View crop = editor.findViewById(R.id.cropImageView);
        // The photo is fitted whole into the view and centred, so right and bottom are its
        // lower-right corner in view pixels. With a 1200 x 800 view, scale is min(2, 1) = 1 and
        // the corner is at (900, 800). The touch lands one pixel inside it.
        float scale = Math.min(crop.getWidth() / 600f, crop.getHeight() / 800f);
        float right = (crop.getWidth() + 600 * scale) / 2, bottom = (crop.getHeight() + 800 * scale) / 2;
        long now = SystemClock.uptimeMillis();
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right - 1, bottom - 1, 0));
        // Moving 150 photo pixels left, converted by scale, is expected to narrow the frame from
        // 600 to 450 while its height stays 800.
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, right - 1 - 150 * scale, bottom - 1, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, right - 1 - 150 * scale, bottom - 1, 0));
        // Free mode: a drag at the frame's corner resizes it.
        assertEquals(450, frame().width(), 1);
        assertEquals(800, frame().height(), 1);

        // A fixed ratio is chosen again before apply, so the applied crop is 450 x 800 whatever
        // the drag left behind.
        editor.findViewById(R.id.image_crop_9_16).performClick();
        editor.findViewById(R.id.image_crop_apply).performClick();
        Device.idle();
        assertEquals(450, display().getWidth());
        assertEquals(800, display().getHeight());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_tools).getVisibility());
    }

    @Test
    public void rotateAndFlipTurnThePhotoBeforeTheCrop() throws Exception {
        editor.findViewById(R.id.image_edit_rotate_right).performClick();
        assertEquals("Rotated right", Device.toast());
        // Turned, the photo is 800 x 600, so 4:3 takes all of it.
        editor.findViewById(R.id.image_crop_4_3).performClick();
        assertEquals(800, frame().width(), 0.01);
        editor.findViewById(R.id.ib_edit_flip_vertical).performClick();
        assertEquals("Flipped vertically", Device.toast());
        editor.findViewById(R.id.image_crop_apply).performClick();
        Device.idle();
        Bitmap turned = display();
        assertEquals(800, turned.getWidth());
        assertEquals(600, turned.getHeight());
        // Right then upside down: the red left half ends at the bottom.
        assertEquals(Color.BLUE, turned.getPixel(400, 100));
        assertEquals(Color.RED, turned.getPixel(400, 500));

        // Apply closed the tool, so it is opened again before the left rotation and horizontal
        // flip, which are checked only by their toasts.
        Device.tool(editor, R.id.tool_crop);
        editor.findViewById(R.id.image_edit_rotate_left).performClick();
        assertEquals("Rotated left", Device.toast());
        editor.findViewById(R.id.ib_edit_flip_horizontal).performClick();
        assertEquals("Flipped horizontally", Device.toast());
    }

    @Test
    public void leavingAfterAChangeAsksToApplyOrDiscard() {
        editor.findViewById(R.id.image_crop_1_1).performClick();
        editor.onBackPressed();
        // btn_neg discards the 1:1 frame, so the shown photo keeps its 800 height.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        Device.idle();
        assertEquals(800, display().getHeight());

        Device.tool(editor, R.id.tool_crop);
        editor.findViewById(R.id.image_crop_1_1).performClick();
        editor.onBackPressed();
        // btn_pos applies it instead, and 1:1 on the 600-wide photo leaves a 600 x 600 image.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Device.idle();
        assertEquals(600, display().getHeight());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_tools).getVisibility());
    }
}
