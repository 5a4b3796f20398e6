/*
 * Hooks that BackgroundTask calls before, during and after its background work.
 */
package app.audio;

public interface TaskCallback {
    void onBackground();

    void onFinish();

    void onStart();
}
