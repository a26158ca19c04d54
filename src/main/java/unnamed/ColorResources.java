package unnamed;

import android.content.Context;

public class ColorResources {

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }
}
