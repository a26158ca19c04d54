/*
 * Previews a chosen video in a square container with a draggable sticker laid over it, and lets
 * the user pick a time range and an opacity before burning the sticker into the trimmed clip with
 * an external ffmpeg process. onCreate reads the video path and sticker from intent extras, then
 * wires the views, the video player and the sticker view, in that order. Playback is driven by
 * togglePlayback and by ProgressHandler, which keeps the slice seek bar in step. The create button
 * runs SaveVideoTask: onPreExecute fades and scales the sticker and works out overlay coordinates,
 * doInBackground runs ffmpeg while parsing its progress, and onPostExecute opens the share screen.
 * The steps share the static WatermarkState bitmap and position, the PlaybackState range, and
 * totalDuration.
 */
package com.calsaro.videowatermark.addwatermark.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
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
import com.calsaro.videowatermark.addwatermark.utill.SingleFingerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.BitmapLoader;
import unnamed.FfmpegBinary;
import unnamed.MediaPathHelper;
import unnamed.PlaybackState;
import unnamed.ProcessHelper;
import unnamed.WatermarkState;

public class SetWatermarkActivity extends Activity {
    public static final String TAG = SetWatermarkActivity.class.getSimpleName();
    /**
     * Set once the sticker's opacity is baked into WatermarkState.bitmap; while false,
     * onPreExecute applies the opacity bar's current value before export.
     */
    public Boolean opacityApplied = false;
    /**
     * Last percentage parseProgress computed, returned for output lines that carry no time value.
     */
    public int lastProgress = 0;
    /**
     * Range ends formatted as minutes and seconds, written by onPrepared and by the range
     * listener.
     */
    public String startTimeText, endTimeText;
    public View.OnClickListener createVideoClickListener = new SetWatermarkActivity.CreateVideoClickListener();
    public FrameLayout rootContainer;
    public SeekBar opacitySeekBar;
    /**
     * Holds the trim range in milliseconds, since its maximum is set from the player's duration.
     */
    public VideoSliceSeekBarH sliceSeekBar;
    public View playButton;
    /**
     * Used as both the width and the height of rootContainer, so the preview area is square.
     */
    public int screenSize;
    public TextView leftTimeView, rightTimeView;
    /**
     * File written by WatermarkState.saveBitmap in onPreExecute and passed to ffmpeg as its second
     * input.
     */
    public File watermarkFile;
    public SingleFingerView stickerView;
    public ProgressDialog progressDialog;
    /**
     * Percentage shown in the progress dialog, capped at 100.
     */
    public double progressPercent = 0;
    public String videoPath;
    /**
     * Assigned in doInBackground and read in onPostExecute to scan and share the result.
     */
    public String outputPath;
    public Bitmap stickerBitmap;
    /**
     * Overlay position in video pixels, computed in onPreExecute and put into the ffmpeg overlay
     * filter.
     */
    public int overlayX;
    public int overlayY;
    /**
     * Length of the trimmed clip in seconds; the divisor for every progress percentage.
     */
    public float totalDuration;
    /**
     * Matches ffmpeg status text such as "time=00:01:30.50".
     */
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    public VideoView videoView;
    /**
     * Replaced in initViews by the instance retained across a configuration change, so position
     * and range survive.
     */
    public PlaybackState playbackState = new PlaybackState();
    /**
     * Created with the activity, so its messages run on the main thread.
     */
    public ProgressHandler progressHandler = new ProgressHandler();
    public int videoWidth, videoHeight;
    public TextView fileNameView;
    /**
     * True from onPreExecute until onPostExecute finishes.
     */
    public boolean processing;
    /**
     * Shown after the create button is tapped; secondInterstitialAd is shown after each play
     * button tap.
     */
    public InterstitialAd interstitialAd;
    public InterstitialAd secondInterstitialAd;

    // Crops away the fully transparent border around the bitmap.
    @SuppressWarnings("SuspiciousNameCombination")
    public static Bitmap trimBitmap(Bitmap bmp) {
        // A pixel counts as content when its ARGB value is not 0; four scans find the first and
        // last content column and row.
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = -1;
        int largeX = -1;
        int smallY = -1;
        int largeY = -1;

        // The outer condition stops the scan as soon as a content column is found.
        for (int i = 0; i < imgWidth && smallX == -1; i++) {
            for (int j = 0; j < imgHeight; j++) {
                if (bmp.getPixel(i, j) != 0) {
                    smallX = i;
                    break;
                }
            }
        }

        // Scans from the right edge inward for the last content column.
        for (int i = imgWidth - 1; i >= 0 && largeX == -1; i--) {
            for (int j = 0; j < imgHeight; j++) {
                if (bmp.getPixel(i, j) != 0) {
                    largeX = i;
                    break;
                }
            }
        }

        // Rows are scanned the same way, with getPixel taking column first, hence the swapped
        // indices.
        for (int i = 0; i < imgHeight && smallY == -1; i++) {
            for (int j = 0; j < imgWidth; j++) {
                if (bmp.getPixel(j, i) != 0) {
                    smallY = i;
                    break;
                }
            }
        }

        for (int i = imgHeight - 1; i >= 0 && largeY == -1; i--) {
            for (int j = 0; j < imgWidth; j++) {
                if (bmp.getPixel(j, i) != 0) {
                    largeY = i;
                    break;
                }
            }
        }

        // A fully transparent bitmap has nothing to trim to and is kept as it is.
        if (smallX == -1) {
            return bmp;
        }
        // Example: a 100x50 bitmap with content in columns 10 to 89 and rows 5 to 44 gives
        // createBitmap(bmp, 10, 5, 80, 40).
        return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
    }

    /**
     * Static bridges like this one let the inner listeners and the task reach the activity's
     * members; each just forwards to the given instance.
     */
    public static void showAdFromListener(SetWatermarkActivity setWatermarkActivity) {
        setWatermarkActivity.showFirstInterstitialAd();
    }

    public static float getTotalDuration(SetWatermarkActivity setWatermarkActivity) {
        return setWatermarkActivity.totalDuration;
    }

    public static float setTotalDuration(SetWatermarkActivity setWatermarkActivity, float duration) {
        setWatermarkActivity.totalDuration = duration;
        return duration;
    }

    public static int parseProgressFromTask(SetWatermarkActivity setWatermarkActivity, String line) {
        return setWatermarkActivity.parseProgress(line);
    }

    public static void dismissProgressFromTask(SetWatermarkActivity setWatermarkActivity) {
        setWatermarkActivity.dismissProgressDialog();
    }

    public static void togglePlayFromListener(SetWatermarkActivity setWatermarkActivity) {
        setWatermarkActivity.togglePlayback();
    }

    public static void showSecondAdFromListener(SetWatermarkActivity setWatermarkActivity) {
        setWatermarkActivity.showSecondInterstitialAd();
    }

    public static String getTag() {
        return TAG;
    }

    public static TextView getLeftTimeView(SetWatermarkActivity setWatermarkActivity) {
        return setWatermarkActivity.leftTimeView;
    }

    public static TextView getRightTimeView(SetWatermarkActivity setWatermarkActivity) {
        return setWatermarkActivity.rightTimeView;
    }

    public static PlaybackState getPlaybackState(SetWatermarkActivity setWatermarkActivity) {
        return setWatermarkActivity.playbackState;
    }

    public static void showProgressFromTask(SetWatermarkActivity setWatermarkActivity) {
        setWatermarkActivity.showProgressDialog();
    }

    public static boolean setProcessingFromTask(SetWatermarkActivity setWatermarkActivity, boolean processing) {
        setWatermarkActivity.processing = processing;
        return processing;
    }

    /**
     * Builds "m:ss", with a leading zero on minutes below 10 when padMinutes is set; 65000 ms
     * gives "01:05" and 754000 ms gives "12:34", while minutes % 60 drops whole hours, so 3661000
     * ms gives "1:01".
     */
    public static String formatTime(int millis, boolean padMinutes) {
        String timeText;
        int minutes = millis / 60000;
        int seconds = (millis - ((minutes * 60) * 1000)) / 1000;
        String prefix = (!padMinutes || minutes >= 10) ? "" : "0";
        String minuteText = prefix + (minutes % 60) + ":";
        if (seconds < 10) {
            timeText = minuteText + "0";
        } else {
            timeText = minuteText;
        }
        return timeText + seconds;
    }

    /**
     * Creates a fresh dialog each time and keeps it in progressDialog so dismissProgressDialog can
     * close it; the user cannot cancel it.
     */
    public final void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Adding Watermark to Video ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Called from the background thread through parseProgress, so the percentage and dialog text
     * are updated in a runnable posted to the main looper.
     */
    public final void updateProgressPercent(final float seconds) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Example: 5 seconds done of a 10 second clip gives 50, shown as 52% after the
                // added 2; anything past 98 shows as 100%.
                progressPercent = (seconds * 100.0d) / SetWatermarkActivity.getTotalDuration(SetWatermarkActivity.this);
                if (progressPercent + 2.0d > 100.0d) {
                    progressPercent = 100.0d;
                } else {
                    progressPercent += 2.0d;
                }
                progressDialog.setMessage("Please wait..." + String.format("%.0f", progressPercent) + "%");
            }
        });
    }

    /**
     * Needs videoPath already set, since the file name label is cut from it.
     */
    public final void initViews() {
        ((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new BackButtonListener());
        this.opacitySeekBar = (SeekBar) findViewById(R.id.opacity);
        this.leftTimeView = (TextView) findViewById(R.id.left_pointer);
        this.rightTimeView = (TextView) findViewById(R.id.right_pointer);
        this.sliceSeekBar = (VideoSliceSeekBarH) findViewById(R.id.seek_bar);
        this.fileNameView = (TextView) findViewById(R.id.tv_filename);
        // Keeps the text after the last slash, so "/sdcard/Movies/clip.mp4" shows as "clip.mp4".
        this.fileNameView.setText(this.videoPath.substring(this.videoPath.lastIndexOf("/")).replaceAll("/", ""));
        this.playButton = findViewById(R.id.buttonply);
        this.playButton.setOnClickListener(new PlayButtonListener());
        // A retained PlaybackState from before a configuration change already carries the path;
        // otherwise the fresh state gets it here.
        Object lastNonConfigurationInstance = getLastNonConfigurationInstance();
        if (lastNonConfigurationInstance != null) {
            this.playbackState = (PlaybackState) lastNonConfigurationInstance;
        } else {
            this.playbackState.setVideoPath(this.videoPath);
        }
        this.opacitySeekBar.setOnSeekBarChangeListener(new OpacityChangeListener());
        ((ImageView) findViewById(R.id.btn_createvideo)).setOnClickListener(this.createVideoClickListener);
    }

    /**
     * Loads the ad ahead of time; the listener callbacks only read the tag and change nothing, and
     * the ad is shown later by showFirstInterstitialAd.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fbintertital3));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {
                getTag();
            }

            public void onAdClicked(Ad ad) {
                getTag();
            }

            public void onLoggingImpression(Ad ad) {
                getTag();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                getTag();
            }

            public void onError(Ad ad, AdError adError) {
                getTag();
            }

            public void onAdLoaded(Ad ad) {
                getTag();
            }
        };

        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());

    }


    /**
     * Loads the ad shown from the play button, with a listener that has no effect.
     */
    public void loadSecondInterstitialAd() {

        secondInterstitialAd = new InterstitialAd(this, getResources().getString(R.string.fbintertital4));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {
                getTag();
            }

            public void onAdClicked(Ad ad) {
                getTag();
            }

            public void onLoggingImpression(Ad ad) {
                getTag();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                getTag();
            }

            public void onError(Ad ad, AdError adError) {
                getTag();
            }

            public void onAdLoaded(Ad ad) {
                getTag();
            }
        };

        secondInterstitialAd.loadAd(secondInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_set_watermark);

        loadInterstitialAd();
        loadSecondInterstitialAd();

        // Read before initViews, which builds the file name label from this path.
        this.videoPath = getIntent().getStringExtra("videofilename");
        // Must be loaded before setupStickerView, which trims and displays this bitmap.
        this.stickerBitmap = BitmapLoader.getInstance().loadBitmap(getIntent().getStringExtra("path"));

        loadBannerAd(this, (LinearLayout) findViewById(R.id.banner_container));

        this.rootContainer = (FrameLayout) findViewById(R.id.rl_container);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.rootContainer.getLayoutParams();
        // The container is sized to a square of the screen size before the views inside it are
        // wired.
        this.screenSize = MediaPathHelper.getScreenSize();
        layoutParams.width = this.screenSize;
        layoutParams.height = this.screenSize;
        this.rootContainer.setLayoutParams(layoutParams);
        initViews();
        // Any exception from the video setup is ignored, so the sticker view is still set up.
        try {
            setupVideoView();
        } catch (Exception unused) {
        }
        setupStickerView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the playback position so onResume can seek back to it.
        this.playbackState.setCurrentPosition(this.videoView.getCurrentPosition());
    }

    @Override
    public void onResume() {
        // Seeks to the saved position before the super call resumes the activity.
        this.videoView.seekTo(this.playbackState.getCurrentPosition());
        super.onResume();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Handed back through getLastNonConfigurationInstance in initViews after the activity is
        // recreated.
        return this.playbackState;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The null check and reset make repeated calls harmless.
     */
    public final void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
            this.progressDialog = null;
        }
    }

    // Reads the "time=hh:mm:ss.xx" value from an ffmpeg output line and turns it into a percentage.
    public final int parseProgress(String line) {
        // Compiled on each call; the pattern is only used when the line is non-empty and contains
        // "time=".
        Matcher matcher = Pattern.compile(this.timePattern).matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int progress = 0;
            // A line may hold several matches; each one posts a dialog update and the last one
            // sets the result.
            while (matcher.find()) {
                String match = matcher.group();
                String[] parts = match.substring(match.lastIndexOf('=') + 1).split(":");
                // Example: "time=00:01:30.50" splits into "00", "01" and "30.50", giving 0 + 60 +
                // 30.5 = 90.5 seconds, which is 50 percent of a 181 second clip.
                float hours = Float.parseFloat(parts[0]) * 3600.0f;
                float minutes = Float.parseFloat(parts[1]);
                float seconds = Float.parseFloat(parts[2]);
                float totalSeconds = hours + (60.0f * minutes) + seconds;
                progress = (int) ((100.0f * totalSeconds) / this.totalDuration);
                updateProgressPercent(totalSeconds);
            }
            this.lastProgress = progress;
            return progress;
        }
        return this.lastProgress;
    }

    @SuppressLint({"NewApi"})
    public final void setupVideoView() throws IOException {
        // Also installs the prepared and completion listeners that set up the range bar and reset
        // the play icon.
        this.videoView = (VideoView) findViewById(R.id.videoview);
        this.videoView.setVideoPath(this.videoPath);
        // Set before the metadata reads, which throw for a video without these keys.
        this.videoView.setOnPreparedListener(new VideoPreparedListener());
        this.videoView.setOnCompletionListener(new PlaybackCompletionListener());
        formatTime(this.videoView.getDuration(), true);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(this.videoPath);
        Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        }
        mediaMetadataRetriever.release();
    }

    /**
     * Creates a 50 dp high banner, starts loading it and adds it to the given layout; the listener
     * callbacks are empty.
     */
    public void loadBannerAd(Activity activity, LinearLayout linearLayout) {
        AdView adView = new AdView(activity, activity.getString(R.string.fb_banner4), AdSize.BANNER_HEIGHT_50);
        adView.loadAd();
        AdListener adListenerAdView = new AdListener() {

            @Override
            public void onAdClicked(Ad ad) {

            }


            @Override
            public void onError(Ad ad, AdError adError) {


            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        adView.buildLoadAdConfig().withAdListener(adListenerAdView);
        linearLayout.addView(adView);
    }

    /**
     * When playing, pauses and lets the range thumbs move again; otherwise starts from the left
     * thumb and begins the progress ticks.
     */
    public final void togglePlayback() {
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
            this.sliceSeekBar.setSliceBlocked(false);
            this.sliceSeekBar.clearPlayingProgress();
            return;
        }
        // Playback always restarts at the start of the chosen range, not where it was paused.
        this.videoView.seekTo(this.sliceSeekBar.getLeftProgress());
        this.videoView.start();
        this.sliceSeekBar.setPlayingProgress(this.sliceSeekBar.getLeftProgress());
        this.progressHandler.scheduleTick();
    }

    public final void setupStickerView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // WatermarkState.bitmap starts as the untrimmed sticker and is what export fades, scales
        // and saves; the view shows the trimmed copy.
        WatermarkState.bitmap = this.stickerBitmap;
        // Inflating with a root attaches the layout to rootContainer and returns that container,
        // so its last child is the new sticker view.
        FrameLayout container = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, this.rootContainer);
        this.stickerView = (SingleFingerView) container.getChildAt(container.getChildCount() - 1);
        this.stickerView.setDrawable(new BitmapDrawable(trimBitmap(this.stickerBitmap)));
        this.stickerView.refresh();
    }

    /**
     * Shows the ad only if it has loaded and is still valid; otherwise does nothing.
     */
    public final void showFirstInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (!interstitialAd.isAdInvalidated()) {
                interstitialAd.show();
            }
        }
    }


    public final void showSecondInterstitialAd() {
        if (secondInterstitialAd != null && secondInterstitialAd.isAdLoaded()) {
            if (!secondInterstitialAd.isAdInvalidated()) {
                secondInterstitialAd.show();
            }
        }
    }

    // Moves the slice seek bar along with playback and stops at the right thumb.
    public class ProgressHandler extends Handler {
        /**
         * Stops a second message chain from starting while one is pending.
         */
        public boolean scheduled = false;
        /**
         * Posted every 50 ms while playing; it re-enters scheduleTick so each tick goes through
         * handleMessage.
         */
        public Runnable tickRunnable = new TickRunnable();

        public class TickRunnable implements Runnable {
            @Override
            public void run() {
                ProgressHandler.this.scheduleTick();
            }
        }

        public final void scheduleTick() {
            if (!this.scheduled) {
                this.scheduled = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message message) {
            // Cleared first so the tick chain can be rescheduled below or by the next
            // togglePlayback.
            this.scheduled = false;
            SetWatermarkActivity.this.sliceSeekBar.setPlayingProgress(SetWatermarkActivity.this.videoView.getCurrentPosition());
            // Keeps ticking only while the video plays and has not reached the right thumb.
            if (SetWatermarkActivity.this.videoView.isPlaying() && SetWatermarkActivity.this.videoView.getCurrentPosition() < SetWatermarkActivity.this.sliceSeekBar.getRightProgress()) {
                postDelayed(this.tickRunnable, 50);
                return;
            }
            // Playback reached the right thumb: pause, reset the icon and show the frame at 100
            // ms.
            if (SetWatermarkActivity.this.videoView.isPlaying()) {
                SetWatermarkActivity.this.videoView.pause();
                SetWatermarkActivity.this.playButton.setBackgroundResource(R.drawable.ic_sb_play_circle);
                SetWatermarkActivity.this.videoView.seekTo(100);
            }
            SetWatermarkActivity.this.sliceSeekBar.setSliceBlocked(false);
            SetWatermarkActivity.this.sliceSeekBar.clearPlayingProgress();
        }
    }


    /**
     * Pauses any playback, starts the export task and then shows the first interstitial ad.
     */
    public class CreateVideoClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
            // execute runs onPreExecute right away on this thread, so the overlay values and
            // progress dialog are set before the ad is shown.
            new SaveVideoTask().execute();
            showAdFromListener(SetWatermarkActivity.this);
        }
    }

    /**
     * Exports the trimmed, watermarked video; onPreExecute and onPostExecute run on the main
     * thread, doInBackground on a worker.
     */
    public class SaveVideoTask extends AsyncTask<Object, Object, Boolean> {
        public String sourcePath;
        public String outputExtension;

        @Override
        public synchronized Boolean doInBackground(Object... params) {
            String[] command;
            // Range ends are stored in milliseconds and divided by 1000 for ffmpeg's seconds.
            String startTimeStr = String.valueOf(getPlaybackState(SetWatermarkActivity.this).getStartTime() / 1000);
            String endTimeStr = String.valueOf(getPlaybackState(SetWatermarkActivity.this).getEndTime() / 1000);
            sourcePath = videoPath;
            String mp4Path = sourcePath;
            // Derives a name with an .mp4 extension, which MediaPathHelper turns into the output
            // path.
            if (sourcePath.contains(".3gp") || sourcePath.contains(".3GP")) {
                mp4Path = sourcePath.replace(".3gp", ".mp4");
            } else if (sourcePath.contains(".flv") || sourcePath.contains(".FLv")) {
                mp4Path = sourcePath.replace(".flv", ".mp4");
            } else if (sourcePath.contains(".mov") || sourcePath.contains(".MOV")) {
                mp4Path = sourcePath.replace(".mov", ".mp4");
            } else if (sourcePath.contains(".wmv") || sourcePath.contains(".WMV")) {
                mp4Path = sourcePath.replace(".wmv", ".mp4");
            } else if (sourcePath.contains(".mp4") || sourcePath.contains(".MP4")) {
                mp4Path = sourcePath.replace(".mp4", ".mp4");
            }
            outputPath = MediaPathHelper.getOutputPath(MediaPathHelper.getOutputPath(mp4Path));
            Float endTime = Float.parseFloat(endTimeStr);
            Float startTime = Float.parseFloat(startTimeStr);
            // Builds the overlay filter from the pixel position computed in onPreExecute, for
            // example "overlay=120:340".
            String format = String.format(Locale.getDefault(), "overlay=%d:%d", overlayX, overlayY);
            // Seeks the first input to the range start and reads the range length, overlays the
            // second input at the given position, copies audio and writes yuv420p; a 5 to 20
            // second range gives -ss 5.0 and -t 15.0.
            command = new String[]{FfmpegBinary.getFfmpegPath(SetWatermarkActivity.this), "-y", "-ss", String.valueOf(startTime), "-t", String.valueOf(endTime - startTime), "-i", sourcePath, "-i", watermarkFile.toString(), "-filter_complex", format, "-acodec", "copy", "-pix_fmt", "yuv420p", "-y", "-ss", "0", "-t", String.valueOf(endTime - startTime), outputPath};
            // Progress percentages are measured against the trimmed length, not the whole video.
            setTotalDuration(SetWatermarkActivity.this, endTime - startTime);
            System.gc();
            Process process = null;
            try {
                // Runs the ffmpeg binary directly with the argument array, without a shell.
                process = Runtime.getRuntime().exec(command);
                // ffmpeg writes its status lines, including the time values, to standard error.
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                // Reads until the process ends; null lines are skipped and do not change the
                // progress.
                while (!ProcessHelper.isProcessCompleted(process)) {
                    String line = reader.readLine();
                    if (line != null) {
                        parseProgressFromTask(SetWatermarkActivity.this, line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable th) {
            }
            ProcessHelper.destroyProcess(process);
            // True only when ffmpeg started and exited with status 0, so the video was written.
            return process != null && ProcessHelper.isProcessCompleted(process) && process.exitValue() == 0;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissProgressFromTask(SetWatermarkActivity.this);
            setProcessingFromTask(SetWatermarkActivity.this, false);
            if (!result) {
                Toast.makeText(SetWatermarkActivity.this, "Cannot add the watermark to this video", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The text after the last dot of the output path, "mp4" for "clip.mp4", is passed as
            // the scan's type.
            outputExtension = outputPath.substring(outputPath.lastIndexOf(".") + 1);
            File file = new File(outputPath);
            // Scans the file and sends a scan broadcast so the new video appears in media
            // listings.
            MediaScannerConnection.scanFile(SetWatermarkActivity.this, new String[]{file.getAbsolutePath()}, new String[]{outputExtension}, null);
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            // The share screen receives the absolute path of the exported video.
            Intent intent = new Intent(SetWatermarkActivity.this, ShareActivity.class);
            intent.putExtra("VideoPath", file.getAbsolutePath());
            intent.putExtra("position", 0);
            intent.putExtra("isfrommain", "0");
            finish();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        public void onPreExecute() {
            Canvas canvas;
            Paint paint;
            // If the opacity bar was never released, the bar's current value is applied now as an
            // alpha from 0 to 255.
            if (!opacityApplied) {
                int progress = opacitySeekBar.getProgress();
                Bitmap fadedBitmap = Bitmap.createBitmap(WatermarkState.bitmap.getWidth(), WatermarkState.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(fadedBitmap);
                paint = new Paint();
                paint.setAlpha(progress);
                canvas.drawBitmap(WatermarkState.bitmap, 0.0f, 0.0f, paint);
                WatermarkState.bitmap = fadedBitmap;
                opacityApplied = true;
            }
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // Dimensions come from the file itself, not from the view, so the overlay is placed in
            // video pixels.
            mediaMetadataRetriever.setDataSource(getPlaybackState(SetWatermarkActivity.this).getVideoPath());
            // ffmpeg overlays on the upright picture, so a video stored turned by 90 or 270 degrees
            // swaps its stored width and height.
            String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            boolean turned = "90".equals(rotation) || "270".equals(rotation);
            String heightText = mediaMetadataRetriever.extractMetadata(turned
                    ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH : MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String widthText = mediaMetadataRetriever.extractMetadata(turned
                    ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Throws if the video lacks width or height metadata.
            videoWidth = Integer.parseInt(widthText);
            videoHeight = Integer.parseInt(heightText);
            Float sourceWidth = Float.parseFloat(widthText);
            Float sourceHeight = Float.parseFloat(heightText);
            // The view size on screen is the scale base for the sticker and its position.
            Float viewWidth = (float) videoView.getWidth();
            Float viewHeight = (float) videoView.getHeight();
            // Makes the sticker position relative to the video view's top-left corner.
            WatermarkState.x -= videoView.getX();
            WatermarkState.y -= videoView.getY();
            // Example: a 1080x1920 video shown in a 540x960 view gives a factor of 2, so a 100x50
            // sticker becomes 200x100 and x 30 becomes 60.
            WatermarkState.bitmap = Bitmap.createScaledBitmap(WatermarkState.bitmap, (int) (WatermarkState.bitmap.getWidth() * sourceWidth / viewWidth), (int) (WatermarkState.bitmap.getHeight() * sourceHeight / viewHeight), true);
            overlayX = (int) (WatermarkState.x * sourceWidth / viewWidth);
            overlayY = (int) (WatermarkState.y * sourceHeight / viewHeight);
            // The saved file becomes the second ffmpeg input in doInBackground.
            watermarkFile = WatermarkState.saveBitmap(WatermarkState.bitmap);
            // Shown last, after the overlay values are ready.
            showProgressFromTask(SetWatermarkActivity.this);
            setProcessingFromTask(SetWatermarkActivity.this, true);
            super.onPreExecute();
        }
    }

    public class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            SetWatermarkActivity.this.finish();
        }
    }

    public class PlayButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (videoView != null && videoView.isPlaying()) {
                playButton.setBackgroundResource(R.drawable.ic_sb_play_circle);
            } else {
                playButton.setBackgroundResource(R.drawable.ic_pause);
            }
            togglePlayFromListener(SetWatermarkActivity.this);
            showSecondAdFromListener(SetWatermarkActivity.this);
        }
    }

    public class OpacityChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Previews the opacity live on the sticker view; for example 128 gives an alpha of
            // about 0.50.
            SingleFingerView.imageView.setAlpha(progress / 255.0f);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar value is used as a Paint alpha, so it is read as 0 to 255.
            int progress = seekBar.getProgress();
            // Fades the original sticker, so that each release sets the opacity afresh.
            Bitmap fadedBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(fadedBitmap);
            Paint paint = new Paint();
            paint.setAlpha(progress);
            canvas.drawBitmap(stickerBitmap, 0.0f, 0.0f, paint);
            WatermarkState.bitmap = fadedBitmap;
            opacityApplied = true;
        }
    }

    public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // At the end of the video the icon resets and the preview returns to the first frame.
            playButton.setBackgroundResource(R.drawable.ic_sb_play_circle);
            videoView.seekTo(0);
        }
    }

    public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {


        public class SliceRangeListener implements VideoSliceSeekBarH.SeekBarChangeListener {
            @Override
            public void onRangeChanged(int leftProgress, int rightProgress) {
                // Only a drag of the left thumb moves the preview, so the user sees the new start
                // frame.
                if (sliceSeekBar.getSelectedThumb() == VideoSliceSeekBarH.LEFT_THUMB) {
                    videoView.seekTo(sliceSeekBar.getLeftProgress());
                }
                getLeftTimeView(SetWatermarkActivity.this).setText(formatTime(leftProgress, true));
                getRightTimeView(SetWatermarkActivity.this).setText(formatTime(rightProgress, true));
                startTimeText = formatTime(leftProgress, true);
                // PlaybackState keeps the range in milliseconds; SaveVideoTask reads it when
                // building the ffmpeg command.
                getPlaybackState(SetWatermarkActivity.this).setStartTime(leftProgress);
                endTimeText = formatTime(rightProgress, true);
                getPlaybackState(SetWatermarkActivity.this).setEndTime(rightProgress);
            }
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // The range bar is set up only once the player knows its duration, which becomes the
            // bar's maximum and right thumb.
            sliceSeekBar.setSeekBarChangeListener(new SliceRangeListener());
            endTimeText = formatTime(mediaPlayer.getDuration(), true);
            sliceSeekBar.setMaxValue(mediaPlayer.getDuration());
            sliceSeekBar.setLeftProgress(0);
            sliceSeekBar.setRightProgress(mediaPlayer.getDuration());
            // A minimum gap of 0 lets both thumbs meet.
            sliceSeekBar.setProgressMinDiff(0);
            // Shows the frame at 100 ms so the view is not blank before playback.
            videoView.seekTo(100);
        }
    }
}
