// Stand-in for the UMeng game-analytics agent, which no registry serves: it takes its settings
// and sends nothing.
package com.umeng.analytics.game;

import android.content.Context;

public class UMGameAgent {
    public static void init(Context context) {
    }

    public static void setTraceSleepTime(boolean enabled) {
    }

    public static void setSessionContinueMillis(long millis) {
    }
}
