/*
 * Keeps one shared Analytics, built from the context given to the first getInstance call; later
 * calls return that same object and ignore their own context. logEvent puts the package name in
 * front of each event.
 */
package app.audio;

import android.content.Context;

/**
 * Records app events; each event is written through Logger.
 */
public class Analytics {
    private static final String TAG = Analytics.class.getSimpleName();
    private static Analytics instance;
    private Context context;

    private Analytics(Context context) {
        this.context = context;
    }

    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    public void logEvent(String category, String event) {
        Logger.log(TAG, context.getPackageName() + " " + category + ": " + event);
    }
}
