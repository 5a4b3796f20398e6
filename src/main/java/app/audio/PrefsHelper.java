/*
 * Reads strings from the private "ypy_prefs" preferences. The accent colour is stored as a decimal
 * string and defaults to "0", and a non-numeric value makes parseInt throw NumberFormatException.
 */
package app.audio;

import android.content.Context;

public class PrefsHelper {
    public static final String TAG = PrefsHelper.class.getSimpleName();

    public static int getAccentColor(Context context) {
        return Integer.parseInt(getPreference(context, "color_accent", "0"));
    }

    public static String getPreference(Context context, String key, String defaultStr) {
        return context.getSharedPreferences("ypy_prefs", Context.MODE_PRIVATE).getString(key, defaultStr);
    }
}
