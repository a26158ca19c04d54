/*
 * Runs the home screen under Robolectric through its three outcomes: opening a listed video,
 * opening a picked one, and rejecting a pick with no file path. Activities are built with setup(),
 * which runs onCreate through onResume, so the list is already filled from the output folder.
 * Started activities are read back from the shadow, and the extras are checked as strings because
 * openVideo sends them that way.
 */
package com.calsaro.videowatermark.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.calsaro.videowatermark.addwatermark.Activity.MainActivity3;
import com.calsaro.videowatermark.addwatermark.Activity.VideoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.MediaPathHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherOpensHomeListingMadeVideosAndTappingOneOpensIt() throws Exception {
        File folder = MediaPathHelper.getOutputFolder();
        // The names sort so that Watermark_2 lands at index 1, which the click below uses.
        new File(folder, "Watermark_1.mp4").createNewFile();
        File second = new File(folder, "Watermark_2.mp4");
        second.createNewFile();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // The launcher intent must resolve to MainActivity3, so the manifest makes it the app's
        // entry screen.
        assertEquals(MainActivity3.class.getName(), launcher.activityInfo.name);

        MainActivity3 home = Robolectric.buildActivity(MainActivity3.class).setup().get();
        ListView list = home.findViewById(R.id.video_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Watermark_2.mp4", list.getAdapter().getItem(1));
        // The item click is at position 1, which VideoClickListener maps to videoFiles[1], the
        // second file.
        list.performItemClick(null, 1, 1);

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(second.getAbsolutePath(), opened.getStringExtra("VideoPath"));
        assertEquals("1", opened.getStringExtra("position"));
        assertEquals("0", opened.getStringExtra("isfrommain"));
    }

    @Test
    public void pickedVideoOpensWithOnlyTheWatermarkButton() throws Exception {
        File video = TestSupport.makeVideo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4"), 2);
        MainActivity3 home = Robolectric.buildActivity(MainActivity3.class).setup().get();
        home.findViewById(R.id.btn_pick).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // A file Uri is returned as the pick result, and getPathFromUri turns it into the plain
        // file path.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("2", opened.getStringExtra("isfrommain"));
        assertEquals("0", opened.getStringExtra("position"));
        // The returned intent is turned into a running VideoViewActivity, so the mode flag "2" can
        // be checked in the buttons it shows.
        VideoViewActivity player = (VideoViewActivity) TestSupport.follow(opened);
        assertEquals(View.VISIBLE, player.addWatermarkButton.getVisibility());
        assertEquals(View.GONE, player.shareButton.getVisibility());
        assertEquals(View.GONE, player.deleteButton.getVisibility());
        assertEquals("clip.mp4", player.fileNameView.getText().toString());
    }

    @Test
    public void pickWithoutUsablePathOnlyToasts() {
        MainActivity3 home = Robolectric.buildActivity(MainActivity3.class).setup().get();
        home.findViewById(R.id.btn_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // An http Uri resolves to no file path, so the activity shows a toast instead of opening a
        // video.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("http://example.invalid/a.mp4")));
        // The only activity start recorded must be the pick intent itself, which shows no
        // VideoViewActivity was opened.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_PICK, started.getAction());
        }
        assertEquals("Cannot open this video", ShadowToast.getTextOfLatestToast());
    }
}
