/*
 * Tells plain interstitials from video interstitials in callbacks and records.
 */
package com.zeus.sdk.ad.base;

public enum AdType {
    INTERSTITIAL,
    INTERSTITIAL_VIDEO
}
