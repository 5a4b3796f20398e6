/*
 * Callback that AudioPlayer uses to report the end of playback.
 */
package app.audio;

public interface PlaybackListener {
    void onPlaybackFinished();
}
