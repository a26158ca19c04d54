package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes watermark images and keeps the last one; reset() drops it before a new pick.
 */
public class BitmapLoader {
    private static BitmapLoader instance;
    private Bitmap lastBitmap;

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
        lastBitmap = BitmapFactory.decodeFile(path);
        return lastBitmap;
    }
}
