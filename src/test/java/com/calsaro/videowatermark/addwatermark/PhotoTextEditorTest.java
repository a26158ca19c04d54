/*
 * Runs the text watermark editor under Robolectric. The tests cover typing, drawing the text as a
 * bitmap, restyling it by font and colour, deleting it, and sending it on to SetWatermarkActivity.
 * shown reads the bitmap currently in the preview ImageView, and hasColor scans its pixels for one
 * exact ARGB value. The last test checks the size rule of createTextBitmap directly against Paint
 * metrics.
 */
package com.calsaro.videowatermark.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.calsaro.videowatermark.addwatermark.Activity.PhotoTextEditor;
import com.calsaro.videowatermark.addwatermark.Activity.SetWatermarkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTextEditorTest {

    private static Bitmap shown(PhotoTextEditor editor) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageView1)).getDrawable();
        // A null result means the preview has no drawable yet, as before any text is done.
        return drawable == null ? null : drawable.getBitmap();
    }

    private static boolean hasColor(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // The match is exact, so anti-aliased edge pixels do not count and only the solid
                // interior of the glyphs does.
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void textIsRenderedRestyledDeletedAndSent() {
        PhotoTextEditor editor = TestSupport.start(PhotoTextEditor.class, "videoPath", "/videos/clip.mp4");
        View send = editor.findViewById(R.id.btnsend);
        // Send is locked until some text has been drawn.
        assertFalse(send.isClickable());

        editor.findViewById(R.id.btndone).performClick();
        // Pressing done with empty text only toasts and leaves the preview empty.
        assertEquals("Please Enter Text!", ShadowToast.getTextOfLatestToast());
        assertNull(shown(editor));

        ((EditText) editor.findViewById(R.id.edittxt)).setText("Hello");
        editor.findViewById(R.id.btndone).performClick();
        Bitmap plain = shown(editor);
        assertTrue(hasColor(plain, Color.BLACK));
        // After done the input panel hides and send unlocks.
        assertEquals(View.GONE, editor.findViewById(R.id.panel).getVisibility());
        assertTrue(send.isClickable());

        // a font pick redraws the text in that font, which measures differently
        ((Spinner) editor.findViewById(R.id.spinner1)).setSelection(3);
        TestSupport.idle();
        assertNotEquals(plain.getWidth(), shown(editor).getWidth());

        editor.findViewById(R.id.btnsetcolor).performClick();
        // the picker opens on blue; the top of its hue bar is red
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.idle();
        picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 0, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Bitmap red = shown(editor);
        assertTrue(hasColor(red, Color.RED));
        // No black pixel may remain, so the colour change redraws all the text and does not paint
        // over the old image.
        assertFalse(hasColor(red, Color.BLACK));

        send.performClick();
        Intent place = shadowOf(editor).getNextStartedActivity();
        assertEquals(SetWatermarkActivity.class.getName(), place.getComponent().getClassName());
        // The video path comes in as "videoPath" and goes out under "videofilename".
        assertEquals("/videos/clip.mp4", place.getStringExtra("videofilename"));
        Bitmap saved = BitmapFactory.decodeFile(place.getStringExtra("path"));
        // The "path" extra names a saved image file of the same size as the preview, so the text
        // bitmap is written out without scaling.
        assertEquals(red.getWidth(), saved.getWidth());
        assertEquals(red.getHeight(), saved.getHeight());
        // Sending also finishes the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void deleteClearsTheTextAndLocksTheControls() {
        PhotoTextEditor editor = TestSupport.start(PhotoTextEditor.class, "videoPath", "/videos/clip.mp4");
        ((EditText) editor.findViewById(R.id.edittxt)).setText("Hello");
        editor.findViewById(R.id.btndone).performClick();
        ((Spinner) editor.findViewById(R.id.spinner1)).setSelection(3);
        TestSupport.idle();
        // Delete is pressed after a font pick, so the later redraw runs with no text.
        editor.findViewById(R.id.btndelete).performClick();
        assertNull(shown(editor));
        // the font reset redraws no text, not the word "null"
        TestSupport.idle();
        assertFalse(hasColor(shown(editor), Color.BLACK));
        assertEquals("", ((EditText) editor.findViewById(R.id.edittxt)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.panel).getVisibility());
        // Delete returns the controls to their locked state: send and colour are no longer
        // clickable.
        assertFalse(editor.findViewById(R.id.btnsend).isClickable());
        assertFalse(editor.findViewById(R.id.btnsetcolor).isClickable());
    }

    @Test
    public void createTextBitmapSizesFromFontMetricsAndLoadsOnlyNamedFonts() {
        PhotoTextEditor editor = TestSupport.start(PhotoTextEditor.class, "videoPath", "/videos/clip.mp4");
        Paint paint = new Paint();
        paint.setTextSize(150);
        Bitmap plain = editor.createTextBitmap("Wm", 150, Color.BLACK, true, "default");
        // Width is the measured text width plus one, truncated to an int.
        assertEquals((int) (paint.measureText("Wm") + 1.0), plain.getWidth());
        // Height truncates the ascent first and then the sum: an ascent of -139.2 and a descent of
        // 36.6 give 139 + 36.6 - 2 = 173.6, stored as 173.
        assertEquals((int) ((int) -paint.ascent() + paint.descent() - 2), plain.getHeight());

        // a font name counts only when useFont is set
        assertEquals(plain.getWidth(), editor.createTextBitmap("Wm", 150, Color.BLACK, false, "3").getWidth());
        assertNotEquals(plain.getWidth(), editor.createTextBitmap("Wm", 150, Color.BLACK, true, "3").getWidth());
    }
}
