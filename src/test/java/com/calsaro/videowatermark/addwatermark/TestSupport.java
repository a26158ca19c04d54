/*
 * The ffmpeg helpers write real files and then tell Robolectric's media shadows what a device
 * would read from them, keyed by path, so makeVideo must run before a screen opens that video. The
 * activity helpers drive a full setup() lifecycle. drag() feeds a view a down event, one move and
 * an up event, and idle() runs whatever is due on the paused main looper.
 */
package com.calsaro.videowatermark.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

/** Helpers shared by the tests: real media files from the machine's ffmpeg, and input events. */
public final class TestSupport {

    /** Runs a command and returns what it printed, failing the test when it exits non-zero. */
    public static String run(String... command) throws Exception {
        // stderr is joined to stdout, so one reader drains both streams and the tool cannot stall
        // on a full pipe. Reading ends before waitFor.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                output.append(line).append('\n');
            }
        }
        // On a non-zero exit, the failure message shows the command and everything it printed.
        assertEquals(Arrays.toString(command) + "\n" + output, 0, process.waitFor());
        return output.toString();
    }

    /**
     * Makes a black 320x240 video of the given length and registers what a device's media
     * framework would report for it, since Robolectric's media stand-ins hold no metadata.
     */
    public static File makeVideo(File file, int seconds) throws Exception {
        return makeVideo(file, seconds, "0");
    }

    /** The same, stored turned by rotation degrees. */
    public static File makeVideo(File file, int seconds, String rotation) throws Exception {
        file.getParentFile().mkdirs();
        File plain = File.createTempFile("plain", ".mp4");
        // A black 320x240 picture at 10 frames a second, lasting the given number of seconds, in
        // yuv420p.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=black:s=320x240:r=10:d=" + seconds,
                "-pix_fmt", "yuv420p", plain.getPath());
        // an encode drops the rotate tag, so a copy of the stream carries it
        run("ffmpeg", "-v", "error", "-y", "-i", plain.getPath(), "-c", "copy",
                "-metadata:s:v:0", "rotate=" + rotation, file.getPath());
        plain.delete();
        // The entries are keyed by this path string, so later lookups must use the same string.
        // Width and height stay 320 and 240 whatever the rotation, and a 6 s video reports "6000"
        // ms.
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + seconds * 1000);
        // Gives the shadow player a duration of seconds × 1000 ms with a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    /** The length of a media file in seconds, from ffprobe. */
    public static double probeDuration(File file) throws Exception {
        // csv=p=0 prints only the number, and trim drops the newline that run adds.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).trim());
    }

    public static File writePng(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel takes the given colour. PNG is lossless, so the quality of 100 changes
        // nothing.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts an activity as another screen of the app would, with the given string extras. */
    public static <T extends Activity> T start(Class<T> type, String... keysAndValues) {
        Intent intent = new Intent();
        // Keys and values alternate, so the arguments need an even count. With an odd count, the
        // last key has no value and the index throws.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that another one asked for, with that intent. */
    public static Activity follow(Intent intent) throws Exception {
        // The intent must name its component, whose class is loaded by name.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** A one-finger drag by (dx, dy) from (x, y) in the view's own coordinates. */
    public static void drag(View view, float x, float y, float dx, float dy) {
        long now = System.currentTimeMillis();
        // There is one move straight to the end point, 10 ms after the down event, so the view
        // sees a single jump with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    public static void idle() {
        // Runs only what is due now. The clock is not advanced, so delayed posts keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
