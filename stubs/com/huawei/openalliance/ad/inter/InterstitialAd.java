/*
 * Stand-in for the Huawei Ads SDK's InterstitialAd, which no package registry here serves. It fetches
 * no ad: a load answers on the main looper, failing for an empty ad id and loading any other; show
 * answers onAdOpened. The user's click and close come through getShownAdListener(), which only a
 * test or the example calls.
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.openalliance.ad.inter.listeners.InterstitialAdListener;

public class InterstitialAd {
    /** The error code of a load with no ad id. */
    public static final int ERROR_CODE_INVALID_AD_ID = 1;

    private static InterstitialAdListener sShownAdListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdId;
    private InterstitialAdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    /** The listener of the ad last shown, through which the user's click and close are played. */
    public static InterstitialAdListener getShownAdListener() {
        return sShownAdListener;
    }

    public void setAdId(String adId) {
        mAdId = adId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAdId)) {
                    mListener.onAdFailed(ERROR_CODE_INVALID_AD_ID);
                } else {
                    mLoaded = true;
                    mListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (mLoaded) {
            sShownAdListener = mListener;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onAdOpened();
                }
            });
        }
    }
}
