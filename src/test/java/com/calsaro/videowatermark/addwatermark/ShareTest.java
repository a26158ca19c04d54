/*
 * Checks the share screen opened on a fixed path that the tests never create. Each share button
 * starts a chooser whose EXTRA_INTENT is the real share. checkActivities(true) makes starts that
 * no activity resolves throw, so the missing-app toasts show. The rate prompt appears 1.5 s after
 * opening, and the static AppPreferences.rateShown stops it from showing again in the same run, so
 * newRun resets that flag.
 */
package com.calsaro.videowatermark.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.VideoView;

import com.calsaro.videowatermark.addwatermark.Activity.MainActivity3;
import com.calsaro.videowatermark.addwatermark.Activity.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The store listing that both the share text and the rate button point to.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.calsaro.videowatermark.addwatermark";

    @Before
    public void newRun() {
        // Without this reset, whether the prompt shows would depend on which test ran earlier.
        AppPreferences.rateShown = false;
    }

    private static ShareActivity open() {
        return TestSupport.start(ShareActivity.class, "VideoPath", "/made/Watermark_1.mp4", "isfrommain", "0");
    }

    /** The rate prompt, if one shows 1.5 s after the screen opens. */
    private static Dialog promptAfterOpening(ShareActivity screen) {
        // The result is compared with the latest dialog from before the wait, so a dialog left by
        // an earlier screen is not taken for the prompt. idleFor moves the paused main looper's
        // clock by 1.5 s, which runs the delayed post.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == before ? null : latest;
    }

    @Test
    public void playsAndSharesToAnAppOrSaysItIsMissing() {
        ShareActivity screen = open();
        VideoView player = screen.findViewById(R.id.videoView);
        assertTrue(player.isPlaying());
        assertEquals("/made/Watermark_1.mp4", shadowOf(player).getVideoPath());

        screen.findViewById(R.id.iv_whatsandroid).performClick();
        // The started activity is the chooser, and the share itself is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(Uri.parse("file:///made/Watermark_1.mp4"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));

        screen.findViewById(R.id.iv_Share_More).performClick();
        share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The More button sets no package, so the chooser can list every app.
        assertEquals(null, share.getPackage());

        // From here on, a start with no matching activity throws ActivityNotFoundException, which
        // the screen turns into these toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.iv_facebook).performClick();
        assertEquals("Facebook doesn't installed", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.iv_whatsandroid).performClick();
        assertEquals("WhatsApp doesn't installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeAndBackGoHome() {
        ShareActivity screen = open();
        screen.findViewById(R.id.txtHome).performClick();
        assertEquals(MainActivity3.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        screen = open();
        screen.onBackPressed();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity3.class.getName(), home.getComponent().getClassName());
        // CLEAR_TASK drops the share screen, and the screens behind it, from the task.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void rateStartsTheStoreListingAndIsNotAskedAgain() {
        ShareActivity screen = open();
        AlertDialog prompt = (AlertDialog) promptAfterOpening(screen);
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(STORE), store.getData());
        // A second screen in the same run gets no prompt.
        assertNull(promptAfterOpening(open()));
    }

    @Test
    public void rateWithoutAStoreAppOnlyToasts() {
        ShareActivity screen = open();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((AlertDialog) promptAfterOpening(screen)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("No store app found", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the store start fails.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void declinedPromptIsNotShownAgainInThisRun() {
        ((AlertDialog) promptAfterOpening(open())).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertNull(promptAfterOpening(open()));
    }
}
