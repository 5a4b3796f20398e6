// Stand-in for the ad SDK's application base class, which no registry serves: a plain Application.
package com.smartads.plugin;

import android.app.Application;

public class GameApplication extends Application {
}
