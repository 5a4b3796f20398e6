// Stand-in for the Crashlytics crash-report kit, which no registry serves: a kit object that
// AppInitializer keeps. No crash is reported anywhere.
package com.crashlytics.android;

public class Crashlytics {
}
