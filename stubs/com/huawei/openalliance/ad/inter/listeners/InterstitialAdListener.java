/*
 * Stand-in for the Huawei Ads SDK's interstitial listener, which no package registry here serves.
 */
package com.huawei.openalliance.ad.inter.listeners;

public abstract class InterstitialAdListener {

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdLeave() {
    }

    public void onAdOpened() {
    }

    public void onAdFailed(int errorCode) {
    }
}
