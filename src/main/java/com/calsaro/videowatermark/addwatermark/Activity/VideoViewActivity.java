package com.calsaro.videowatermark.addwatermark.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.calsaro.videowatermark.addwatermark.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.WatermarkState;
import unnamed.CursorHelper;
import unnamed.BitmapLoader;

public class VideoViewActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    public Intent iOpenWatermark;
    public ImageView addWatermarkButton;
    public Dialog watermarkDialog;
    public ImageView deleteButton;
    /**
     * Stays 0 until PreparedListener runs; it is both the seek bar maximum and the end value
     * ProgressRunnable compares against, so all seek bar progress values are milliseconds.
     */
    public int videoDuration = 0; // in millisecond
    /**
     * Holds the DURATION text of the last MediaStore row visited by queryVideosByPath.
     */
    public String durationText;
    public InterstitialAd interstitialAd6, interstitialAd7, interstitialAd8;
    public String isFromMain;
    public View.OnClickListener playClickListener = new PlayClickListener(); // inner class
    /**
     * Created while the activity is constructed on the main thread, so the posted progressRunnable
     * runs there and may touch the views.
     */
    public Handler handler = new Handler();
    public ImageView backButton, shareButton, playButton;
    public TextView leftPointer, rightPointer;
    public VideoView videoView;
    /**
     * True between a start from the play button and the next pause, share, delete or completion;
     * PlayClickListener toggles on this flag rather than on videoView.isPlaying().
     */
    public Boolean playing = false;
    public SeekBar seekBar;
    public final String TAG = VideoViewActivity.class.getSimpleName();
    /**
     * A single shared instance, so removeCallbacks(progressRunnable) in any handler cancels the
     * pending tick that this runnable posted for itself.
     */
    public Runnable progressRunnable = new ProgressRunnable(); // inner class
    public String videoPath; // full path of the video file
    public TextView fileNameView;
    public int width, height;
    public String position;
    public Bundle extras;
    /**
     * Filled by queryVideosByPath from the matching MediaStore row and used by the delete
     * confirmation; it stays null when no row matched or the lookup threw.
     */
    public Uri videoUri;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewvideo);

        // Each interstitial starts loading now so it may be ready when the watermark steps call
        // its show method, which does nothing for an ad that has not loaded.
        loadInterstitialAd6();
        loadInterstitialAd7();
        loadInterstitialAd8();

        LinearLayout linearLayout = findViewById(R.id.banner_container);
        loadBannerAd(this, linearLayout);



        backButton = (ImageView) findViewById(R.id.btn_back);
        shareButton = (ImageView) findViewById(R.id.btn_share2);
        deleteButton = (ImageView) findViewById(R.id.btn_delete2);
        addWatermarkButton = (ImageView) findViewById(R.id.btn_addWatermark);

        videoView = (VideoView) findViewById(R.id.videoView);

        playButton = (ImageView) findViewById(R.id.btn_play);
        playButton.setOnClickListener(playClickListener);

        leftPointer = (TextView) findViewById(R.id.left_pointer);
        rightPointer = (TextView) findViewById(R.id.right_pointer);
        seekBar = (SeekBar) findViewById(R.id.sbVideo);

        fileNameView = (TextView) findViewById(R.id.tv_filename);

        seekBar.setOnSeekBarChangeListener(this);


        // The extras must carry "VideoPath" and "isfrommain"; a missing bundle or key makes the
        // following calls throw NullPointerException.
        extras = getIntent().getExtras();
        videoPath = extras.getString("VideoPath");

        // Keeps only the text after the last slash, e.g. "/sdcard/Movies/clip.mp4" gives
        // "/clip.mp4" and then "clip.mp4"; a path with no slash makes substring(-1) throw
        // StringIndexOutOfBoundsException.
        String fileNameToDisplay = videoPath.substring(videoPath.lastIndexOf("/")).replaceAll("/", "");
        position = extras.getString("position");
        isFromMain = extras.getString("isfrommain");

        // "2" selects watermark mode with only the add-watermark button; any other value shows
        // share and delete instead.
        if (isFromMain.equalsIgnoreCase("2")) {
            shareButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            addWatermarkButton.setVisibility(View.VISIBLE);
        } else {
            addWatermarkButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }

        fileNameView.setText(fileNameToDisplay);

        // The probe doubles as a readability check: a missing file, or absent metadata that makes
        // Integer.valueOf(null) throw NumberFormatException, sends the user back to MainActivity3,
        // though onCreate still runs to its end after finish().
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            width = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            Log.i(" prepare video ", width + " " + height);

            int rotation;
            // The rotation key only exists from API 17, so it is read only on releases above
            // JELLY_BEAN.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                rotation = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            }
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            // back to main activity
            Intent goToMain = new Intent(this, MainActivity3.class);
            goToMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goToMain);
            finish();
        }

        // Any failure of the lookup is ignored, leaving videoUri null, so the later MediaStore
        // delete cannot use it.
        try {
            queryVideosByPath(getApplicationContext(), videoPath);
        } catch (Exception e) {

        }
        videoView.setVideoPath(videoPath);
        videoView.seekTo(100);

        // Registered before any playback so duration, errors and completion are handled from the
        // first prepare.
        videoView.setOnErrorListener(new ErrorListener()); // inner class, shows a toast when the video cannot be played
        videoView.setOnPreparedListener(new PreparedListener()); // inner class, sets up duration and seek bar once the video is prepared
        videoView.setOnCompletionListener(new CompletionListener()); // inner class , the listener to detect when the playing of video has been completed

        addWatermarkButton.setOnClickListener(new WatermarkDialogListener());
        deleteButton.setOnClickListener(new DeleteClickListener());
        shareButton.setOnClickListener(new ShareClickListener());
        backButton.setOnClickListener(new BackButtonListener());
    }

    // for back button
    public class BackButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Opened with "0", the activity relaunches MainActivity3 with CLEAR_TOP so the main
            // screen comes back on top; every other value simply finishes and returns to whatever
            // started this screen.
            if (isFromMain.equals("0")) {
                Intent goToMain = new Intent(VideoViewActivity.this,
                        MainActivity3.class);
                goToMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goToMain);
                finish();
            }
            finish();
        }

    }


    public class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

            // Playback is paused and the pending progress tick removed before the chooser covers
            // the screen, so no tick runs against a hidden view.
            if (videoView.isPlaying()) {
                videoView.pause();
                handler.removeCallbacks(progressRunnable);
                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ic_sb_play_circle);
            }
            // Set false even when nothing was playing, so the next play tap always starts
            // playback.
            playing = false;
            // Any exception from building the share intent or starting the chooser is swallowed,
            // so a failure leaves the screen unchanged with no message.
            try {
                File videoFileToSend = new File(videoPath);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFileToSend));
                startActivity(Intent.createChooser(share, "Share via:"));
            } catch (Exception e) {

            }
        }

    }


    public class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Pausing cancels the pending tick so the bar freezes at the paused position; the icon
            // turns back to play.
            if (playing) {
                videoView.pause();
                handler.removeCallbacks(progressRunnable);
                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ic_sb_play_circle);
            } else {

                // Resumes from the seek bar position in milliseconds, so dragging the bar while
                // paused chooses where playback restarts.
                videoView.seekTo(seekBar.getProgress());
                videoView.start();
                // The first progress tick runs 200 ms after start; later ticks are posted by
                // ProgressRunnable itself.
                handler.postDelayed(progressRunnable, 200);
                videoView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ic_pause);
            }
            // Flipped after either branch, so the flag always reflects the action just taken.
            playing = !playing;
        }

    }

    /**
     * Reposts itself every 200 ms while the video plays and stops rescheduling as soon as the view
     * is no longer playing.
     */
    public class ProgressRunnable implements Runnable {

        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int progress = videoView.getCurrentPosition();
                seekBar.setProgress(progress);

                try {
                    leftPointer.setText(formatTime(progress));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reaching exactly the duration resets bar and label to the start and stops
                // ticking; any other position schedules the next tick 200 ms later.
                if (progress == videoDuration) {
                    seekBar.setProgress(0);
                    leftPointer.setText("00:00");
                    handler.removeCallbacks(progressRunnable);
                } else {
                    handler.postDelayed(progressRunnable, 200);
                }
            } else {
                // Reached when playback stopped between ticks, for example at the end of the file,
                // so the bar is snapped to the end and the label shows the total time before
                // ticking stops.
                seekBar.setProgress(videoDuration);

                try {
                    leftPointer.setText(formatTime(videoDuration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(progressRunnable);
            }
        }

    }


    public class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The duration is only valid once the player is prepared, which is why the bar maximum
            // is set here; e.g. 95,000 ms sets max to 95000 and the right label to "01:35".
            videoDuration = videoView.getDuration();
            seekBar.setMax(videoDuration);
            leftPointer.setText("00:00");

            try {
                rightPointer.setText(formatTime(videoDuration));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    public class ErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(getApplicationContext(),
                    "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and the completion listener is not called for this error.
            return true;
        }

    }


    public class CompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Restores the play icon, rewinds to 0 and cancels the pending tick so bar, label and
            // view all agree on the start position.
            playButton.setBackgroundResource(R.drawable.ic_sb_play_circle);
            playButton.setVisibility(View.VISIBLE);
            videoView.seekTo(0);
            seekBar.setProgress(0);
            leftPointer.setText("00:00");
            handler.removeCallbacks(progressRunnable);
            // Toggles instead of assigning false, which leaves the flag false when playback had
            // been started through the play button.
            playing = !playing;
        }

    }

    public class DeleteClickListener implements View.OnClickListener {


        public void onClick(View v) {
            // Playback is paused and ticking stopped before the confirmation dialog appears, as in
            // the share handler.
            if (videoView.isPlaying()) {
                videoView.pause();
                handler.removeCallbacks(progressRunnable);
                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ic_sb_play_circle);
            }
            playing = false;

            // Only the Yes button reaches ConfirmDeleteListener; No just dismisses the dialog.
            final AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewActivity.this)
                    .setTitle("Delete Video")
                    .setMessage("Are you sure you want to delete this video?")
                    .setPositiveButton(android.R.string.yes, new ConfirmDeleteListener())
                    .setNegativeButton(android.R.string.no, new CancelDialogListener());
            builder.show();
        }


        public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the file is already gone nothing happens and the dialog just closes.
                final File file = new File(videoPath);
                if (file.exists()) {
                    file.delete();
                    {
                        // Removes the MediaStore row whose DATA column equals the path, so
                        // galleries stop listing the deleted file; any exception from this call is
                        // ignored.
                        try {
                            getContentResolver().delete(videoUri, MediaStore.Video.Media.DATA + "=?", new String[]{videoPath});
                        } catch (Exception e) {

                        }
                    }

                    // After deleting, the main screen is relaunched with CLEAR_TOP and this screen
                    // closes, since its video no longer exists.
                    Intent goToMain = new Intent(VideoViewActivity.this, MainActivity3.class);
                    goToMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(goToMain);
                    finish();
                }
            }
        }

        public class CancelDialogListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds: 125,000 ms gives 2 minutes and
     * 125 − 120 = 5 seconds, so "02:05"; hours are not split out, so 3,725,000 ms gives "62:05",
     * and minutes above 99 simply widen the string.
     */
    @SuppressLint("NewApi")
    public static String formatTime(long millis) {
        return String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES
                        .toSeconds(TimeUnit.MILLISECONDS
                                .toMinutes(millis)));
    }

    /**
     * Turns a content, document or file Uri into a filesystem path, or null when none of the
     * branches matches; for the crop output built by startCrop, which is a file Uri, the file
     * branch applies.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPathFromUri(final Context context, final Uri uri) {
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        Uri mediaUri = null;
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (WatermarkState.isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:DCIM/a.png" splits into the volume "primary" and
                // the relative path "DCIM/a.png", giving the external storage directory plus
                // "/DCIM/a.png"; any other volume falls through and the method returns null.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            // DownloadsProvider
            else if (WatermarkState.isDownloadsDocument(uri)) {
                // The Downloads document id is parsed as a long, so a non-numeric id makes
                // Long.valueOf throw NumberFormatException.
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                return WatermarkState.getDataColumn(context, contentUri, null, null);
            }
            // MediaProvider
            else if (WatermarkState.isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                // An id like "video:42" selects the video table and queries _id=42; an unknown
                // type leaves mediaUri null before the query.
                if ("image".equals(type)) {
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };
                return WatermarkState.getDataColumn(context, mediaUri, selection, selectionArgs);
            }
        }
        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // When the WatermarkState check passes, the last path segment itself is returned as
            // the path without querying the provider.
            if (WatermarkState.hasPathAsLastSegment(uri)) {
                return uri.getLastPathSegment();
            }
            return WatermarkState.getDataColumn(context, uri, null, null);
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags seek the video; the runnable's own setProgress calls arrive with
        // fromUser false, so they do not feed back into seekTo.
        if (fromUser) {
            videoView.seekTo(progress);
            leftPointer.setText(formatTime(progress));
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Looks up the video's MediaStore rows by path so that videoUri points at a row the delete
     * handler can remove.
     */
    public void queryVideosByPath(Context context, String path) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] mediaColumns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION};

        // LIKE with "%path%" matches any row whose DATA contains the path, and '%' or '_' inside
        // the path act as wildcards; rows come newest _ID first.
        Cursor cursor = managedQuery(uri, mediaColumns, MediaStore.Video.Media.DATA
                + "  like ?", new String[]{"%" + path + "%"}, " " + MediaStore.Video.Media._ID + " DESC");

        // With no match the loop is skipped and videoUri keeps its previous value, null on first
        // use.
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            // videoUri is overwritten on every row, so after the loop it refers to the last row
            // visited, the one with the lowest _ID among the matches.
            for (int i = 0; i < count; i++) {
                videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, CursorHelper.getIdString(cursor));
                Long value = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                MediaStore.Video.Thumbnails.getThumbnail(
                        getContentResolver(), value, MediaStore.Video.Thumbnails.MINI_KIND, null);

                durationText = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.DURATION));
                // A null or non-numeric DURATION makes parseInt throw NumberFormatException, which
                // ends the loop early and is swallowed by the caller in onCreate.
                Integer.parseInt(durationText);
                cursor.moveToNext();
            }
        }

    }


    //ad6
    public void loadInterstitialAd6() {
        // The placement id comes from the fbintertital6 string resource; the listener callbacks
        // are empty, so readiness is only checked later through isAdLoaded in showInterstitialAd6.
        interstitialAd6 = new InterstitialAd(this, getResources().getString(R.string.fbintertital6));
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            // A load failure is ignored here. The ad stays unloaded, and the show method then
            // does nothing.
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
                // Ad impression logged callback
            }
        };


        // Load a new interstitial ad
        interstitialAd6.loadAd(
                interstitialAd6.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    //ad7
    public void loadInterstitialAd7() {
        // Same as loadInterstitialAd6 but for the fbintertital7 placement, shown after the image
        // picker is launched.
        interstitialAd7 = new InterstitialAd(this, getResources().getString(R.string.fbintertital7));
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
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
                // Ad impression logged callback
            }
        };


        // Load a new interstitial ad
        interstitialAd7.loadAd(
                interstitialAd7.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    //ad8
    public void loadInterstitialAd8() {
        // Same as loadInterstitialAd6 but for the fbintertital8 placement, shown when the text
        // watermark editor opens.
        interstitialAd8 = new InterstitialAd(this, getResources().getString(R.string.fbintertital8));
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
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
                // Ad impression logged callback
            }
        };


        // Load a new interstitial ad
        interstitialAd8.loadAd(
                interstitialAd8.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }


    //banner Ad
    public void loadBannerAd(final Activity activity, final LinearLayout container) {
        // Creates a 50 dp high banner for the fb_banner placement and starts loading it before it
        // is attached to the container.
        AdView adView = new AdView(activity, activity.getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        adView.loadAd();
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        adView.buildLoadAdConfig().withAdListener(adListener);


        // The banner is appended after any views already in the container.
        container.addView(adView);
    }

    //Ad6,7,8

    public final void showInterstitialAd6() {
        // Shows the ad only when it has loaded and is not invalidated; in every other case the
        // call returns silently, so callers need no checks of their own.
        if (interstitialAd6 != null && interstitialAd6.isAdLoaded()) {
            if (interstitialAd6.isAdInvalidated()) {
                return;
            }
            interstitialAd6.show();
        }
    }

    public final void showInterstitialAd7() {
        // Same rule as showInterstitialAd6, for the seventh placement.
        if (interstitialAd7 != null && interstitialAd7.isAdLoaded()) {
            if (interstitialAd7.isAdInvalidated()) {
                return;
            }
            interstitialAd7.show();
        }
    }

    public final void showInterstitialAd8() {
        // Same rule as showInterstitialAd6, for the eighth placement.
        if (interstitialAd8 != null && interstitialAd8.isAdLoaded()) {
            if (interstitialAd8.isAdInvalidated()) {
                return;
            }
            interstitialAd8.show();
        }
    }

    //choose Watermark dialog
    public class WatermarkDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // A new dialog is built on each tap and replaces the field, so the image and text
            // listeners hide whichever dialog was shown most recently.
            watermarkDialog = new Dialog(VideoViewActivity.this);

            watermarkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            watermarkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            watermarkDialog.setContentView(R.layout.add_watermaek_dialog);

            ImageView textWatermarkButton = (ImageView) watermarkDialog.findViewById(R.id.btn_text);
            ImageView imageWatermarkButton = (ImageView) watermarkDialog.findViewById(R.id.btn_image);
            imageWatermarkButton.setOnClickListener(new ImageWatermarkListener());
            textWatermarkButton.setOnClickListener(new TextWatermarkListener());
            watermarkDialog.show();
            // The interstitial is requested right after the dialog appears, so when it is loaded
            // it appears on top of the dialog.
            showInterstitialAd6();

        }

    }

    //image Watermark
    public class ImageWatermarkListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // The dialog is hidden before the picker opens so it is not visible when the user
            // returns from the gallery.
            watermarkDialog.hide();
            try {
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 201 is what onActivityResult matches to start cropping; a failure
                // to launch the picker is only logged.
                startActivityForResult(intent, 201);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showInterstitialAd7();
        }
    }

    //crop image watermark
    public final void startCrop(Uri imageUri) {
        // The crop always writes to the same cache file, so each new crop overwrites the previous
        // result.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage.png"));

        UCrop cropImage = UCrop.of(imageUri, outputUri);
        // Keeps the picked image's own aspect ratio in the crop frame.
        cropImage.useSourceImageAspectRatio();
        UCrop.Options cropOptions = new UCrop.Options();
        cropOptions.setCompressionFormat(Bitmap.CompressFormat.PNG);
        cropOptions.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        cropOptions.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        cropOptions.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimary));
        cropOptions.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.white));
        cropImage.withOptions(cropOptions);
        // The cropped result comes back through onActivityResult with UCrop.REQUEST_CROP.
        cropImage.start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Runs on every result, before the request code is checked, including cancelled picks and
        // crops.
        BitmapLoader.reset();


        switch (requestCode) {

            case 201:
                // A cancelled pick does nothing; a successful pick that returns no Uri shows a
                // toast instead of cropping.
                if (resultCode == Activity.RESULT_OK) {
                    if (imageReturnedIntent.getData() != null)
                        startCrop(imageReturnedIntent.getData());
                    else
                        Toast.makeText(this, "Choose Other Image", Toast.LENGTH_SHORT).show();
                }
                break;

            // crop request
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK)
                    onCropResult(imageReturnedIntent);

                break;
        }
        // crop error result
        if (resultCode == UCrop.RESULT_ERROR)
            onCropError(imageReturnedIntent);
    }

    public final void onCropError(Intent imageReturnedIntent) {

        Throwable error = UCrop.getError(imageReturnedIntent);
        // Shows the crop error's own message, or the fixed text when UCrop returned no error
        // object.
        Toast.makeText(this, error != null ? error.getMessage() : "toast_unexpected_error", Toast.LENGTH_SHORT).show();
    }

    public final void onCropResult(Intent imageReturnedIntent) {
        // Only a non-null output Uri continues to the watermark screen; otherwise a toast is shown
        // and the flow ends here.
        Uri resultUri = UCrop.getOutput(imageReturnedIntent);
        if (resultUri != null)
            openWatermarkActivity(resultUri);
        else
            Toast.makeText(this, "toast_cannot_retrieve_cropped_image", Toast.LENGTH_SHORT).show();
    }

    //Text Watermark
    public class TextWatermarkListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Hides the choice dialog before leaving so it is not visible on return.
            watermarkDialog.hide();
            Intent toTextWatermark = new Intent(VideoViewActivity.this,
                    PhotoTextEditor.class);
            // The editor receives the path under "videoPath", a different key from the "VideoPath"
            // this activity reads.
            toTextWatermark.putExtra("videoPath", videoPath);
            startActivity(toTextWatermark);
            // The text watermark interstitial is requested after the editor has been started.
            showInterstitialAd8();

        }
    }

    public void openWatermarkActivity(Uri resultUri) {
        iOpenWatermark = new Intent(this,
                SetWatermarkActivity.class);
        iOpenWatermark.putExtra("videofilename", videoPath);
        // "path" is the filesystem path of the cropped PNG, resolved through getPathFromUri, while
        // "videofilename" carries the video being watermarked.
        iOpenWatermark.putExtra("path", getPathFromUri(this, resultUri));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(
                new File(resultUri.getPath()).getAbsolutePath(),
                options);
        // Started after both extras are in place; the interstitial is requested afterwards, as in
        // the dialog listener.
        startActivity(iOpenWatermark);
        showInterstitialAd6();
    }


    //onbackpressed
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; for the "0" case the main screen is
        // then relaunched with CLEAR_TOP, matching the back button.
        super.onBackPressed();
        if (isFromMain.equals("0")) {
            Intent goToMain = new Intent(VideoViewActivity.this,
                    MainActivity3.class);
            goToMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goToMain);
            finish();
        }
        finish();
    }
}
