package com.zeus.sdk.ad;

/**
 * An interstitial slot of the Huawei channel, as the ad plug-in layer drives it.
 */
public interface HuaweiBaseInterstitialAd {
    void setParams(String type, boolean reward);

    boolean hasInterstitialAd();

    void loadAd();

    void loadAd(boolean cache);

    void closeAd();

    void destroyAd();
}
