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

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import unnamed.MediaPathHelper;
import unnamed.WatermarkState;

@RunWith(RobolectricTestRunner.class)
public class SetWatermarkTest {
    private File video;
    private File logo;
    private SetWatermarkActivity screen;

    @Before
    public void openWithPreparedVideo() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        video = TestSupport.makeVideo(new File(dir, "source.mp4"), 6);
        logo = TestSupport.writePng(new File(dir, "logo.png"), 40, 40, Color.RED);
        screen = TestSupport.start(SetWatermarkActivity.class, "videofilename", video.getPath(), "path", logo.getPath());
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        shadowOf(screen.videoView).getOnPreparedListener().onPrepared(player);
    }

    /** Drags a thumb of the slice bar, at the given share of its length, by another share. */
    private void dragThumb(float from, float by) {
        float radius = screen.sliceSeekBar.getHeight() / 4f;
        float length = screen.sliceSeekBar.getWidth() - 2 * radius;
        TestSupport.drag(screen.sliceSeekBar, radius + length * from, radius * 2, length * by, 0);
    }

    @Test
    public void stickerRangeOpacityAndPlaybackArePlaced() {
        assertEquals(0, screen.sliceSeekBar.getLeftProgress());
        assertEquals(6000, screen.sliceSeekBar.getRightProgress());
        assertEquals("00:06", screen.rightTimeView.getText().toString());
        assertEquals(6000, screen.playbackState.getEndTime());

        dragThumb(0, 0.35f);
        int left = screen.sliceSeekBar.getLeftProgress();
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
        assertEquals(128, Color.alpha(WatermarkState.bitmap.getPixel(20, 20)), 26);

        // playing runs the chosen range from the left thumb and stops at the right thumb
        screen.playButton.performClick();
        assertTrue(screen.videoView.isPlaying());
        assertEquals(left, screen.videoView.getCurrentPosition());
        screen.videoView.seekTo(6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(screen.videoView.isPlaying());
    }

    @Test
    public void createMakesTheRangeWithTheWatermarkAtItsPlaceAndOpensShare() throws Exception {
        dragThumb(0, 0.35f);
        dragThumb(1, -0.3f);
        assertEquals(4200, screen.playbackState.getEndTime(), 100);
        TestSupport.drag(screen.stickerView, 5, 5, 200, 100);
        screen.findViewById(R.id.btn_createvideo).performClick();
        assertTrue(screen.progressDialog.isShowing());
        for (long end = System.currentTimeMillis() + 60000; screen.processing && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            TestSupport.idle();
        }

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File made = new File(share.getStringExtra("VideoPath"));
        assertTrue(made.exists());
        assertEquals(MediaPathHelper.getOutputFolder(), made.getParentFile());
        // the range 2 s to 4 s, in whole seconds
        assertEquals(2.0, TestSupport.probeDuration(made), 0.25);

        // the sticker's view position maps to video pixels by the view-to-video ratio per axis
        int viewSize = screen.videoView.getWidth();
        assertEquals((int) (200f * 320 / viewSize), screen.overlayX);
        assertEquals((int) (100f * 240 / screen.videoView.getHeight()), screen.overlayY);
        assertEquals((int) (40f * 320 / viewSize), WatermarkState.bitmap.getWidth());
        byte[] frame = frameRgb(made);
        int inside = (screen.overlayY + 10) * 320 + screen.overlayX + 10;
        assertTrue((frame[inside * 3] & 0xff) > 200 && (frame[inside * 3 + 1] & 0xff) < 60);
        int outside = (screen.overlayY - 10) * 320 + screen.overlayX - 10;
        assertTrue((frame[outside * 3] & 0xff) < 60);
    }

    private static byte[] frameRgb(File video) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        try (InputStream in = process.getInputStream()) {
            byte[] frame = in.readAllBytes();
            assertEquals(320 * 240 * 3, frame.length);
            return frame;
        }
    }
}
