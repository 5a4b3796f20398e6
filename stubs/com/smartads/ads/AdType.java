// Stand-in for the ad SDK's ad kinds, which no registry serves: a banner and an interstitial (Ngs).
package com.smartads.ads;

public enum AdType {
    Banner, Ngs
}
