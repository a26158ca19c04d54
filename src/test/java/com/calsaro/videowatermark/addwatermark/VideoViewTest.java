/*
 * Tests the video viewer screen on a 3 s black video made before each test. The isfrommain extra
 * picks the screen's mode. "0" shows share and delete and hides add watermark, while "2" is used
 * for the watermark flows. In those flows, the chooser dialog leads either to the text editor or
 * to a gallery pick (request 201), then a uCrop crop (request 69), then SetWatermarkActivity with
 * the cropped file. Results come back through receiveResult, and the crop screen itself is started
 * with TestSupport.follow so that its real output is passed on.
 */
package com.calsaro.videowatermark.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;

import com.calsaro.videowatermark.addwatermark.Activity.MainActivity3;
import com.calsaro.videowatermark.addwatermark.Activity.PhotoTextEditor;
import com.calsaro.videowatermark.addwatermark.Activity.SetWatermarkActivity;
import com.calsaro.videowatermark.addwatermark.Activity.VideoViewActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
    private File video;

    @Before
    public void makeVideo() throws Exception {
        // The video is named made.mp4, which is also the name the viewer shows.
        video = TestSupport.makeVideo(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "made.mp4"), 3);
    }

    private VideoViewActivity open(String isFromMain) {
        // All extras go in as strings, including the position.
        return TestSupport.start(VideoViewActivity.class, "VideoPath", video.getPath(), "position", "0", "isfrommain", isFromMain);
    }

    @Test
    public void playsPausesSeeksAndShowsTimes() {
        // fileNameView shows only the file's name, without its folder.
        VideoViewActivity player = open("0");
        assertEquals("made.mp4", player.fileNameView.getText().toString());
        // The shadow view has no length of its own, so setDuration gives it 3000 ms. Calling the
        // prepared listener by hand, with a bare player, then lets the screen set the bar maximum
        // and the "00:03" right time.
        shadowOf(player.videoView).setDuration(3000);
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(3000, player.seekBar.getMax());
        assertEquals("00:03", player.rightPointer.getText().toString());

        player.playButton.performClick();
        assertTrue(player.videoView.isPlaying());
        // The shadow drawable remembers the resource it was created from, which tells the pause
        // and play icons apart.
        assertEquals(R.drawable.ic_pause, shadowOf(player.playButton.getBackground()).getCreatedFromResId());
        player.playButton.performClick();
        assertFalse(player.videoView.isPlaying());
        assertEquals(R.drawable.ic_sb_play_circle, shadowOf(player.playButton.getBackground()).getCreatedFromResId());

        // a drag on the bar seeks the player and updates the elapsed time
        TestSupport.drag(player.seekBar, 0, 5, player.seekBar.getWidth() * 0.7f, 0);
        int progress = player.seekBar.getProgress();
        assertTrue(progress > 1000);
        assertEquals(progress, player.videoView.getCurrentPosition());
        assertEquals(VideoViewActivity.formatTime(progress), player.leftPointer.getText().toString());
    }

    @Test
    public void madeVideoShowsShareAndDeleteAndBackGoesHome() {
        VideoViewActivity player = open("0");
        assertEquals(android.view.View.VISIBLE, player.shareButton.getVisibility());
        assertEquals(android.view.View.VISIBLE, player.deleteButton.getVisibility());
        assertEquals(android.view.View.GONE, player.addWatermarkButton.getVisibility());
        player.backButton.performClick();
        assertEquals(MainActivity3.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void shareOpensChooserWithTheFileUri() {
        VideoViewActivity player = open("0");
        player.shareButton.performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // sharing while paused leaves the play button to start playback
        player.playButton.performClick();
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void deleteAsksAndOnlyConfirmRemovesTheFile() {
        VideoViewActivity player = open("0");
        player.deleteButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle runs the dialog's click handling, so the checks below see its effect.
        TestSupport.idle();
        assertTrue(video.exists());
        // A cancelled delete leaves the viewer open and still playable.
        assertFalse(player.isFinishing());
        player.playButton.performClick();
        assertTrue(player.videoView.isPlaying());

        player.deleteButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(video.exists());
        assertEquals(MainActivity3.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    private Dialog chooseWatermark(VideoViewActivity player) {
        player.addWatermarkButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Checking for btn_text makes sure that the latest dialog is the watermark chooser and not
        // some other dialog.
        assertNotNull(dialog.findViewById(R.id.btn_text));
        return dialog;
    }

    @Test
    public void textWatermarkOpensTheEditorWithTheVideo() {
        VideoViewActivity player = open("2");
        chooseWatermark(player).findViewById(R.id.btn_text).performClick();
        Intent editor = shadowOf(player).getNextStartedActivity();
        assertEquals(PhotoTextEditor.class.getName(), editor.getComponent().getClassName());
        // The editor receives the path under "videoPath", a different key from the "VideoPath"
        // this screen was given.
        assertEquals(video.getPath(), editor.getStringExtra("videoPath"));
    }

    @Test
    public void imageWatermarkIsPickedCroppedAndPlaced() throws Exception {
        // AsyncTasks then run at once on the calling thread, so the crop's background work
        // finishes within idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VideoViewActivity player = open("2");
        chooseWatermark(player).findViewById(R.id.btn_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(player).getNextStartedActivityForResult();
        // 201 is the gallery pick's request code, and the 69 below is UCrop.REQUEST_CROP.
        assertEquals(201, pick.requestCode);

        // The picked image is a 40x30 red PNG in the app's files dir.
        File png = TestSupport.writePng(new File(player.getFilesDir(), "logo.png"), 40, 30, Color.RED);
        shadowOf(player).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowActivity.IntentForResult crop = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);

        Activity cropScreen = TestSupport.follow(crop.intent);
        TestSupport.idle();
        // Pressing the crop menu item makes the crop screen write its output and set RESULT_OK.
        shadowOf(cropScreen).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        TestSupport.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // The crop screen's own result intent is handed back, as the system would do.
        shadowOf(player).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());

        Intent place = shadowOf(player).getNextStartedActivity();
        assertEquals(SetWatermarkActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(video.getPath(), place.getStringExtra("videofilename"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size. A size of 40x30, equal to the picked image,
        // shows that the crop kept all of it.
        BitmapFactory.decodeFile(place.getStringExtra("path"), size);
        assertEquals(40, size.outWidth);
        assertEquals(30, size.outHeight);
    }

    @Test
    public void galleryWithoutDataAndFailedCropOnlyToast() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VideoViewActivity player = open("2");
        chooseWatermark(player).findViewById(R.id.btn_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(player).getNextStartedActivityForResult();
        // RESULT_OK arrives with an intent that carries no data.
        shadowOf(player).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Choose Other Image", ShadowToast.getTextOfLatestToast());

        // a file that is no image comes back from the crop screen as result 96 with its error
        File notImage = new File(player.getFilesDir(), "notes.txt");
        java.nio.file.Files.write(notImage.toPath(), "text".getBytes());
        // startCrop is called directly, skipping the gallery.
        player.startCrop(Uri.fromFile(notImage));
        ShadowActivity.IntentForResult crop = shadowOf(player).getNextStartedActivityForResult();
        Activity cropScreen = TestSupport.follow(crop.intent);
        TestSupport.idle();
        // 96 is UCrop.RESULT_ERROR.
        assertEquals(96, shadowOf(cropScreen).getResultCode());
        shadowOf(player).receiveResult(crop.intent, 96, shadowOf(cropScreen).getResultIntent());
        assertEquals(UCrop.getError(shadowOf(cropScreen).getResultIntent()).getMessage(), ShadowToast.getTextOfLatestToast());
    }
}
