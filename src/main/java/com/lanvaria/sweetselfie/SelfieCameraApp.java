/*
 * Application subclass that, on each process start, sets up the ad SDKs, shared screen-size values
 * and the image loader, and arms the daily reminder; it also empties the image cache on low
 * memory.
 */
package com.lanvaria.sweetselfie;

import android.content.Context;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdk;
import com.lanvaria.sweetselfie.imageloader.ImageLoader;
import com.lanvaria.sweetselfie.util.Common;
import com.makeupstudio.MakeupstudioApp;
import com.makeupstudio.SmartAdBanner;
import com.makeupstudio.utils.SDKConst;

public class SelfieCameraApp extends MakeupstudioApp
{
	public static Context _appContext;
	public static int photo_size=0;
	@Override
	public void onCreate() {
		super.onCreate();
		_appContext=getApplicationContext();
		SmartAdBanner._APPNEXTBANNER=APPNEXT;
		AppLovinSdk.initializeSdk(_appContext);
		SDKConst.topMargin=dpToPx(getApplicationContext(),48);
		int gridColumn=4;
		if(Common.isTablet(_appContext))
		{
			gridColumn=5;
		}
		// Grid cell size in pixels. For example, a width of 1080 with 4 columns gives 1080 / 4.1 =
		// 263, so the extra 0.1 keeps four cells just under the width.
		photo_size = (int) (getResources().getDisplayMetrics().widthPixels/(gridColumn+0.1F));
		DisplayMetrics dm=getResources().getDisplayMetrics();
		SDKConst.width=dm.widthPixels;
		SDKConst.height=dm.heightPixels;
        ImageLoader.init(_appContext);
		// Because this runs on every process start, each start pushes the reminder alarm back to
		// about a day from now.
		ReminderReceiver.start(getApplicationContext());
	}

	///For performing low memory Handling
	@Override
	public void onLowMemory() {
		ImageLoader.getInstance().clearCache();
		super.onLowMemory();
	}
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * (context.getResources().getDisplayMetrics().density));
	}
	public static final String APPNEXT="YOUR_APPNEXT_PLACEMENT_ID";
}
