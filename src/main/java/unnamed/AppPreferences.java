/*
 * Reads and writes booleans in one private preferences file, where a missing key reads as false
 * and writes go through apply without waiting. rateShown is a plain static, so it resets whenever
 * the process restarts.
 */
package unnamed;

import android.content.Context;

/**
 * The app's shared preferences, and whether the rate prompt was declined in this run.
 */
public class AppPreferences {
    private static final String NAME = "app_preferences";
    public static boolean rateShown;

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
