/*
 * Drives one Huawei InterstitialAd slot reported as INTERSTITIAL_VIDEO, with the same load, show
 * and reward flow as the plain interstitial wrapper but without implementing its interface.
 * setParams supplies the event type and reward flag, while hasInterstitialVideoAd and loadAd start
 * requests or show a ready ad. The inner listener turns SDK events into channel callbacks and
 * analytics records and updates the flags those methods read. A main-thread Handler ends a pending
 * load after 8000 ms so a missing result does not stall further requests.
 */
package com.zeus.sdk.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.InterstitialAd;
import com.huawei.openalliance.ad.inter.listeners.InterstitialAdListener;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.plugin.AdAnalyticsInfo;
import com.zeus.sdk.ad.plugin.ChannelAdAnalytics;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.ad.tool.ToastUtils;

public class HuaweiInterstitialVideoAd {
    private static final String TAG = HuaweiInterstitialVideoAd.class.getName();
    private static final String INTERSTITIAL_GUIDE_HINT = "点击广告才能获得奖励！";

    private Activity mActivity;

    private String mPosId;
    /**
     * Filled by setParams and passed into callbacks; null and false until it has been called.
     */
    private String mEventType;
    private boolean mIsReward;

    /**
     * Marks that this shown ad already had its reward outcome reported; onAdOpened clears it.
     */
    private boolean mOnReward = false;
    /**
     * Read by onAdLoaded; false means show right after loading.
     */
    private boolean mCache = false;
    /**
     * Set by onAdLoaded and cleared by onAdOpened, so a shown ad is not reported as available even
     * if the SDK still says it is loaded.
     */
    private boolean mReady;
    /**
     * True while a request is in flight; load, failure, open and the timeout message each clear
     * it.
     */
    private boolean mLoading = false;
    private boolean mShowing;

    private static final int LOADING_TIMEOUT = 1;
    private Handler mHandler;
    private InterstitialAd mInterstitialAd;

    public HuaweiInterstitialVideoAd(Activity activity, String posId) {
        init(activity, posId);
        // Clears the loading flag if no load callback arrives in time
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };
    }

    /**
     * Keeps the slot id and activity, enables user info on the shared HiAd instance, and builds
     * the ad with its id and listener before any load can be requested.
     */
    private void init(Activity activity, String posId) {
        mPosId = posId;
        mActivity = activity;

        HiAd.getInstance(activity.getApplicationContext()).enableUserInfo(true);
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdId(mPosId);
        mInterstitialAd.setAdListener(new HuaweiInterstitialAdListener());
    }

    public void setParams(String type, boolean reward) {
        mEventType = type;
        mIsReward = reward;
    }

    /**
     * Returns true only for a loaded, not yet shown ad; otherwise it kicks off a cached preload
     * and returns false.
     */
    public boolean hasInterstitialVideoAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && mReady) {
            LogUtils.d(TAG, "[hasInterstitialVideoAd] true");
            return true;
        } else {
            LogUtils.d(TAG, "[hasInterstitialVideoAd] false");
            loadAd();
            return false;
        }
    }

    public void loadAd() {
        loadAd(true);
    }

    /**
     * cache true fetches only; cache false shows once ready. Example: loadAd(true) with nothing
     * loaded reports REQUEST_AD, starts the SDK load, posts the 8000 ms timeout and sets mLoading;
     * onAdLoaded then just marks the ad ready.
     */
    public void loadAd(boolean cache) {
        // Assigned before the pending-request check, so the latest call decides whether an
        // in-flight ad is shown on arrival.
        mCache = cache;
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded() && mReady) {
                if (!cache) {
                    show();
                }
            } else {
                if (mLoading) {
                    LogUtils.w(TAG, "[huawei interstitial video ad is loading] " + mPosId);
                    return;
                }
                ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD,
                        AdCallbackType.REQUEST_AD, 0, "interstitial video ad request.", AdType.INTERSTITIAL_VIDEO,
                        mEventType, mIsReward);
                LogUtils.d(TAG, "[huawei current interstitial video id] " + mPosId);
                analytics(AdChannel.HUAWEI_AD, AdCallbackType.REQUEST_AD,
                        AdType.INTERSTITIAL_VIDEO, null, false, mPosId);
                mInterstitialAd.loadAd();
                if (mHandler != null) {
                    // When this fires only mLoading is reset; no error is reported and the SDK
                    // request itself continues.
                    mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8000);
                }
                mLoading = true;
            }
        }
    }

    /**
     * Shows a loaded ad, or requests one with cache false so it shows on arrival; mReady is not
     * consulted here.
     */
    private void show() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                loadAd(false);
            }
        }
    }

    public void closeAd() {
    }

    public void destroyAd() {
        LogUtils.d(TAG, "[destroyAd] ");
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
        mActivity = null;
    }

    /**
     * Builds an AdAnalyticsInfo for ChannelAdAnalytics. Request and ready records carry a null
     * event type and false reward; click and show records carry the current values.
     */
    private void analytics(AdChannel channel, AdCallbackType callbackType, AdType adType, String eventType,
                           boolean isReward, String posId) {
        AdAnalyticsInfo analyticsInfo = new AdAnalyticsInfo();
        analyticsInfo.adChannel = channel;
        analyticsInfo.callbackType = callbackType;
        analyticsInfo.adType = adType;
        analyticsInfo.eventType = eventType;
        analyticsInfo.isReward = isReward;
        analyticsInfo.posId = posId;
        ChannelAdAnalytics.analytics(analyticsInfo);
    }

    private class HuaweiInterstitialAdListener extends InterstitialAdListener {

        @Override
        public void onAdLoaded() {
            LogUtils.d(TAG, "[huawei interstitial video onAdLoaded]");
            if (mHandler != null) {
                // Clears the queued timeout so it cannot later reset mLoading for a newer request.
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            mReady = true;
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD, AdCallbackType.READY_AD,
                    0, "interstitial video ad ready.", AdType.INTERSTITIAL_VIDEO, mEventType, mIsReward);
            analytics(AdChannel.HUAWEI_AD, AdCallbackType.READY_AD, AdType.INTERSTITIAL_VIDEO,
                    null, false, mPosId);
            // Auto-shows only if the most recent loadAd call passed cache false.
            if (!mCache) {
                show();
            }
        }

        @Override
        public void onAdImpression() {
            LogUtils.d(TAG, "[huawei interstitial video onAdImpression]");
        }

        @Override
        public void onAdClicked() {
            LogUtils.d(TAG, "[huawei interstitial video onAdClicked]");
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD, AdCallbackType.CLICK_AD,
                    0, "interstitial video ad click.", AdType.INTERSTITIAL_VIDEO, mEventType, mIsReward);
            analytics(AdChannel.HUAWEI_AD, AdCallbackType.CLICK_AD, AdType.INTERSTITIAL_VIDEO,
                    mEventType, mIsReward, mPosId);
            // ON_REWARD is sent at most once per shown ad. onAdClosed shares the same flag, so only
            // one of ON_REWARD and ON_REWARD_FAILED is sent for each ad.
            if (mIsReward && !mOnReward) {
                mOnReward = true;
                ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD, AdCallbackType.ON_REWARD,
                        0, "on interstitial video ad click reward.", AdType.INTERSTITIAL_VIDEO, mEventType, mIsReward);
            }
        }

        @Override
        public void onAdClosed() {
            LogUtils.d(TAG, "[huawei interstitial video onAdClosed]");
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD, AdCallbackType.CLOSE_AD,
                    0, "interstitial video ad close.", AdType.INTERSTITIAL_VIDEO, mEventType, mIsReward);
            // The reward-failed decision runs through PluginTools.post with 500, giving a click
            // reported near the close time to set mOnReward first. Otherwise ON_REWARD_FAILED goes
            // out once for this ad.
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    if (mIsReward && !mOnReward) {
                        mOnReward = true;
                        ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD,
                                AdCallbackType.ON_REWARD_FAILED, 0,
                                "on interstitial video ad click reward failed.",
                                AdType.INTERSTITIAL_VIDEO, mEventType, mIsReward);
                    }
                }
            }, 500);
        }

        @Override
        public void onAdLeave() {
            LogUtils.d(TAG, "[huawei interstitial video onAdLeave]");
        }

        @Override
        public void onAdOpened() {
            LogUtils.d(TAG, "[huawei interstitial video onAdOpened]");
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            // The shown ad is treated as consumed, so the next availability check returns false
            // and reloads. The newly shown ad gets its own reward outcome.
            mReady = false;
            mOnReward = false;
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD, AdCallbackType.SHOW_AD,
                    0, "interstitial video ad show.", AdType.INTERSTITIAL_VIDEO, mEventType, mIsReward);
            analytics(AdChannel.HUAWEI_AD, AdCallbackType.SHOW_AD, AdType.INTERSTITIAL_VIDEO,
                    mEventType, mIsReward, mPosId);
            // Rewarded ads show the guide hint as a long toast on open, but only when the guide
            // switch is enabled.
            if (mIsReward && PluginTools.adGuideSwitch()) {
                ToastUtils.showLong(AresAdSdk.getInstance().getContext(), INTERSTITIAL_GUIDE_HINT);
            }
        }

        @Override
        public void onAdFailed(int errorCode) {
            // Failure just cancels the timeout and ends the pending state so another request can
            // be made; mReady stays as it was and no analytics record is sent.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD, AdCallbackType.ERROR_AD,
                    0, "load interstitial video ad failed,code=" + errorCode, AdType.INTERSTITIAL_VIDEO, mEventType, mIsReward);
        }
    }
}
