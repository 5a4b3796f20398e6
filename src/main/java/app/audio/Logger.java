package app.audio;

import android.util.Log;

/**
 * Debug logging that can be switched off as a whole.
 */
public class Logger {
    private static boolean enabled = true;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
