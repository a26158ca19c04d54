/*
 * Plays a finished video and offers buttons that send it with ACTION_SEND, either to a fixed app
 * package or to any app through the system chooser, always with a caption containing this app's
 * store link. onCreate loads an interstitial and a banner, binds the views, schedules a one-off
 * rate prompt, reads the video path from the intent extras and starts playback. Every share
 * listener reads the path back through getVideoPath. The home button and the system back both
 * return to MainActivity3 and finish this screen; only the home button also tries to show the
 * interstitial. Rate prompt state lives in AppPreferences, as a stored isRate flag and a static
 * rateShown flag.
 */
package com.calsaro.videowatermark.addwatermark.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.calsaro.videowatermark.addwatermark.R;

import java.io.File;

import unnamed.AppPreferences;

public class ShareActivity extends Activity {
    /**
     * Read from the "VideoPath" extra in onCreate, and used as a plain file path by every share
     * listener.
     */
    String videoPath;
    VideoView videoView;

    LinearLayout facebookButton;
    LinearLayout whatsappButton;
    LinearLayout instaButton;
    LinearLayout shareMoreButton;

    /**
     * Read from the "position" and "isfrommain" extras.
     */
    String position, isFromMain;

    Bundle extras;
    ImageView backButton;
    private final String TAG = ShareActivity.class.getSimpleName();
    private InterstitialAd interstitialAd;
    private ImageView homeButton;



    /**
     * Starts an asynchronous interstitial load; the empty callbacks mean readiness is only checked
     * through isAdLoaded in showInterstitialAd.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fbintertital5));
        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression callback
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }




    /**
     * Must run after setContentView. The on-screen back arrow simply finishes this screen, unlike
     * the system back, which starts MainActivity3.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.ic_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });


        whatsappButton = (LinearLayout) findViewById(R.id.iv_whatsandroid);
        facebookButton = (LinearLayout) findViewById(R.id.iv_facebook);
        instaButton = (LinearLayout) findViewById(R.id.iv_Insta);
        shareMoreButton = (LinearLayout) findViewById(R.id.iv_Share_More);
        homeButton = (ImageView) findViewById(R.id.txtHome);
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: it starts MainActivity3 with single-top, clear-top
        // and clear-task flags, then finishes this screen.
        Intent i = new Intent(this, MainActivity3.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();

    }

    /**
     * Builds a 90-dp-tall banner for the fb_banner5 placement, starts loading it and adds it to
     * the given container.
     */
    public void loadBannerAd(Activity activity, LinearLayout linearLayout) {

        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity, activity.getString(R.string.fb_banner5), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        adView.loadAd();
        adView.buildLoadAdConfig().withAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });
        // The view is added straight away, so the container holds it while the ad is still
        // loading.
        linearLayout.addView(adView);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        loadInterstitialAd();
        // Works because setContentView has already inflated the layout that contains the banner
        // container.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.banner_container);
        loadBannerAd(this, linearLayout);
        bindViews();


        // The prompt is scheduled only if it has not been postponed in this process (rateShown)
        // and has not been answered with Rate in any earlier run (stored isRate).
        if (!AppPreferences.rateShown) {
            if (!AppPreferences.getBoolean(this, "isRate")) {

                Handler handler = new Handler();
                // The 1500 ms delay lets the screen settle first; RateRunnable checks again
                // whether the activity is finishing.
                handler.postDelayed(new RateRunnable(this), 1500);

            }
        }

        // An empty VmPolicy replaces the default one, which turns off file Uri exposure detection.
        // The share intents below put a file:// Uri made from the path into EXTRA_STREAM.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        videoView = (VideoView) findViewById(R.id.videoView);


        // The starting intent must carry extras. getExtras returns null when there are none, and
        // the next line dereferences the result.
        extras = getIntent().getExtras();
        videoPath = extras.getString("VideoPath");
        position = extras.getString("position");
        isFromMain = extras.getString("isfrommain");


        videoView.setVideoPath(videoPath);
        // Seeks to the 100 ms mark before starting playback.
        videoView.seekTo(100);
        videoView.setOnErrorListener(new VideoErrorListener());
        videoView.start();


        homeButton.setOnClickListener(new HomeClickListener(this));
        whatsappButton.setOnClickListener(new WhatsAppShareListener(this));
        facebookButton.setOnClickListener(new FacebookShareListener(this));

        instaButton.setOnClickListener(new InstagramShareListener(this));
        shareMoreButton.setOnClickListener(new GenericShareListener(this));
    }

    /**
     * Returning true marks the playback error as handled, so the media player does not go on to
     * report completion after the toast.
     */
    private class VideoErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer player, int arg1, int arg2) {
            Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    /**
     * Returns to MainActivity3 with the same flags as onBackPressed, then finishes and tries to
     * show the interstitial.
     */
    private class HomeClickListener implements OnClickListener {
        public HomeClickListener(ShareActivity shareActivity) {
        }

        @Override
        public void onClick(View arg0) {

            Intent i = new Intent(ShareActivity.this, MainActivity3.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            // Runs after finish, so the ad is shown over the next screen.
            showInterstitialAdFromListener(ShareActivity.this);

        }
    }

    /**
     * Shares the video to one fixed app package; any exception while building or starting the
     * share shows a toast instead.
     */
    private class WhatsAppShareListener implements OnClickListener {

        public WhatsAppShareListener(ShareActivity shareActivity) {
            activity = shareActivity;
        }

        @Override
        public void onClick(View arg0) {

            try {

                // The stored path is a plain file path, so it is shared as a file:// Uri.
                Uri uri = Uri.fromFile(new File(getVideoPath(ShareActivity.this)));

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // setPackage limits ACTION_SEND to this single package, so the chooser offers at
                // most that app.
                sharingIntent.setPackage("com.whatsapp");
                // The caption joins the app name with a store listing link built from this app's
                // package name.
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.app_name)
                                + " Created By : "
                                + "https://play.google.com/store/apps/details?id="
                                + getApplicationContext().getPackageName()
                                + "&hl=en");
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(Intent.createChooser(sharingIntent,
                        "Share Mute Video"));

            } catch (Exception e) {
                Toast.makeText(activity, "WhatsApp doesn't installed",
                        Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Used only as the context for the failure toast.
         */
        private final ShareActivity activity;
    }

    /**
     * Same flow as the WhatsApp listener, but restricted to a different fixed package.
     */
    private class FacebookShareListener implements OnClickListener {
        public FacebookShareListener(ShareActivity shareActivity) {
            activity = shareActivity;
        }

        @Override
        public void onClick(View arg0) {

            try {

                Uri uri = Uri.fromFile(new File(getVideoPath(ShareActivity.this)));

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setPackage("com.facebook.katana");
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.app_name)
                                + " Created By : "
                                + "https://play.google.com/store/apps/details?id="
                                + getApplicationContext().getPackageName()
                                + "&hl=en");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(Intent.createChooser(sharingIntent,
                        "Share Mute Video"));

            } catch (Exception e) {
                Toast.makeText(activity, "Facebook doesn't installed",
                        Toast.LENGTH_LONG).show();
            }

        }

        private final ShareActivity activity;
    }

    /**
     * Same flow as the other fixed-package listeners, restricted to its own package name.
     */
    private class InstagramShareListener implements OnClickListener {
        public InstagramShareListener(ShareActivity shareActivity) {
            activity = shareActivity;
        }

        @Override
        public void onClick(View arg0) {

            try {

                Uri uri = Uri.fromFile(new File(getVideoPath(ShareActivity.this)));

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setPackage("com.instagram.android");
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.app_name)
                                + " Created By : "
                                + "https://play.google.com/store/apps/details?id="
                                + getApplicationContext().getPackageName()
                                + "&hl=en");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(Intent.createChooser(sharingIntent,
                        "Share Mute Video"));

            } catch (Exception e) {
                Toast.makeText(activity, "Facebook doesn't installed",
                        Toast.LENGTH_LONG).show();
            }
        }

        private final ShareActivity activity;
    }

    @SuppressWarnings("deprecation")
    private class GenericShareListener implements OnClickListener {
        public GenericShareListener(ShareActivity shareActivity) {
        }

        @Override
        public void onClick(View arg0) {

            try {

                Uri uri = Uri.fromFile(new File(getVideoPath(ShareActivity.this)));

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.app_name)
                                + " Created By : "
                                + "https://play.google.com/store/apps/details?id="
                                + getApplicationContext().getPackageName()
                                + "&hl=en");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);


                startActivity(Intent.createChooser(sharingIntent,
                        "Share Mute Video"));

            } catch (Exception e) {
            }

        }

    }

    /**
     * Calls start every time the screen returns to the foreground, including the first resume,
     * just after onCreate has already started playback.
     */
    @Override
    public void onResume() {
        videoView.start();
        super.onResume();
    }

    /**
     * Shows the rate dialog once the delay posted in onCreate has passed.
     */
    private class RateRunnable implements Runnable {
        public RateRunnable(ShareActivity shareActivity) {
        }

        @Override
        public void run() {
            // Skips the dialog if the user has already left, because attaching a dialog to a
            // finishing activity's window can fail.
            if (isFinishing()) {
                return;
            }
            new AlertDialog.Builder(ShareActivity.this)
                    .setTitle("Rate Us")
                    .setMessage("Do you like " + getString(R.string.app_name) + "? Please rate it.")
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stored before the store opens, so onCreate's stored isRate check
                            // suppresses the prompt in all later launches.
                            AppPreferences.putBoolean(ShareActivity.this, "isRate", true);
                            try {
                                // Opens the store listing with ACTION_VIEW; the catch covers
                                // devices where no app handles that Uri.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(ShareActivity.this, "No store app found", Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only sets the static flag, so the prompt is suppressed until the
                            // process ends and can return in a later run.
                            AppPreferences.rateShown = true;
                        }
                    })
                    .show();
        }
    }

    /**
     * Shows the ad only when it has loaded and is not invalidated; otherwise the call does
     * nothing.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                return;
            }
            // Ad was loaded, show it
            interstitialAd.show();
        }
    }

    /**
     * Static bridge used by HomeClickListener to reach the private instance method.
     */
    private static void showInterstitialAdFromListener(ShareActivity shareActivity) {
        shareActivity.showInterstitialAd();
    }

    /**
     * Static accessor that the share listeners use to read the path taken from the "VideoPath"
     * extra.
     */
    private static String getVideoPath(ShareActivity shareActivity) {
        return shareActivity.videoPath;
    }
}
