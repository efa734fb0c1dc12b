/*
 * Exercises the photo editor as a whole under Robolectric: how the gallery starts it, how its
 * tools come and go over the photo, and what save and back lead to. Every test but the first opens
 * the editor on the 60 x 80 red PNG from setUp. Private fields are read through Device.field where
 * state has no view, and Device.idle lets background loading and saving finish before results are
 * checked.
 */
package com.lanvaria.sweetselfie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.makeupstudio.display.ImageDisplay;
import com.makeupstudio.umakeup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditingActivityTest {
    private File photo;

    @Before
    public void setUp() throws Exception {
        Device.prepare(true);
        photo = Device.image(new File(Device.app().getExternalCacheDir(), "edit.png"), 60, 80, Color.RED);
    }

    /**
     * The fragment the editor shows now: mFragments indexed by mShown, both read by reflection.
     */
    private static Object shownTool(Activity editor) throws Exception {
        return ((Object[]) Device.field(editor, "mFragments"))[(int) Device.field(editor, "mShown")];
    }

    @Test
    public void theGalleryOpensThePhotoInTheEditor() throws Exception {
        File album = Device.addPhoto("DCIM/Camera", "Camera", 1000, 60, 80, Color.RED);
        ImageSelectionActivity gallery = Robolectric.buildActivity(ImageSelectionActivity.class, new Intent(Device.app(),
                ImageSelectionActivity.class).putExtra("album_id", (long) album.getParent().hashCode())).setup().get();
        Device.idle();
        gallery.findViewById(R.id.im_photo_edit).performClick();
        // The intent the gallery's edit control started is replayed into a real editor, so the
        // test follows the gallery's own hand-off.
        EditingActivity editor = Robolectric.buildActivity(EditingActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        Device.idle();
        // The check is a red channel above 200 rather than exact red, since addPhoto writes a
        // lossy JPEG.
        assertTrue(Color.red(Device.centre(editor, R.id.image_display)) > 200);
        assertFalse(editor.isFinishing());
        // An editor started with no photo in its intent finishes at once.
        assertTrue(Robolectric.buildActivity(EditingActivity.class).setup().get().isFinishing());
        // A photo that can't be read closes the editor.
        assertTrue(Device.editor(new File(album.getParent(), "missing.jpg")).isFinishing());
    }

    @Test
    public void toolsOpenOverThePhotoOnceAndHideBackToTheBar() throws Exception {
        EditingActivity editor = Device.editor(photo);
        Device.tool(editor, R.id.tool_filter);
        Object filter = shownTool(editor);
        assertEquals(View.GONE, editor.findViewById(R.id.layout_tools).getVisibility());
        editor.onBackPressed();
        Device.idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_tools).getVisibility());
        // Back hides the tool's fragment rather than removing it.
        assertTrue(((android.app.Fragment) filter).isHidden());
        Device.tool(editor, R.id.tool_crop);
        assertNotSame(filter, shownTool(editor));
        editor.onBackPressed();
        Device.idle();
        Device.tool(editor, R.id.tool_filter);
        // Reopening filter gives back the same fragment, so each tool is built once and kept.
        assertSame(filter, shownTool(editor));
        assertFalse(((android.app.Fragment) filter).isHidden());
    }

    @Test
    public void filterToolSetsAFilterAndAsksToApplyOrDiscardOnLeaving() throws Exception {
        EditingActivity editor = Device.editor(photo);
        ImageDisplay display = Device.field(editor, "mDisplay");
        // The same path runs twice, once answering apply and once discard, and both must close the
        // dialog and bring the tool bar back.
        for (int button : new int[]{R.id.btn_pos, R.id.btn_neg}) {
            Device.tool(editor, R.id.tool_filter);
            RecyclerView filters = editor.findViewById(R.id.filter_listView);
            Device.item(filters, 5).performClick();
            // List row 5 is expected to set filter number 4 and toast its name.
            assertEquals(4, display.getFilter());
            assertEquals("White Cat", Device.toast());
            editor.onBackPressed();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            ask.findViewById(button).performClick();
            Device.idle();
            assertFalse(ask.isShowing());
            assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_tools).getVisibility());
        }
    }

    @Test
    public void saveWritesThePhotoAndOpensTheFinalScreen() {
        EditingActivity editor = Device.editor(photo);
        // Called directly with no view, as the save control's handler.
        editor.onSave(null);
        Device.idle();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        // The saved file is the data of the final screen's intent; its width of 60 and red centre
        // show the photo was written unchanged.
        Bitmap saved = BitmapFactory.decodeFile(next.getData().getPath());
        assertEquals(60, saved.getWidth());
        assertTrue(Color.red(saved.getPixel(30, 40)) > 200);
    }

    @Test
    public void backAsksToSaveDiscardOrStay() {
        EditingActivity editor = Device.editor(photo);
        editor.onBackPressed();
        // Stay is tried first, since save and discard both leave the editor: save opens the final
        // screen and discard finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neutral).performClick();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Device.idle();
        assertEquals(FinalActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertTrue(editor.isFinishing());
    }
}
