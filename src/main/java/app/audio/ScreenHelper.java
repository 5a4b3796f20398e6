package app.audio;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenHelper {
    /**
     * Returns the screen's width and height in pixels.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
