// Stand-in for the ad SDK, which no registry serves and for which there is no ad service here.
// It keeps the listener that the screen hands it and reports each load as done at once; the
// banner is a plain labelled view and the interstitial shows nothing and reports itself closed.
package com.smartads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.smartads.ads.AdType;

import app.audio.PluginAdListener;

public class Plugins {
    private static final String TAG = "Plugins";
    private static Context context;
    private static PluginAdListener listener;

    public static void onEnter(String place, Context ctx) {
        context = ctx;
    }

    public static void initBannerAd(String place) {
    }

    public static void initNgsAd(String place) {
    }

    public static void setPluginAdListener(PluginAdListener adListener) {
        listener = adListener;
    }

    public static void loadNewBannerAd(String place) {
        loaded(place, AdType.Banner);
    }

    public static void loadNewNgsAd(String place) {
        loaded(place, AdType.Ngs);
    }

    private static void loaded(String place, AdType adType) {
        if (listener != null) {
            listener.onAdLoaded(place, adType);
        }
    }

    public static View adBanner(String place) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setBackgroundColor(Color.LTGRAY);
        return banner;
    }

    public static void adNgs(String place, int position) {
        Log.i(TAG, "interstitial " + place);
        if (listener != null) {
            listener.onAdClosed(place, AdType.Ngs);
        }
    }

    public static void onPause(String place, Context ctx) {
    }

    public static void onResume(String place, Context ctx) {
    }

    public static void onDestroy(String place) {
    }
}
