/*
 * Tests the launcher's start screen and the app-wide setup it triggers, under Robolectric. App
 * start fills the screen metrics, the photo size and the image loader, and arms a reminder alarm
 * about a day away. The reminder receiver rotates through its messages and sets the next alarm.
 * Permissions are asked all at once on first launch and again per control, with request codes 15
 * and 16 that lead to the camera and the picker. Other tests cover the rating panel, which sends
 * to mail or the store depending on the stars, and the share text with the policy menu. The last
 * test checks that low memory empties the image cache.
 */
package com.lanvaria.sweetselfie;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;

import com.lanvaria.sweetselfie.imageloader.ImageLoader;
import com.makeupstudio.umakeup.R;
import com.makeupstudio.utils.SDKConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The next activity started, past the system's permission prompts.
     */
    private static Intent next(Activity activity) {
        Intent intent;
        // Robolectric records permission prompts as started activities, so they are skipped here.
        // Each call consumes what it reads: two calls return successive starts, and null means
        // none is left.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    @Test
    public void launcherShowsTheStartScreen() throws Exception {
        Device.prepare(true);
        Activity activity = Device.launch();
        assertTrue(activity instanceof StartActivity);
        List<String> shown = Device.shown(activity.getWindow().getDecorView());
        for (String control : new String[]{"Take picture", "Gallery", "Rate", "Share"}) {
            // The failure message prints the whole list of texts found, so a missing control can
            // be told apart from a renamed one.
            assertTrue(shown + " lacks " + control, shown.contains(control));
        }
        // No ad network here: the native ad slot stays empty.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.native_ad_view_app_wall)).getChildCount());
    }

    @Test
    public void appStartSetsMetricsAndTheDailyReminder() throws Exception {
        Device.prepare(true);
        Device.launch();
        // These values must be filled by the time the launch returns.
        assertTrue(SDKConst.width > 0 && SDKConst.height > 0 && SDKConst.topMargin > 0);
        assertTrue(SelfieCameraApp.photo_size > 0);
        assertNotNull(ImageLoader.getInstance());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The delay is measured against elapsedRealtime because the alarm type counts in that
        // clock. The 22 to 26 hour window brackets one day.
        long delay = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(delay >= TimeUnit.HOURS.toMillis(22) && delay <= TimeUnit.HOURS.toMillis(26));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.makeupstudio.umakeup.notification", fired.getAction());
    }

    /**
     * Cancels the reminder through the app's own PendingIntent and checks that no alarm is left.
     */
    private static void cancelReminder(Context context, AlarmManager alarms) {
        Intent reminder = new Intent(context, ReminderReceiver.class).setAction(context.getPackageName() + ".notification");
        // Request code 100, FLAG_UPDATE_CURRENT and an intent with the same component and action
        // must match the alarm the app set, or cancel would leave it and the assert would fail.
        alarms.cancel(PendingIntent.getBroadcast(context, 100, reminder, PendingIntent.FLAG_UPDATE_CURRENT));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void reminderRotatesItsMessagesAndSetsTheNextAlarm() {
        Device.prepare(true);
        Context context = Device.app();
        // 7 is the last of eight indices, so title_8 and msg_8 are shown and 7 + 1 is stored back
        // as 0.
        context.getSharedPreferences("reminder_pref", 0).edit().putInt("_index", 7).commit();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first means that any alarm found after onReceive can only have been set by
        // the receiver.
        cancelReminder(context, alarms);
        new ReminderReceiver().onReceive(context, new Intent(context.getPackageName() + ".notification"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read under id 100; tapping it opens StartActivity.
        Notification notification = shadowOf(manager).getNotification(100);
        assertEquals(context.getString(R.string.title_8), shadowOf(notification).getContentTitle().toString());
        assertEquals(context.getString(R.string.msg_8), shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        // After the eighth message the rotation starts again at the first.
        assertEquals(0, context.getSharedPreferences("reminder_pref", 0).getInt("_index", -1));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        cancelReminder(context, alarms);
        // A boot-completed broadcast also sets the alarm again.
        new ReminderReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void firstLaunchAsksForAllPermissionsAndRecordsThem() throws Exception {
        Device.prepare(false);
        Activity activity = Device.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // All three permissions go in one request with code 11. Even when all are denied, each is
        // recorded as checked under "checked_perm" plus its name in the default preferences.
        assertEquals(11, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        activity.onRequestPermissionsResult(11, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        for (String permission : request.requestedPermissions) {
            assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("checked_perm" + permission, false));
        }
        // Code 11 only records: nothing starts.
        assertNull(next(activity));
    }

    @Test
    public void controlsAskForMissingPermissionsThenGoOn() throws Exception {
        Device.prepare(false);
        // Storage is marked as checked and its rationale flag is true, so each control asks again
        // with its own request code: 15 for the camera and 16 for the gallery.
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putBoolean("checked_perm" + Manifest.permission.WRITE_EXTERNAL_STORAGE, true).commit();
        Activity activity = Device.launch();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.findViewById(R.id.im_take_pic).performClick();
        assertEquals(15, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.findViewById(R.id.tv_pick_image).performClick();
        assertEquals(16, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(next(activity));

        Device.prepare(true);
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The granted results are replayed by hand with the same codes: 15 goes on to
        // CaptureActivity and 16 to ImageSelectionActivity.
        activity.onRequestPermissionsResult(15, asked, granted);
        assertEquals(CaptureActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.onRequestPermissionsResult(16, asked, granted);
        assertEquals(ImageSelectionActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void permanentlyDeniedStorageOffersTheSettingsPage() throws Exception {
        Device.prepare(false);
        // With both permissions recorded as checked and no rationale flag set, tapping the camera
        // shows a dialog. Its positive button opens the app's own details page in settings.
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit()
                .putBoolean("checked_perm" + Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
                .putBoolean("checked_perm" + Manifest.permission.CAMERA, true).commit();
        Activity activity = Device.launch();
        activity.findViewById(R.id.im_take_pic).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need Storage Permission!!", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings start is posted, so the looper must run before next() can see it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = next(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.makeupstudio.umakeup", settings.getDataString());
    }

    private static Intent rate(float stars) throws Exception {
        // Rate now stays disabled until the rating listener fires. The listener is called directly
        // with fromUser true, as a touch would report it.
        Activity activity = Device.launch();
        activity.findViewById(R.id.tv_rate_app).performClick();
        View panel = activity.findViewById(R.id.linear_rate);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The open panel takes a tap on it, so none reaches the controls drawn under it.
        assertTrue(panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        View rateNow = activity.findViewById(R.id.btn_rate_now);
        assertFalse(rateNow.isEnabled());
        RatingBar bar = activity.findViewById(R.id.rating_bar);
        bar.setRating(stars);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        assertTrue(rateNow.isEnabled());
        rateNow.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_thanks_title).getVisibility());
        // The thanks view shows first. Two seconds of looper time let the delayed start happen,
        // and this helper returns that start.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return next(activity);
    }

    @Test
    public void ratingBelowFourAsksForFeedbackElseOpensTheStore() throws Exception {
        Device.prepare(true);
        // 3 stars, below 4, yields a chooser around a message/rfc822 mail to the feedback address.
        // 4 stars yields a VIEW of the store link for the app's package.
        Intent feedback = rate(3);
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Intent store = rate(4);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.makeupstudio.umakeup", store.getDataString());
    }

    @Test
    public void backClosesTheRatePanelBeforeLeaving() throws Exception {
        Device.prepare(true);
        Activity activity = Device.launch();
        activity.findViewById(R.id.tv_rate_app).performClick();
        // Each second of looper time lets posted work run before a visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // While the panel is open, back only hides it and the activity keeps running. rate later
        // hides it too, and only then does back finish the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.linear_rate).getVisibility());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.tv_rate_app).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.btn_rate_later).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.linear_rate).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheStoreLinkAndTheMenuOpensThePolicy() throws Exception {
        Device.prepare(true);
        StartActivity activity = (StartActivity) Device.launch();
        activity.findViewById(R.id.tv_share_app).performClick();
        Intent chooser = next(activity);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent whose text ends with the store details query for the
        // app.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.makeupstudio.umakeup"));

        // onOverFlow takes any view as the popup anchor. The menu listener is fired directly with
        // the policy item, which must open the policy https page.
        activity.onOverFlow(activity.findViewById(R.id.tv_share_app));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Privacy policy", popup.getMenu().findItem(R.id.action_policy).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_policy));
        assertEquals("https://privacy.example/policy", next(activity).getDataString());
    }

    @Test
    public void lowMemoryEmptiesTheImageCache() throws Exception {
        Device.prepare(true);
        Device.launch();
        ImageView first = new ImageView(Device.app());
        // The first display of an asset uri needs idle before its drawable appears. A second
        // display of the same uri fills the view at once without idle, which shows it was served
        // from memory.
        ImageLoader.getInstance().DisplayImage("asset:filter/filter_thumb_none.webp", first);
        Device.idle();
        assertNotNull(first.getDrawable());
        ImageView cached = new ImageView(Device.app());
        ImageLoader.getInstance().DisplayImage("asset:filter/filter_thumb_none.webp", cached);
        assertNotNull(cached.getDrawable());

        // After onLowMemory the same uri leaves the view without a drawable when no idle is run,
        // so the memory cache was emptied.
        Device.app().onLowMemory();
        ImageView again = new ImageView(Device.app());
        ImageLoader.getInstance().DisplayImage("asset:filter/filter_thumb_none.webp", again);
        assertNull(again.getDrawable());
    }
}
