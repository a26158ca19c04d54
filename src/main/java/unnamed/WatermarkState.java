/*
 * Holds static state shared between screens and has helpers for turning content Uris into file
 * paths. bitmap and x, y carry the watermark image and the spot where SingleFingerView left it.
 * The authority checks pick the document route, and getDataColumn queries a provider for a single
 * "_data" value. Since all fields are static, any screen sees the last value written.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The watermark being placed, and the document helpers that VideoViewActivity.getPathFromUri uses.
 */
public class WatermarkState {
    public static Bitmap bitmap;
    /**
     * The sticker's top-left position in the preview container, in pixels.
     */
    public static float x, y;

    /**
     * Writes the bitmap as a PNG on external storage and returns the file. Each call replaces the
     * previous file.
     */
    public static File saveBitmap(Bitmap image) {
        File file = new File(Environment.getExternalStorageDirectory(), "watermark.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect. The try-with-resources
            // closes the stream even when compress fails.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On a write failure the trace is printed and the File is still returned, so a caller
            // gets the path whether or not it holds an image.
            e.printStackTrace();
        }
        return file;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // Comparing with the constant on the left makes a Uri with no authority give false instead
        // of throwing.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * True for content Uris whose last segment is the file path itself, such as
     * content://authority/%2Fstorage%2Fclip.mp4.
     */
    public static boolean hasPathAsLastSegment(Uri uri) {
        // getLastPathSegment returns the decoded segment, so an encoded "%2Fstorage%2Fclip.mp4"
        // arrives here as "/storage/clip.mp4".
        String last = uri.getLastPathSegment();
        return last != null && last.startsWith("/");
    }

    /**
     * The "_data" column of the first row that the query gives, or null.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // A null result means an empty result set; the finally block closes the cursor on
            // every path, including when the column is missing and getColumnIndexOrThrow throws.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        } finally {
            cursor.close();
        }
    }
}
