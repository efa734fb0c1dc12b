/*
 * Base class for the app's activities that adds centered toast messages, a progress dialog, an
 * exit prompt and rotating interstitial ads from several ad libraries. Static counters shared by
 * every subclass instance decide which network is preloaded and which is shown. setContentView
 * preloads for the current slot. showAd tries that slot's network and then StartAppAd, advances
 * the slot, and after a successful show preloads for the next one. Ads come either on every eighth
 * maybeshowAd call or from onActivityResult once two minutes have passed since the last shown ad,
 * and blockAds stops both loading and showing.
 */
package com.lanvaria.sweetselfie;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClosed;
import com.makeupstudio.umakeup.R;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.Random;

@SuppressLint("NewApi")
abstract class BaseAdActivity extends FragmentActivity {

    /**
     * Rotation slot shared by all activities and taken modulo max_adIndex, so with 4 the slots
     * cycle 0,1,2,3; slot 3 preloads nothing and shows only StartAppAd.
     */
    private static int _adIndex = 0;
    private static int max_adIndex = 4;
    /**
     * Set at class load, so the timed path first fires two minutes after that, then two minutes
     * after each shown ad.
     */
    private static long lastAdTime = System.currentTimeMillis();
    private static int skipIndex = 0;

    static boolean blockAds = false;

    private StartAppAd mStartAppAd;
    private Interstitial mInterstitialAd;
    private FullScreenVideo mFullscreenAd;
    private AppLovinInterstitialAdDialog appLovininterstitialAd;
    private AppLovinAd loadedAd;
    private Toast mToast;

    /**
     * Cancels the previous toast first so rapid messages replace each other instead of queueing.
     */
    public void showMessage(String s) {
        if (mToast != null)
            mToast.cancel();

        mToast = new Toast(getApplicationContext());
        View view = thisActivity().getLayoutInflater().inflate(R.layout.message_layout, null);
        ((TextView) view.findViewById(R.id.tv_tips)).setText(s);
        mToast.setView(view);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }


    /**
     * Subclasses return the activity used for inflating views and hosting dialogs.
     */
    abstract protected FragmentActivity thisActivity();

    public void showMessage(int id) {
        showMessage(getString(id));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hook run when the user confirms the exit dialog; it does nothing unless a subclass overrides
     * it.
     */
    protected void onSaveOnExit() {}

    protected void showExitAlert() {
        (new GlobalDialog.Builder()).build(thisActivity()).setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positive runs the save hook without finishing here, negative finishes without
                // saving, and any other button does nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onSaveOnExit();
                } else if (which == DialogInterface.BUTTON_NEGATIVE)
                    thisActivity().finish();
            }
        }).show();
    }

    /**
     * Bound to the main looper so the progress calls below can be posted to the UI thread from
     * worker threads.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    protected final void showProgress() {
        // On the main thread the dialog changes at once; from another thread it is posted and
        // happens after the caller returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            GlobalDialogProgress.show(thisActivity());
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    GlobalDialogProgress.show(thisActivity());
                }
            });
        }
    }

    protected final void dismissProgress() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            GlobalDialogProgress.dismiss();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    GlobalDialogProgress.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shouldshowAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Only layouts containing an ad_view start preloading, using the current rotation slot.
        if (findViewById(R.id.ad_view) != null)
            loadNextAd();

        // A new AppLovin dialog is created on every setContentView, and hiding an ad requests the
        // next one into loadedAd.
        appLovininterstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
        appLovininterstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                loadApplovin();
            }
        });
    }

    private void loadNextAd() {
        if (!blockAds) {

            if (_adIndex % max_adIndex == 0) {
                mStartAppAd = new StartAppAd(thisActivity());
                // On API 16 and later a coin flip picks a rewarded video or the default StartApp
                // ad; older devices get the default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && new Random().nextBoolean())
                    mStartAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
                else
                    mStartAppAd.loadAd();
            }

            if (_adIndex % max_adIndex == 1) {
                // Created once per activity; its close callback reloads it so the next show finds
                // an ad ready.
                if (mInterstitialAd == null) {
                    mInterstitialAd = new Interstitial(getApplicationContext(), "YOUR_APPNEXT_PLACEMENT_ID");
                    mInterstitialAd.setAutoPlay(false);
                    mInterstitialAd.setOnAdClosedCallback(new OnAdClosed() {
                        @Override
                        public void onAdClosed() {
                            mInterstitialAd.loadAd();
                        }
                    });
                }
                // Skips the request when an ad from an earlier load is still waiting.
                if (!mInterstitialAd.isAdLoaded())
                    mInterstitialAd.loadAd();
            }

            if (_adIndex % max_adIndex == 2) {
                if (mFullscreenAd == null) {
                    mFullscreenAd = new FullScreenVideo(getApplicationContext(), "YOUR_APPNEXT_PLACEMENT_ID");
                    mFullscreenAd.setMute(true);
                    mFullscreenAd.setOnAdClosedCallback(new OnAdClosed() {
                        @Override
                        public void onAdClosed() {
                            mFullscreenAd.loadAd();
                        }
                    });
                }

                if (!mFullscreenAd.isAdLoaded())
                    mFullscreenAd.loadAd();
            }
        }
    }

    protected void maybeshowAd() {
        if (!blockAds) {
            // Example: calls one to seven only count; the eighth pushes skipIndex to 8, resets it
            // and tries to show.
            skipIndex++;
            if (skipIndex > 7) {
                skipIndex = 0;
                showAd();
            }
        }
    }

    protected void shouldshowAd() {
        // Example: 90 s after the last shown ad nothing happens; at 121 s showAd runs, and because
        // lastAdTime changes only on a successful show, a miss is tried again on the next call.
        if (!blockAds && System.currentTimeMillis() - lastAdTime > 120 * 1000) {
            showAd();
        }
    }

    // Rotates between ad networks; StartApp is the fallback when the scheduled one isn't ready.
    private void showAd() {

        if (!blockAds) {
            boolean shown = false;

            // Example: at slot 1 the interstitial is tried, then StartApp if it was not loaded;
            // the slot becomes 2 and, after a successful show, the fullscreen video is preloaded.
            if (_adIndex % max_adIndex == 2)
                shown = fullscreenvideo();

            if (_adIndex % max_adIndex == 1 && !shown)
                shown = interstitial();

            if (_adIndex % max_adIndex == 0 && !shown)
                shown = applovin();

            if (!shown)
                shown = startapp();

            // Advances even when nothing was shown, so a slot whose ad was not ready is not tried
            // again on the next attempt.
            _adIndex++;

            if (shown) {
                lastAdTime = System.currentTimeMillis();
                loadNextAd();
            }
        }
    }

    private boolean fullscreenvideo() {
        boolean shown = false;

        if (mFullscreenAd != null && mFullscreenAd.isAdLoaded()) {
            mFullscreenAd.showAd();
            shown = true;
        }

        return shown;
    }

    private boolean interstitial() {
        boolean shown = false;

        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.showAd();
            shown = true;
        }

        return shown;
    }

    private boolean applovin() {
        boolean shown = false;

        // Needs an ad delivered by loadApplovin; until one arrives, this slot falls through to
        // StartApp.
        if (loadedAd != null && appLovininterstitialAd != null) {
            appLovininterstitialAd.showAndRender(loadedAd);
            shown = true;
        }

        return shown;
    }

    private boolean startapp() {
        boolean shown = false;

        // Reports what showAd returns rather than assuming success once isReady is true.
        if (mStartAppAd != null && mStartAppAd.isReady())
            shown = mStartAppAd.showAd();

        return shown;
    }

    private void loadApplovin() {
        final AppLovinSdk sdk = AppLovinSdk.getInstance(this);
        // On success the ad is kept for applovin(); on failure loadedAd is cleared and a new
        // request is made at once.
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                loadedAd = appLovinAd;
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                loadedAd = null;
                loadApplovin();
            }
        });
    }
}
