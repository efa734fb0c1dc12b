/*
 * Tests the makeup tool inside the editing screen under Robolectric, working from pixel colours
 * rather than internal state. Each test starts from a 300 by 400 all-white photo with the makeup
 * tool open and the look at list position 1 already rendered. The first test toggles the eye part
 * and then applies the look to the editor's own image. The second walks the back key through the
 * part panel and the exit dialog, reopens the tool, and taps a look after a fresh engine has been
 * put in.
 */
package com.lanvaria.sweetselfie;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanvaria.sweetselfie.fragment.MakeupFragment;
import com.makeupstudio.umakeup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class MakeupFragmentTest {
    /**
     * Opaque white as an ARGB int. A centre pixel still equal to it means nothing was drawn there,
     * which is what every assertNotEquals against WHITE relies on.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private EditingActivity editor;

    @Before
    public void setUp() throws Exception {
        Device.prepare(true);
        editor = Device.editor(Device.image(new File(Device.app().getExternalCacheDir(), "face.png"), 300, 400, WHITE));
        Device.tool(editor, R.id.tool_makeup);
        // Picking a look only queues its rendering, so the idle below must run before any test
        // reads a pixel, or the centre would still be white.
        Device.item((RecyclerView) editor.findViewById(R.id.makeup_listView), 1).performClick();
        Device.idle();
    }

    @Test
    public void aLookIsMadeUpAndApplyHandsItToThePhoto() {
        int madeUp = Device.centre(editor, R.id.image_view);
        assertNotEquals(WHITE, madeUp);
        // btn_effect opens the part panel that holds the eye toggle. The first click must change
        // the centre pixel, and the second must give back exactly the earlier colour, so toggling
        // twice is lossless.
        editor.findViewById(R.id.btn_effect).performClick();
        editor.findViewById(R.id.eye).performClick();
        Device.idle();
        assertNotEquals(madeUp, Device.centre(editor, R.id.image_view));
        editor.findViewById(R.id.eye).performClick();
        Device.idle();
        assertEquals(madeUp, Device.centre(editor, R.id.image_view));

        // Saving hands the made-up bitmap to image_display, the editor's main view, and brings the
        // tool bar back, so the same colour must appear there.
        editor.findViewById(R.id.ib_image_save).performClick();
        Device.idle();
        assertEquals(madeUp, Device.centre(editor, R.id.image_display));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_tools).getVisibility());
    }

    @Test
    public void backClosesThePartPanelFirstThenTheTool() throws Exception {
        editor.findViewById(R.id.btn_effect).performClick();
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.makeup_edit).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.layout_tools).getVisibility());
        editor.onBackPressed();
        // The second back press raises a dialog; btn_neg drops the look, so the editor's image
        // stays white and the tool bar returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        Device.idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_tools).getVisibility());
        assertEquals(WHITE, Device.centre(editor, R.id.image_display));
        // Shown again, the tool starts from the photo as it is.
        Device.tool(editor, R.id.tool_makeup);
        assertEquals(WHITE, Device.centre(editor, R.id.image_view));
        assertFalse(editor.findViewById(R.id.btn_compare).getVisibility() == View.VISIBLE);

        // A look tapped before the engine has the photo lets go of the progress.
        for (Fragment tool : editor.getFragmentManager().getFragments()) {
            // The tool is found by type among all attached fragments rather than by id, so every
            // makeup fragment present gets the fresh engine before the tap.
            if (tool instanceof MakeupFragment) Device.freshEngine(tool);
        }
        Device.item((RecyclerView) editor.findViewById(R.id.makeup_listView), 2).performClick();
        Device.idle();
        // Passes only if the progress dialog raised by the tap was dismissed rather than left
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
