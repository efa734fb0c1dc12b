/*
 * Posts a daily reminder notification whose title and text rotate through eight string pairs, and
 * keeps one alarm pending for the next reminder. start and scheduleNotification arm a wakeup alarm
 * about a day ahead that broadcasts back to this receiver with a package-specific action.
 * onReceive then shows the pair at the index stored in the "reminder_pref" preferences, re-arms
 * the alarm and advances the index. After a reboot the alarm is armed again from the
 * BOOT_COMPLETED broadcast.
 */
package com.lanvaria.sweetselfie;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.makeupstudio.MakeupstudioApp;
import com.makeupstudio.umakeup.R;

import java.util.Random;

public class ReminderReceiver extends BroadcastReceiver {
	public ReminderReceiver() {
	}
	/**
	 * titles and desc are read with the same index, but the index is bounded by desc.length only,
	 * so both arrays must keep the same length.
	 */
	static private int[] titles={R.string.title_1,R.string.title_2,
			R.string.title_3,R.string.title_4,R.string.title_5,R.string.title_6,R.string.title_7,
			R.string.title_8,};
	static private int[] desc={R.string.msg_1,R.string.msg_2,
			R.string.msg_3,R.string.msg_4,R.string.msg_5,R.string.msg_6,R.string.msg_7,
			R.string.msg_8};
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent!=null) {
			String action=intent.getAction();
			if(action!=null){
				if( action.equals(Intent.ACTION_BOOT_COMPLETED))
				{
					//Once the device gets rebooted, add the pending daily local notification to the alarm manager again.
					start(context,true);
				}
				else if (action.equals(context.getPackageName() + ".notification"))
				{
					// Show notification
					SharedPreferences prefs=context.getSharedPreferences("reminder_pref",Context.MODE_PRIVATE);
					// The index starts at 0 on first delivery and the modulo keeps any stored
					// value inside the arrays. Example: a stored 7 shows the eighth pair, then
					// becomes 8, fails the bound check and wraps to 0.
					int last_sel=prefs.getInt("_index",0);
					showNotification(context,(last_sel%desc.length));
					scheduleNotification(context);//Once the notification is displayed, add the next day local notification to alarm manager again.
					++last_sel;
					if(!(last_sel<desc.length))
					{
						last_sel=0;
					}
					// apply updates the in-memory preferences at once and writes to disk in the
					// background.
					prefs.edit().putInt("_index",last_sel).apply();
				}
			}
		}
	}
	/**
	 * Every call re-arms the alarm about a day from now, whatever the isFirstTime flag holds; the
	 * flag itself is only cleared here.
	 */
	private static void start(Context context, boolean isOnBoot){
		SharedPreferences prefs=context.getSharedPreferences("reminder_pref",Context.MODE_PRIVATE);
		if(prefs.getBoolean("isFirstTime", true)||isOnBoot)
		{
			prefs.edit().putBoolean("isFirstTime", false).apply();
		}
		scheduleNotification(context);
	}
	public static void start(Context context) {
		start(context,false);
	}
	public static void scheduleNotification(Context context) {
		//Schedule next day's notification, shifted randomly by up to two hours either way.
		Intent notificationIntent = new Intent(context,ReminderReceiver.class);
		notificationIntent.setAction(context.getPackageName() + ".notification");
		// Request code 100 with the same component and action always yields the same
		// PendingIntent, so each scheduling replaces the earlier alarm rather than adding one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// One day in ms (86,400,000) plus 0 to 119 whole minutes with a random sign. For example,
		// 45 and false give 86,400,000 - 2,700,000 = 83,700,000 ms, about 23 h 15 min, and the
		// result always lies between about 22 h 1 min and 25 h 59 min.
		long delayInMillis=(24*60*60*1000)+((new Random().nextInt(120)*(new Random().nextBoolean()?1:-1))*60*1000L);
		schedule( context,  pendingIntent,delayInMillis);
	}
	@SuppressLint("NewApi")
	private static void schedule(Context context, PendingIntent pendingIntent, long delayInMillis) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first drops any alarm already armed for this PendingIntent before the new
		// time is set.
		alarmManager.cancel(pendingIntent);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device. Before KitKat set is
			// exact; from KitKat on set may be batched, so setExact is used there.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+delayInMillis, pendingIntent);
		}else{
			alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+delayInMillis, pendingIntent);
		}
	}
	public static void showNotification(Context context, int index){

		// API 26 and above needs the builder from MakeupstudioApp.getNotificationBuilder, used in
		// showNotificationOreo.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			ReminderReceiver.showNotificationOreo(context,index);
		} else {
			// index must lie in 0..7; onReceive ensures this with its modulo.
			String _desc=context.getString(desc[index]);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setAutoCancel(true);
			builder.setContentTitle(context.getString(titles[index]));
			// From Lollipop the small icon is drawn as a silhouette tinted by setColor; older
			// versions show the full logo as both small and large icon.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setSmallIcon(R.drawable.ic_notification);
				builder.setColor(0xFFFF6779);
			} else {
				builder.setSmallIcon(R.drawable.logo);
				builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
			}
			builder.setContentText(_desc);
			// Tapping the notification opens StartActivity.
			builder.setContentIntent(PendingIntent.getActivity(
					context,
					101,
					new Intent(context, StartActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT)
			);
			builder.setShowWhen(true);
			Notification notification = builder.build();
			NotificationManager notificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 100 makes each reminder replace the previous one still shown instead of
			// stacking.
			notificationManager.notify(100, notification);
		}
	}
	@SuppressLint("NewApi")
	public static void showNotificationOreo(Context context, int index)
	{
		String _desc=context.getString(desc[index]);
		// Same content as the compat path, but built on the framework builder obtained from
		// MakeupstudioApp; the large icon is set here in every case.
		Notification.Builder builder= MakeupstudioApp.getNotificationBuilder(context);
		builder.setAutoCancel(true);
		builder.setContentTitle(context.getString(titles[index]));
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setColor(0xFFFF6779);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
		builder.setContentText(_desc);
		builder.setContentIntent(PendingIntent.getActivity(
				context,
				101,
				new Intent(context, StartActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT)
		);
		builder.setShowWhen(true);
		Notification notification = builder.build();
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(100, notification);
	}

}
