/*
 * Gives the display width and the folder for finished videos, and builds unique-by-time output
 * names there. getScreenSize reads system display metrics, so it returns the device width in
 * pixels and not an activity's window width.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Environment;

import java.io.File;

/**
 * The screen size for the preview, and the output folder of the finished videos.
 */
public class MediaPathHelper {

    public static int getScreenSize() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The folder of the finished videos, which the home screen lists. It exists when this returns.
     */
    public static File getOutputFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoWatermark");
        // The mkdirs result is ignored; it is false when the folder already exists, which is the
        // usual case.
        folder.mkdirs();
        return folder;
    }

    /**
     * A new file path in the output folder with the extension of the given path, for example
     * ".../VideoWatermark/Watermark_1700000000000.mp4".
     */
    public static String getOutputPath(String path) {
        // The extension includes the dot taken from the last '.', so "/a/clip.mov" gives ".mov".
        String extension = path.substring(path.lastIndexOf('.'));
        return new File(getOutputFolder(), "Watermark_" + System.currentTimeMillis() + extension).getPath();
    }
}
