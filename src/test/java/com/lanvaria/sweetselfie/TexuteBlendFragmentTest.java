/*
 * Robolectric tests for the editor's texture tool. Each test saves a 100×100 grey photo, opens it
 * in EditingActivity and picks texture list entries by index. Item 0 takes the texture off, and
 * other items screen-blend one over the photo. The strength bar blends again at a new alpha, and
 * backing out asks whether to apply or discard.
 */
package com.lanvaria.sweetselfie;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.makeupstudio.umakeup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TexuteBlendFragmentTest {
    /**
     * Opaque grey with each channel 0x40 (64), so red alone stands for lightness and an untouched
     * photo reads 0x40.
     */
    private static final int GREY = 0xFF404040;
    private EditingActivity editor;
    private RecyclerView textures;

    @Before
    public void setUp() throws Exception {
        Device.prepare(true);
        editor = Device.editor(Device.image(new File(Device.app().getExternalCacheDir(), "grey.png"), 100, 100, GREY));
        Device.tool(editor, R.id.tool_texture);
        textures = editor.findViewById(R.id.filter_listView);
    }

    private int shown() {
        return Color.red(Device.centre(editor, R.id.image_display));
    }

    @Test
    public void aTextureIsScreenBlendedOverThePhotoAndTheOriginalTakesItOff() {
        assertEquals(29, textures.getAdapter().getItemCount());
        Device.item(textures, 2).performClick();
        // The texture's light centre screened over grey: 1 - (1 - a)(1 - b) is lighter than both.
        assertTrue(shown() > 0x40 + 0x40);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.overlay_frame).getVisibility());
        Device.item(textures, 3).performClick();
        assertTrue(shown() > 0x80);
        // Exactly 0x40 again means item 0 removes the texture rather than blending another.
        Device.item(textures, 0).performClick();
        assertEquals(0x40, shown());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.overlay_frame).getVisibility());
    }

    @Test
    public void theStrengthBarBlendsAgainAtTheNewAlpha() {
        Device.item(textures, 2).performClick();
        int full = shown();
        View bar = editor.findViewById(R.id.sb_overlay_alpha);
        // The drag runs from the bar's right end to its middle, and the toast must echo the
        // percent that item_val shows.
        Device.drag(bar, bar.getWidth(), bar.getWidth() / 2f);
        String percent = ((TextView) editor.findViewById(R.id.item_val)).getText().toString();
        assertEquals("Alpha " + percent, Device.toast());
        int half = shown();
        assertTrue(half > 0x40 && half < full);
        // At 0% the photo reads 0x40, so zero alpha leaves it untouched.
        Device.drag(bar, bar.getWidth() / 2f, 0);
        assertEquals("Alpha 0%", Device.toast());
        assertEquals(0x40, shown());
    }

    @Test
    public void leavingAfterAChangeAsksToApplyOrDiscard() {
        Device.item(textures, 2).performClick();
        int blended = shown();
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Device.idle();
        assertEquals(blended, shown());

        // After btn_pos the blend is kept, so item 0 now gives the blended photo back instead of
        // the grey.
        Device.tool(editor, R.id.tool_texture);
        Device.item(textures, 0).performClick();
        assertEquals(blended, shown());
        Device.item(textures, 5).performClick();
        editor.onBackPressed();
        // btn_neg drops the newer texture, returning to the applied blend and to the layout_tools
        // bar.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        Device.idle();
        assertEquals(blended, shown());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_tools).getVisibility());
    }
}
