package app.audio;

import android.app.Activity;
import android.content.Intent;

public class ActivityNavigator {
    /**
     * Starts the intent with the given enter and exit animations, finishing the current screen if
     * asked.
     */
    public static void startWithTransition(Activity activity, int enterAnim, int exitAnim, boolean finish, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
        if (finish) {
            activity.finish();
        }
    }
}
