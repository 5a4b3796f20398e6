package app.audio;

import com.smartads.ads.AdType;

/**
 * Told by the ad plugin when an ad has loaded and when one was closed.
 */
public interface PluginAdListener {
    void onAdLoaded(String place, AdType adType);

    void onAdClosed(String place, AdType adType);
}
