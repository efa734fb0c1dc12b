/*
 * Shows a photo passed in as the launching intent's data URI, with buttons to share it and an
 * occasional rate prompt. onCreate builds the views, decides through SharedPreferences whether the
 * rate panel appears, and then decodes the image on a single background thread before posting the
 * bitmap back through mHandler. A rating under 4 opens an email chooser and a higher rating opens
 * the store page, both after a 2-second delay. The animating flag, set on rate clicks and cleared
 * when the slide-out animation ends, keeps back presses from closing the screen mid-animation.
 */
package com.lanvaria.sweetselfie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.isseiaoki.simplecropview.util.Logger;
import com.isseiaoki.simplecropview.util.Utils;
import com.lanvaria.sweetselfie.util.Common;
import com.makeupstudio.umakeup.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the saved photo with share buttons and an optional rating prompt.
 */
@SuppressLint("NewApi")
public class FinalActivity extends BaseAdActivity {
    /**
     * Filled in only by startLoad and used as the share payload, so sharing before a load has
     * started passes null.
     */
    private ImageView mImageView;
    private Uri mImageUri;

    private View linRate, btnRateNow;
    private RatingBar mRatingBar;
    private ExecutorService mExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        setupViews();


        // Must exist before startLoad, which submits the decode task to it; it is shut down in
        // onDestroy.
        mExecutor = Executors.newSingleThreadExecutor();

        final Intent intent = getIntent();
        final Uri source = intent.getData();

        // A missing data URI makes startLoad finish the activity at once.
        startLoad(source);


    }

    @Override
    protected void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    private void setupViews() {
        mImageView = findViewById(R.id.image_saved_photo);


        // rate us dialog
        linRate = findViewById(R.id.linear_rate);
        btnRateNow = findViewById(R.id.btn_rate_now);
        // Stays disabled until the user sets a rating above zero, so a zero rating can't be
        // submitted.
        btnRateNow.setEnabled(false);
        mRatingBar = findViewById(R.id.rating_bar);
        mRatingBar.setScaleX(0.7f);
        mRatingBar.setScaleY(0.7f);
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser && rating > 0) {
                    btnRateNow.setEnabled(true);
                }
            }
        });

        // Checked on every creation, and each call also advances the stored launch counter.
        linRate.setVisibility(canShowRate());

    }

    /**
     * Set when the rate panel starts leaving and cleared in onAnimationEnd; onBackPressed ignores
     * back presses while it is true.
     */
    private boolean animating = false;

    /**
     * Plays the left-out animation on the view and sets it to GONE once the animation ends, which
     * is when back presses work again.
     */
    private void startAgainAnim(final View targetView) {
        Animation animation = AnimationUtils.loadAnimation(targetView.getContext(), R.anim.view_left_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                targetView.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        targetView.startAnimation(animation);
    }

    // Shows the rate prompt every 5th launch once 2 hours have passed since the last prompt, otherwise every 10th launch
    private int canShowRate() {
        // The first call has no stored time, so the default is now and less than 2 hours have
        // passed; launchCount 0 % 10 == 0 shows the panel, then stores now and count 1. A later
        // call at count 5 more than 2 hours after that shows it again, but at count 5 within 2
        // hours it does not.
        int visibility = View.GONE;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FinalActivity.this);
        long lastDismissTime = pref.getLong("last_rate_time", System.currentTimeMillis());
        int launchCount = pref.getInt("launchCount", 0);

        // 2 * 60 * 60 * 1000 is 7,200,000 ms, or 2 hours.
        boolean show = false;
        if (System.currentTimeMillis() - lastDismissTime > 2 * 60 * 60 * 1000)
            show = launchCount % 5 == 0;
        else
            show = launchCount % 10 == 0;

        launchCount++;

        // The time is stored only when the panel is shown, so the 2-hour window counts from the
        // last time it appeared.
        if (show) {
            visibility = View.VISIBLE;
            pref.edit().putLong("last_rate_time", System.currentTimeMillis()).putInt("launchCount", launchCount).apply();
        } else
            pref.edit().putInt("launchCount", launchCount).apply();

        return visibility;
    }


    public void onRateClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_rate_now:
                // Read now, before the rating bar is disabled and shrunk, and captured for the
                // delayed decision below.
                final float value = mRatingBar.getRating();

                findViewById(R.id.tv_thanks_title).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_rate_title).setVisibility(View.GONE);
                findViewById(R.id.rel_bottom).setVisibility(View.INVISIBLE);

                animating = true;
                mRatingBar.setEnabled(false);
                mRatingBar.setScaleX(0.35f);
                mRatingBar.setScaleY(0.35f);

                // Waits 2000 ms so the thank-you text stays visible before the panel slides out
                // and the next screen opens; a rating below 4, such as 3.5, goes to feedback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAgainAnim(linRate);
                        if (value < 4f)
                            FinalActivity.this.feedback();
                        else
                            FinalActivity.this.rates();
                    }
                }, 2000);

                break;
            // Skipping the rating just hides the panel without recording anything.
            case R.id.btn_rate_later:
                animating = true;
                startAgainAnim(linRate);
                break;
        }
    }

    private void feedback() {
        try {

            // The message/rfc822 type limits the chooser to apps that handle email, with the
            // recipient and subject filled in.
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // set the type to 'email'
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Improvement suggestions for " + getString(R.string.app_name));
            startActivityForResult(Intent.createChooser(emailIntent, "Send feedback via"), 200);
        } catch (Exception e) {

        }
    }

    private void rates() {
        Intent goToMarket;
        try {
            // The market scheme opens the store app directly; when nothing handles it, the
            // exception path opens the same listing over http in a browser.
            goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(goToMarket);
        } catch (Exception e) {
            goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(goToMarket);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press while the rate panel shows only hides the panel, and a second press leaves
        // the screen.
        if (!animating)
            if (linRate.getVisibility() == View.VISIBLE)
                startAgainAnim(linRate);
            else
                super.onBackPressed();
    }

    public void onClick(View v) {


        int id = v.getId();
        switch (id) {
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.image_home:

                // CLEAR_TOP brings back an existing StartActivity and drops the activities above
                // it, and finish removes this one as well.
                startActivity(new Intent(this, StartActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;

        }

    }

    public void onClickShare(View v) {
        int id = v.getId();
        switch (id) {
            // Each button tries its target app's package (two packages for the first one) and
            // falls back to a not-installed message naming the app.
            case R.id.image_share_facebook:
                if (isAppInstalled(this, "com.facebook.katana"))
                    Common.onShareImage(this, mImageUri, "com.facebook.katana");
                else if (isAppInstalled(this, "com.facebook.lite"))
                    Common.onShareImage(this, mImageUri, "com.facebook.lite");
                else
                    showMessage("Facebook");
                break;
            case R.id.image_share_instagram:
                if (isAppInstalled(this, "com.instagram.android"))
                    Common.onShareImage(this, mImageUri, "com.instagram.android");
                else
                    showMessage("Instagram");
                break;
            case R.id.image_share_whatsapp:
                if (isAppInstalled(this, "com.whatsapp"))
                    Common.onShareImage(this, mImageUri, "com.whatsapp");
                else
                    showMessage("WhatsApp");
                break;
            case R.id.image_share_twitter:
                if (isAppInstalled(this, "com.twitter.android"))
                    Common.onShareImage(this, mImageUri, "com.twitter.android");
                else
                    showMessage("Twitter");

                break;
            case R.id.image_share_more:
                // Passes no target package, so the user can pick any app that accepts the image.
                Common.onShareImage(this, mImageUri, null);
                break;
        }
    }

    @Override
    public void showMessage(String msg) {
        // Puts the app name into the app_not_installed string before showing it.
        super.showMessage(getString(R.string.app_not_installed, msg));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the false result.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    protected FragmentActivity thisActivity() {
        return this;
    }

    public void startLoad(Uri mSourceUri) {

        if (mSourceUri == null) {
            postErrorOnMainThread();
        } else {
            mImageUri = mSourceUri;
            showProgress();
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    final int maxSize = Utils.getMaxSize();
                    // Decodes to the longer screen side, so a 1080x1920 window asks for 1920; a
                    // size of 0 falls back to Utils.getMaxSize().
                    int requestSize = Math.max(Common.getWindowWidth(getApplicationContext()), Common.getWindowHeight(getApplicationContext()));
                    if (requestSize == 0) requestSize = maxSize;
                    try {
                        final Bitmap sampledBitmap =
                                Utils.decodeSampledBitmapFromUri(FinalActivity.this, mSourceUri, requestSize);
                        // The bitmap is set and the progress hidden through mHandler rather than
                        // on the worker thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mImageView.setImageBitmap(sampledBitmap);
                                dismissProgress();
                            }
                        });
                    } catch (OutOfMemoryError e) {
                        Logger.e("OOM Error: " + e.getMessage(), e);
                        postErrorOnMainThread();
                    } catch (Exception e) {
                        Logger.e("An unexpected error has occurred: " + e.getMessage(), e);
                        postErrorOnMainThread();
                    }
                }
            });
        }
    }

    private void postErrorOnMainThread() {
        // finish runs directly when already on the main looper, as in the null-URI case in
        // startLoad, and is posted otherwise, as from the decode thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finish();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

}
