/*
 * Pins down the pure rules behind the watermark screens under Robolectric: time formatting, ffmpeg
 * progress parsing, trimming transparent borders, and Uri-to-path resolution. MediaProvider and
 * registerDocumentsProvider set up the content and document authorities that getPathFromUri
 * queries. Each test calls the static or public entry point directly with fixed inputs.
 */
package com.calsaro.videowatermark.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.calsaro.videowatermark.addwatermark.Activity.SetWatermarkActivity;
import com.calsaro.videowatermark.addwatermark.Activity.VideoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void formatTimePadsSecondsAndMinutesAsEachScreenShowsThem() {
        // 65000 ms is 65 s, which is 1 min 5 s. The flag pads the minutes as well, giving "01:05",
        // while without it the result is "1:05".
        assertEquals("01:05", SetWatermarkActivity.formatTime(65000, true));
        assertEquals("1:05", SetWatermarkActivity.formatTime(65000, false));
        assertEquals("10:30", SetWatermarkActivity.formatTime(630000, true));
        // 999 ms truncates to 0 s, not a rounded 1 s.
        assertEquals("00:00", SetWatermarkActivity.formatTime(999, true));
        // This formatter has no hours field, so 3725 s shows as 62 minutes and 5 seconds.
        assertEquals("62:05", VideoViewActivity.formatTime(3725000));
        assertEquals("00:09", VideoViewActivity.formatTime(9999));
    }

    @Test
    public void parseProgressReadsFfmpegTimeAgainstTheRangeAndKeepsTheLastValue() throws Exception {
        File logo = TestSupport.writePng(new File(RuntimeEnvironment.getApplication().getFilesDir(), "logo.png"), 8, 8, Color.RED);
        // The screen starts on a video path with no file behind it and an 8x8 red logo.
        SetWatermarkActivity screen = TestSupport.start(SetWatermarkActivity.class, "videofilename", "/missing/clip.mp4", "path", logo.getPath());
        // The progress dialog is opened first, because the parser writes its message.
        screen.showProgressDialog();
        SetWatermarkActivity.setTotalDuration(screen, 4f);

        // time=00:00:01.50 is 1.5 s of the 4 s total; 1.5 / 4 * 100 = 37.5, returned as 37.
        assertEquals(37, screen.parseProgress("frame=   15 fps=0.0 q=-0.0 size=   0kB time=00:00:01.50 bitrate=N/A speed=3x"));
        TestSupport.idle();
        assertEquals("Please wait...40%", shadowOf(screen.progressDialog).getMessage().toString());
        // A line with no time= field keeps the last value, 37.
        assertEquals(37, screen.parseProgress("Stream mapping:"));
        // 4.00 s of 4 s gives 100.
        assertEquals(100, screen.parseProgress("frame=   40 fps=0.0 q=-0.0 size=   0kB time=00:00:04.00 bitrate=N/A speed=3x"));
        TestSupport.idle();
        assertEquals("Please wait...100%", shadowOf(screen.progressDialog).getMessage().toString());
    }

    @Test
    public void trimBitmapCropsTheTransparentBorderOnly() {
        Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        for (int x = 2; x <= 6; x++) {
            for (int y = 3; y <= 5; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        // The blue block spans x 2..6 and y 3..5, so the trimmed bitmap is 5 wide and 3 tall.
        Bitmap trimmed = SetWatermarkActivity.trimBitmap(bitmap);
        assertEquals(5, trimmed.getWidth());
        assertEquals(3, trimmed.getHeight());
        // Trimmed (4, 2) is original (6, 5), the block's bottom-right pixel, so the crop keeps the
        // far edges inclusive.
        assertEquals(Color.BLUE, trimmed.getPixel(4, 2));
    }

    /** A media table with one row, _id 42, answering only a query for that id. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The requested projection names the columns, so the single value lands in whatever
            // column is asked for, here "_data".
            MatrixCursor cursor = new MatrixCursor(projection);
            // The test reads as (last segment is "42") || ("_id=?" selection && args ["42"]),
            // because && binds tighter than ||. Any other query returns an empty cursor, which
            // getDataColumn turns into null.
            if (uri.getLastPathSegment().equals("42") || "_id=?".equals(selection) && Arrays.equals(selectionArgs, new String[]{"42"})) {
                cursor.addRow(new Object[]{"/storage/media/42.mp4"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void registerDocumentsProvider(String authority) {
        ResolveInfo info = new ResolveInfo();
        info.providerInfo = new ProviderInfo();
        info.providerInfo.authority = authority;
        info.providerInfo.packageName = "documents";
        info.providerInfo.name = authority;
        // The ResolveInfo answers the DocumentsProvider interface intent, so a document Uri with
        // this authority is found as a provider's.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
    }

    @Test
    public void getPathFromUriResolvesFilesContentAndDocuments() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertEquals("/sdcard/a.mp4", VideoViewActivity.getPathFromUri(context, Uri.parse("file:///sdcard/a.mp4")));
        // An http Uri gets neither the file nor the content route, so it resolves to null.
        assertNull(VideoViewActivity.getPathFromUri(context, Uri.parse("http://host/a.mp4")));

        ShadowContentResolver.registerProviderInternal("media", new MediaProvider());
        ShadowContentResolver.registerProviderInternal("downloads", new MediaProvider());
        // The provider registered as "media" answers id 42. The query for id 7 below finds no row,
        // so it gives null.
        assertEquals("/storage/media/42.mp4", VideoViewActivity.getPathFromUri(context, Uri.parse("content://media/external/video/media/42")));
        assertNull(VideoViewActivity.getPathFromUri(context, Uri.parse("content://media/external/video/media/7")));
        // No provider has the files.provider authority; the encoded path in the last segment
        // itself is the answer.
        assertEquals("/storage/b.mp4", VideoViewActivity.getPathFromUri(context,
                Uri.parse("content://files.provider/root/" + Uri.encode("/storage/b.mp4"))));

        String external = "com.android.externalstorage.documents";
        String media = "com.android.providers.media.documents";
        String downloads = "com.android.providers.downloads.documents";
        registerDocumentsProvider(external);
        registerDocumentsProvider(media);
        registerDocumentsProvider(downloads);
        // A "primary:" document id maps under external storage, while the other volume id below
        // gives null.
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/a.png", VideoViewActivity.getPathFromUri(context,
                DocumentsContract.buildDocumentUri(external, "primary:DCIM/a.png")));
        assertNull(VideoViewActivity.getPathFromUri(context, DocumentsContract.buildDocumentUri(external, "1234-ABCD:a.png")));
        // The id after "video:" is looked up through the provider registered as "media": 42 has a
        // row, 43 has none.
        assertEquals("/storage/media/42.mp4", VideoViewActivity.getPathFromUri(context, DocumentsContract.buildDocumentUri(media, "video:42")));
        assertNull(VideoViewActivity.getPathFromUri(context, DocumentsContract.buildDocumentUri(media, "video:43")));
        // The plain id "42" is answered by the provider registered as "downloads".
        assertEquals("/storage/media/42.mp4", VideoViewActivity.getPathFromUri(context, DocumentsContract.buildDocumentUri(downloads, "42")));
    }
}
