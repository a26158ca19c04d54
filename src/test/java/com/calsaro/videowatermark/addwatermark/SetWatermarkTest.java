/*
 * Drives the watermark placement screen in Robolectric on ffmpeg-made videos and a 40x40 solid red
 * logo. open() must run first. It makes the video, starts the screen and calls the view's prepared
 * listener with a player prepared on the same file, which sets the slice range and the times.
 * Drags then move the thumbs, the sticker and the opacity bar, and the results are read from the
 * screen's fields and the static WatermarkState. create() waits for the encode, and frameRgb()
 * decodes the output's first frame so its pixels can be checked for the red logo.
 */
package com.calsaro.videowatermark.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;

import com.calsaro.videowatermark.addwatermark.Activity.SetWatermarkActivity;
import com.calsaro.videowatermark.addwatermark.Activity.ShareActivity;
import com.calsaro.videowatermark.addwatermark.utill.SingleFingerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import unnamed.MediaPathHelper;
import unnamed.WatermarkState;

@RunWith(RobolectricTestRunner.class)
public class SetWatermarkTest {
    private File dir;
    private File video;
    private File logo;
    private SetWatermarkActivity screen;

    @Before
    public void makeLogo() throws Exception {
        // The logo is solid and fully opaque, so any pixel inside it can be checked for alpha and
        // for red.
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        logo = TestSupport.writePng(new File(dir, "logo.png"), 40, 40, Color.RED);
    }

    /** Opens the screen on a new 6 s video with the given rotation, once its player is prepared. */
    private void open(String rotation) throws Exception {
        // The name is always source.mp4, which is the path on which
        // sourceTheMetadataReaderRejectsStillGetsItsRange registers its exception before calling
        // open.
        video = TestSupport.makeVideo(new File(dir, "source.mp4"), 6, rotation);
        screen = TestSupport.start(SetWatermarkActivity.class, "videofilename", video.getPath(), "path", logo.getPath());
        MediaPlayer player = new MediaPlayer();
        // This player reads the media info that makeVideo registered for the same path.
        player.setDataSource(video.getPath());
        player.prepare();
        shadowOf(screen.videoView).getOnPreparedListener().onPrepared(player);
    }

    /** Drags a thumb of the slice bar, at the given share of its length, by another share. */
    private void dragThumb(float from, float by) {
        // The thumb radius is taken as a quarter of the bar's height and the track as the width
        // less one radius at each end, so share 0 is the left end and share 1 the right end. y = 2
        // × radius is mid-height. On 6000 ms, a drag from 0 by 0.35 lands near 2100 ms.
        float radius = screen.sliceSeekBar.getHeight() / 4f;
        float length = screen.sliceSeekBar.getWidth() - 2 * radius;
        TestSupport.drag(screen.sliceSeekBar, radius + length * from, radius * 2, length * by, 0);
    }

    /** Presses create and waits for ffmpeg; returns the screen that it then started, if any. */
    private Intent create() throws Exception {
        screen.findViewById(R.id.btn_createvideo).performClick();
        assertTrue(screen.progressDialog.isShowing());
        // Waits up to 60 s, idling the main looper every 50 ms so the callbacks posted when
        // encoding ends can run and clear processing.
        for (long end = System.currentTimeMillis() + 60000; screen.processing && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            TestSupport.idle();
        }
        // Null when nothing was started, as after a failed encode.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void stickerRangeOpacityAndPlaybackArePlaced() throws Exception {
        open("0");
        assertEquals(0, screen.sliceSeekBar.getLeftProgress());
        assertEquals(6000, screen.sliceSeekBar.getRightProgress());
        assertEquals("00:06", screen.rightTimeView.getText().toString());
        assertEquals(6000, screen.playbackState.getEndTime());

        dragThumb(0, 0.35f);
        int left = screen.sliceSeekBar.getLeftProgress();
        // 0.35 × 6000 = 2100, and the left time truncates it to "00:02".
        assertTrue(left > 2000 && left < 2200);
        assertEquals(left, screen.playbackState.getStartTime());
        assertEquals(left, screen.videoView.getCurrentPosition());
        assertEquals("00:02", screen.leftTimeView.getText().toString());

        TestSupport.drag(screen.stickerView, 5, 5, 100, 60);
        assertEquals(100, WatermarkState.x, 0.5);
        assertEquals(60, WatermarkState.y, 0.5);

        // half way along the slider fades the preview and bakes about half alpha into the watermark
        TestSupport.drag(screen.opacitySeekBar, screen.opacitySeekBar.getWidth() - 1, 5, -screen.opacitySeekBar.getWidth() / 2f, 0);
        assertEquals(0.5f, SingleFingerView.imageView.getAlpha(), 0.1f);
        // Pixel (20, 20) is the centre of the 40x40 logo, and the margin of 26 allows about 10 %
        // either way.
        assertEquals(128, Color.alpha(WatermarkState.bitmap.getPixel(20, 20)), 26);
        // a second release sets the opacity afresh rather than fading the faded copy
        TestSupport.drag(screen.opacitySeekBar, screen.opacitySeekBar.getWidth() / 2f, 5, screen.opacitySeekBar.getWidth(), 0);
        assertEquals(255, Color.alpha(WatermarkState.bitmap.getPixel(20, 20)));

        // playing runs the chosen range from the left thumb and stops at the right thumb
        screen.playButton.performClick();
        assertTrue(screen.videoView.isPlaying());
        assertEquals(left, screen.videoView.getCurrentPosition());
        // Jumping to the right thumb at 6000 ms and running 100 ms of posted work lets the screen
        // stop playback at the end of the range.
        screen.videoView.seekTo(6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(screen.videoView.isPlaying());
    }

    @Test
    public void createMakesTheRangeWithTheWatermarkAtItsPlaceAndOpensShare() throws Exception {
        open("0");
        dragThumb(0, 0.35f);
        // Moving the right thumb back by 0.3 of the track leaves it near 0.7 × 6000 = 4200 ms.
        dragThumb(1, -0.3f);
        assertEquals(4200, screen.playbackState.getEndTime(), 100);
        TestSupport.drag(screen.stickerView, 5, 5, 200, 100);
        Intent share = create();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File made = new File(share.getStringExtra("VideoPath"));
        assertTrue(made.exists());
        assertEquals(MediaPathHelper.getOutputFolder(), made.getParentFile());
        // the range 2 s to 4 s, in whole seconds
        assertEquals(2.0, TestSupport.probeDuration(made), 0.25);

        // the sticker's view position maps to video pixels by the view-to-video ratio per axis
        int viewSize = screen.videoView.getWidth();
        // With a view 640 px wide, 200 px maps to (int) (200 × 320 / 640) = 100 video pixels, and
        // the 40 px logo maps to 20.
        assertEquals((int) (200f * 320 / viewSize), screen.overlayX);
        assertEquals((int) (100f * 240 / screen.videoView.getHeight()), screen.overlayY);
        assertEquals((int) (40f * 320 / viewSize), WatermarkState.bitmap.getWidth());
        byte[] frame = frameRgb(made);
        // 10 px past the overlay's corner lies inside the logo, while 10 px before it lies on the
        // black video.
        assertTrue(isRed(frame, 320, screen.overlayX + 10, screen.overlayY + 10));
        assertTrue(channel(frame, 320, screen.overlayX - 10, screen.overlayY - 10, 0) < 60);
    }

    @Test
    public void turnedVideoTakesTheWatermarkAtItsPlaceOnTheUprightPicture() throws Exception {
        open("90");
        TestSupport.drag(screen.stickerView, 5, 5, 200, 100);
        File made = new File(create().getStringExtra("VideoPath"));
        // The 90 degree tag makes the upright picture 240 wide and 320 high, so the ratios swap
        // and the frame rows are 240 pixels long.
        assertEquals((int) (200f * 240 / screen.videoView.getWidth()), screen.overlayX);
        assertEquals((int) (100f * 320 / screen.videoView.getHeight()), screen.overlayY);
        assertTrue(isRed(frameRgb(made), 240, screen.overlayX + 10, screen.overlayY + 10));
    }

    @Test
    public void sourceTheMetadataReaderRejectsStillGetsItsRange() throws Exception {
        // The metadata reader now throws for this path, yet the end time must still be 6000, the
        // length that makeVideo registered for the player.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(new File(dir, "source.mp4").getPath()), new IllegalArgumentException());
        open("0");
        assertEquals(6000, screen.playbackState.getEndTime());
    }

    @Test
    public void failedEncodeOpensNoShare() throws Exception {
        open("0");
        // Deleting the source after the screen has opened makes the encode fail.
        video.delete();
        assertEquals(null, create());
        assertEquals("Cannot add the watermark to this video", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** One colour channel (0 red, 1 green) of the pixel at x, y in an RGB frame. */
    private static int channel(byte[] frame, int width, int x, int y, int c) {
        // rgb24 keeps three bytes per pixel, row by row. Pixel (2, 1) of a frame 320 wide starts
        // at (320 + 2) × 3 = 966, and & 0xff turns the signed byte into 0 to 255.
        return frame[(y * width + x) * 3 + c] & 0xff;
    }

    private static boolean isRed(byte[] frame, int width, int x, int y) {
        return channel(frame, width, x, y, 0) > 200 && channel(frame, width, x, y, 1) < 60;
    }

    private static byte[] frameRgb(File video) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        try (InputStream in = process.getInputStream()) {
            byte[] frame = in.readAllBytes();
            // 320 × 240 × 3 = 230400 bytes, which also fits the 240 × 320 upright frame of the
            // turned video.
            assertEquals(320 * 240 * 3, frame.length);
            return frame;
        }
    }
}
