/*
 * Home screen that opens the camera or the image picker once runtime permissions are in place,
 * lets the user share or rate the app, and shows a native ad. Each permission that has been asked
 * is remembered under a "checked_perm" preference key, so a later denial can be told apart from a
 * first request and sent to the settings screen. The blocked action resumes in
 * onRequestPermissionsResult by request code: 15 for the camera, 16 for the picker. The rating
 * panel slides in and out, and the animating flag blocks back presses while it moves. An ad is
 * loaded on resume whenever none is held in _nativeAd, and it is destroyed on failure and on
 * destroy.
 */
package com.lanvaria.sweetselfie;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.appnext.core.AppnextError;
import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.makeupstudio.umakeup.R;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends BaseAdActivity {
    /**
     * Destroys the held ad and clears the field, so the next onResume starts a new load.
     */
    public void releaseAd() {
        if(_nativeAd!=null) {
            _nativeAd.destroy();
            _nativeAd = null;
        }
    }

    private void initNative() {
        final FrameLayout parent=findViewById(R.id.native_ad_view_app_wall);
        // The placement id is shared with SelfieCameraApp.
        final NativeAd nativeAd=new NativeAd(this, SelfieCameraApp.APPNEXT);
        nativeAd.setPrivacyPolicyColor(Color.TRANSPARENT);
        nativeAd.setPrivacyPolicyPosition(1);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(final NativeAd native_ad) {
                super.onAdLoaded(native_ad);
                // Uses the captured instance rather than the callback argument to fill and attach
                // the ad view.
                getAdView(parent,nativeAd);
            }

            @Override
            public void onError(final NativeAd native_ad, AppnextError appnextError) {
                super.onError(native_ad, appnextError);
                // The view changes are posted to the UI thread. Clearing the container and the
                // field lets the next onResume retry the load.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeAllViews();
                        releaseAd();
                    }
                });
            }
        });
        // Empties the container before the new load so an older ad view is not left showing.
        parent.removeAllViews();
        // Held while it loads, so onDestroy and a failed load release it.
        _nativeAd=nativeAd;
        // Requests static creatives with static-only caching.
        nativeAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the load when an ad is already held, so returning to this screen keeps the current
        // ad.
        if(_nativeAd==null) {
            initNative();
        }
    }
    @Override
    protected void onDestroy() {
        // Releases the held ad so it is not kept past this activity.
        releaseAd();
        super.onDestroy();
    }
    private boolean animating=false;
    private View linRate;
    private View btnRateNow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with it.
        setTheme(R.style.AppTheme);
        // blockAds comes from BaseAdActivity; this ad SDK starts only when it is false.
        if(!blockAds) {
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        }
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_start);
            // Zero animation ids switch off the transition into this screen.
            overridePendingTransition(0, 0);
            setupViews();
            findViewById(R.id.im_take_pic).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The camera needs both storage and camera permissions. If either is missing,
                    // a request is made with code 15 and onTakePicture runs later from
                    // onRequestPermissionsResult.
                    if(checkAndRequestPermissionsCam(15))
                        onTakePicture();
                }
            });
            findViewById(R.id.tv_pick_image).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Picking needs only storage; a missing grant leads to request code 16 and to
                    // onPickImage later.
                    if(checkAndRequestPermissions(16))
                        onPickImage();
                }
            });
            findViewById(R.id.tv_rate_app).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // A rating given earlier left the thanks state; the panel opens ready to rate.
                    findViewById(R.id.tv_thanks_title).setVisibility(View.GONE);
                    findViewById(R.id.tv_rate_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.rel_bottom).setVisibility(View.VISIBLE);
                    mRatingBar.setEnabled(true);
                    // Restores the full-size rating bar, which onRateClick shrinks to 0.35 after a
                    // rating.
                    mRatingBar.setScaleX(0.7F);
                    mRatingBar.setScaleY(0.7F);
                    // animating is not set here; startShowAnim clears it when the slide-in ends.
                    startShowAnim(linRate);
                }
            });
            findViewById(R.id.tv_share_app).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    try
                    {
                        Intent shareintent = new Intent(Intent.ACTION_SEND);
                        // NEW_TASK starts the chooser in its own task. Any exception while
                        // starting it is caught, so the tap then does nothing.
                        shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareintent.setType("text/plain");
                        shareintent.putExtra(Intent.EXTRA_TEXT, "Hi,Check out this awesome \"" +
                                getString(R.string.app_name) + "\" app for taking best selfie ,available at Google Play store for FREE \n" +
                                "http://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivityForResult(Intent.createChooser(shareintent, "Share via"), 200);
                    }
                    catch(Exception e){}
                }
            });
            // On first launch on Android 6 and up, while storage has never been asked, this asks
            // for storage, camera and coarse location together. Code 11 matches neither action
            // branch in onRequestPermissionsResult, so the request only records the flags and
            // grants.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checked_perm"+Manifest.permission.WRITE_EXTERNAL_STORAGE,false)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 11);
            }

    }
    /**
     * Checks the storage permission, requesting it if it is missing.
     */
    protected boolean checkAndRequestPermissions(final int requestCode){
        // Below Android 6 permissions are granted at install, so the caller may run its action at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (writePermission != PackageManager.PERMISSION_GRANTED ) {
                // Returns false so the caller waits; the action resumes from
                // onRequestPermissionsResult.
                requestPermission(requestCode);
                return false;
            }
        }
        return true;
    }
    protected boolean checkAndRequestPermissionsCam(final int requestCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission   = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission    = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

            if (writePermission != PackageManager.PERMISSION_GRANTED ||  cameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissionCam(requestCode);
                return false;
            }
        }
        return true;
    }
    @SuppressLint("NewApi")
    public void requestPermission(final int requestCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Never asked before, so the system dialog can be shown directly.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checked_perm"+Manifest.permission.WRITE_EXTERNAL_STORAGE,false))
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);
            }
            else
            {
                // Asked before: a true rationale means the dialog can still appear. False means
                // the system will no longer show it (for example after "don't ask again"), so the
                // user is pointed to settings instead.
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },requestCode);
                else
                {
                    showPermissionAlert();
                }
            }
        }
    }
    @SuppressLint("NewApi")
    public void requestPermissionCam(final int requestCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> get_perm=new ArrayList<String>();
            // Each permission is included only if it was never asked or can still be asked. For
            // example, storage permanently denied and camera never asked gives just CAMERA; a
            // permission that is granted and already flagged as asked is left out.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checked_perm"+Manifest.permission.WRITE_EXTERNAL_STORAGE,false)||ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                get_perm.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checked_perm"+Manifest.permission.CAMERA,false)||ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                get_perm.add(Manifest.permission.CAMERA);
            // An empty list means neither permission can be asked through the system dialog, so
            // the settings alert shows instead.
            if(get_perm.size()>0)
            {
                requestPermissions(get_perm.toArray(new String[get_perm.size()]), requestCode);
            }
            else
            {
                showPermissionAlert();
            }
        }
    }
    private void showPermissionAlert()
    {
        // Allow opens this app's details page in system settings through a package: URI, and
        // Cancel only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Need Storage Permission!!")
                .setMessage("Need Storage permssion to save Photo in storage,Proceed to allow Permission from Settings.")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 12);
                        }
                        catch (Exception e){}
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .create().show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for(String reqPerm:permissions)
        {
            // Every permission in the request is flagged as asked. commit writes synchronously, so
            // the next check already sees the flag.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("checked_perm" + reqPerm, true).commit();
        }
        // Storage is required for both actions, and code 15 also needs the camera. If code 15
        // lacks the camera, the else branch tests for 16, so nothing runs; other codes such as 11
        // run nothing either.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if(requestCode==15&&ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                onTakePicture();
            else if(requestCode==16)
                onPickImage();
        }
    }

    public void onRateClick(View view)
    {
        // Handles the two rating-panel buttons by view id; any other id does nothing.
        switch (view.getId())
        {
            case R.id.btn_rate_later:
                // animating stays true until the slide-out ends, which blocks back presses until
                // then.
                animating=true;
                startAgainAnim(linRate);
                break;
            case R.id.btn_rate_now:
                // The rating is read before the bar is disabled and shrunk, and the delayed step
                // uses this captured value.
                final float value=mRatingBar.getRating();
                findViewById(R.id.tv_thanks_title).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_rate_title).setVisibility(View.GONE);
                findViewById(R.id.rel_bottom).setVisibility(View.INVISIBLE);
                animating=true;
                mRatingBar.setEnabled(false);
                mRatingBar.setScaleX(0.35F);
                mRatingBar.setScaleY(0.35F);
                // The Handler is bound to this thread's looper, so the step runs on the UI thread
                // 2000 ms later, after the thanks text has been shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAgainAnim(linRate);
                        // A rating below 4 leads to email feedback, and 4 or more to the store
                        // listing; for example 3.5 sends feedback and 4.0 opens the store.
                        if(value<4)
                            feedback();
                        else
                            rates();
                    }
                },2000);
                break;
        }
    }
    private void feedback()
    {
        try
        {
            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // message/rfc822 narrows the chooser to email apps, with the recipient and subject
            // filled in.
            shareintent.setType("message/rfc822");
            shareintent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            shareintent.putExtra(Intent.EXTRA_SUBJECT, "Improvement suggestions for " + getString(R.string.app_name));
            startActivityForResult(Intent.createChooser(shareintent,"Send feedback via"),200);
        }
        catch(Exception e){}
    }
    private void rates()
    {
        try{
            // The market: scheme needs a store app. When no app handles it, the caught exception
            // leads to the web page of the same listing.
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ getPackageName())));
        }
        catch(Exception e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ getPackageName())));
        }
    }
    private RatingBar mRatingBar;
    @Override
    public void onBackPressed() {
        // Back is ignored while a panel animation runs. With the panel shown, back closes it
        // instead of leaving the screen.
        if(!animating) {
            if (linRate.getVisibility() == View.VISIBLE) {
                startAgainAnim(linRate);
            } else
                super.onBackPressed();
        }
    }
    private void startAgainAnim(final View view)
    {
        final Animation left_out = AnimationUtils.loadAnimation(view.getContext(), R.anim.view_left_out);
        left_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden only after the slide-out ends so the animation stays visible;
                // animating is cleared at the same point.
                view.setVisibility(View.GONE);
                animating=false;
            }
        });
        view.startAnimation(left_out);
    }
    private void startShowAnim(final View view)
    {
        // The view is made visible first, because a GONE view is not drawn and its animation would
        // not show.
        view.setVisibility(View.VISIBLE);
        final Animation up_in = AnimationUtils.loadAnimation(view.getContext(), R.anim.view_up_in);
        up_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                animating=false;
            }
        });
        view.startAnimation(up_in);
    }
    private void setupViews()
    {
        linRate=findViewById(R.id.linear_rate);
        btnRateNow=findViewById(R.id.btn_rate_now);
        // Rate now stays disabled until the user picks a nonzero rating. Changes that do not come
        // from the user are ignored, and once enabled the button is never disabled again here.
        btnRateNow.setEnabled(false);
        mRatingBar=findViewById(R.id.rating_bar);
        mRatingBar.setScaleX(0.7F);
        mRatingBar.setScaleY(0.7F);
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if(fromUser&&rating>0)
                    btnRateNow.setEnabled(true);
            }
        });
        // The panel starts hidden and appears only through the rate-app tap.
        linRate.setVisibility(View.GONE);
    }
    @Override
    protected FragmentActivity thisActivity() {
        return this;
    }

    private void onTakePicture() {
        try
        {
            // Request code 10 opens CaptureActivity; any exception while starting it is caught.
            startActivityForResult(new Intent(this,CaptureActivity.class),10);
        }
        catch(Exception e){}
    }

    private void onPickImage() {
        try
        {
            // The activity request code 11 here is separate from the permission request in
            // onCreate that also uses 11.
            startActivityForResult(new Intent(this,ImageSelectionActivity.class),11);
        }catch(Exception e){}
    }
    public void onOverFlow(View v)
    {
        PopupMenu popup = new PopupMenu(this,v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the privacy item is consumed; other items report that they were not
                // handled.
                if(menuItem.getItemId()==R.id.action_policy)
                {
                    try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://privacy.example/policy")));
                    }
                    catch(Exception e){}
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }
    private NativeAd _nativeAd;
    private View getAdView(FrameLayout parent,final NativeAd nativeAd)
    {
        parent.removeAllViews();
        parent.setVisibility(View.VISIBLE);
        View nativeAdView = getLayoutInflater().inflate(R.layout.layout_appnext_ad, parent, false);
        // Any different ad still held is destroyed before this one takes its place, so the ad
        // being replaced is not left alive.
        if(_nativeAd!=null && _nativeAd!=nativeAd) {
            _nativeAd.destroy();
            _nativeAd=null;
        }
        ImageView adImageView = nativeAdView.findViewById(R.id.native_ad_icon);
        TextView adTitleView = nativeAdView.findViewById(R.id.native_ad_title);
        MediaView adMediaView = nativeAdView.findViewById(R.id.native_ad_media);
        TextView adBodyView = nativeAdView.findViewById(R.id.native_ad_body);
        Button callToActionButton = nativeAdView.findViewById(R.id.native_ad_call_to_action);
        TextView socialText = nativeAdView.findViewById(R.id.native_ad_social_context);
        // A rating of "0", ignoring surrounding spaces, hides the social text but keeps its space
        // in the layout. For example, " 0 " is hidden and "4.5" is shown.
        if(nativeAd.getStoreRating().trim().equals("0"))
        {
            socialText.setVisibility(View.INVISIBLE);
        }
        else {
            socialText.setText(nativeAd.getStoreRating());
        }
        adTitleView.setText(nativeAd.getAdTitle());
        adBodyView.setText(nativeAd.getAdDescription());
        callToActionButton.setText(nativeAd.getCTAText());
        nativeAd.setMediaView(adMediaView);
        nativeAd.downloadAndDisplayImage(adImageView, nativeAd.getIconURL());
        // Only the media view and the call-to-action button take ad clicks; the title, body and
        // icon do not.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adMediaView);
        clickableViews.add(callToActionButton);
        nativeAd.registerClickableViews(clickableViews);
        parent.addView(nativeAdView);
        // The lookup runs on parent after addView, so it finds na_view inside the inflated layout.
        nativeAd.setNativeAdView(parent.findViewById(R.id.na_view));
        // Records this ad as held, so onResume skips reloading and onDestroy releases it.
        _nativeAd=nativeAd;
        return nativeAdView;
    }
}
