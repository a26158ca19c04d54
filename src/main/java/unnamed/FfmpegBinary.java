/*
 * Gives the ffmpeg location as a fixed absolute path, without reading the Context.
 */
package unnamed;

import android.content.Context;

/**
 * The ffmpeg executable that SaveVideoTask runs. No Android build of ffmpeg can be had here, so
 * this is the machine's ffmpeg from Debian's package (see README).
 */
public class FfmpegBinary {

    public static String getFfmpegPath(Context context) {
        return "/usr/bin/ffmpeg";
    }
}
