/*
 * Checks the screen shown after saving: it shows the photo handed in its intent's data, or closes
 * without one. It also shares to installed apps, prompts for a rating by counts kept in default
 * shared preferences, and goes home. open() builds the screen on a URI and idles. prompt() writes
 * the stored count and last-shown time before opening, so each rate check starts from a known
 * state.
 */
package com.lanvaria.sweetselfie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.makeupstudio.umakeup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        Device.prepare(true);
        photo = Uri.fromFile(Device.image(new File(Device.app().getExternalCacheDir(), "saved.jpg"), 300, 400, 0xFF3366FF));
    }

    private static FinalActivity open(Uri uri) {
        FinalActivity activity = Robolectric.buildActivity(FinalActivity.class,
                new Intent(Device.app(), FinalActivity.class).setData(uri)).setup().get();
        Device.idle();
        return activity;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Device.app());
    }

    @Test
    public void showsTheSavedPhotoOrCloses() {
        FinalActivity activity = open(photo);
        assertNotNull(((ImageView) activity.findViewById(R.id.image_saved_photo)).getDrawable());
        assertFalse(activity.isFinishing());
        // A null URI still builds the screen, which then finishes; prompt() relies on this to read
        // the rate panel without a photo.
        assertTrue(open(null).isFinishing());
    }

    @Test
    public void shareSendsThePhotoToAnInstalledAppOrSaysItIsMissing() {
        PackageInfo lite = new PackageInfo();
        lite.packageName = "com.facebook.lite";
        // Only the lite package is installed, so the Facebook share goes to it; Instagram has no
        // package, so its button only toasts.
        shadowOf(Device.app().getPackageManager()).installPackage(lite);
        FinalActivity activity = open(photo);
        activity.findViewById(R.id.image_share_facebook).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.lite", share.getPackage());
        assertEquals(photo, share.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.image_share_instagram).performClick();
        assertEquals("Instagram is not installed", Device.toast());
        activity.findViewById(R.id.image_share_more).performClick();
        // The more control wraps the share in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static int prompt(int launchCount, long sinceLastShown) {
        prefs().edit().putInt("launchCount", launchCount)
                .putLong("last_rate_time", System.currentTimeMillis() - sinceLastShown).commit();
        return open(null).findViewById(R.id.linear_rate).getVisibility();
    }

    @Test
    public void ratePromptShowsOnEveryTenthVisitOrEveryFifthAfterTwoHours() {
        assertEquals(View.VISIBLE, open(photo).findViewById(R.id.linear_rate).getVisibility());
        // The first visit shows the prompt and leaves the stored count at 1; the second visit does
        // not show it.
        assertEquals(1, prefs().getInt("launchCount", 0));
        assertEquals(View.GONE, open(photo).findViewById(R.id.linear_rate).getVisibility());
        long hour = TimeUnit.HOURS.toMillis(1);
        // Count 10 shows the prompt at once. Count 5 shows it after 3 hours but not after 1. Count
        // 7 does not show it even after 3 hours.
        assertEquals(View.VISIBLE, prompt(10, 0));
        assertEquals(View.GONE, prompt(5, hour));
        assertEquals(View.VISIBLE, prompt(5, 3 * hour));
        assertEquals(View.GONE, prompt(7, 3 * hour));
    }

    @Test
    public void ratePanelSendsHighRatingsToTheStoreAndBackClosesItFirst() {
        FinalActivity activity = open(photo);
        RatingBar bar = activity.findViewById(R.id.rating_bar);
        bar.setRating(5);
        // setRating from code reports fromUser as false, so the listener is called directly as a
        // user's 5-star choice would call it.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 5, true);
        activity.findViewById(R.id.btn_rate_now).performClick();
        // Delayed work posted by rate now runs before the store intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("market://details?id=com.makeupstudio.umakeup", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_rate).getVisibility());

        // A count of 0 makes the next visit prompt again, as the first visit did.
        prefs().edit().putInt("launchCount", 0).commit();
        FinalActivity prompted = open(photo);
        prompted.onBackPressed();
        // While the panel is up, back closes it and keeps the screen; the back control then
        // finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, prompted.findViewById(R.id.linear_rate).getVisibility());
        assertFalse(prompted.isFinishing());
        prompted.findViewById(R.id.image_back).performClick();
        assertTrue(prompted.isFinishing());
    }

    @Test
    public void homeReturnsToTheStartScreen() {
        FinalActivity activity = open(photo);
        activity.findViewById(R.id.image_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to the existing start screen, and this screen finishes.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
