/*
 * Decodes image files through a lazily created shared loader that reset() discards, so the next
 * getInstance builds a new one.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes watermark images; reset() drops the loader before a new pick.
 */
public class BitmapLoader {
    private static BitmapLoader instance;

    public static BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public Bitmap loadBitmap(String path) {
        // BitmapFactory.decodeFile returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }
}
