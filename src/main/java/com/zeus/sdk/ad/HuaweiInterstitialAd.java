/*
 * Wraps one Huawei InterstitialAd for a single ad slot. It loads the ad on demand, shows it when
 * asked, and forwards each SDK event as a channel callback and, for most events, an analytics
 * record. Callers set the event type and reward flag with setParams, then call hasInterstitialAd
 * or loadAd. The inner listener receives SDK events and updates the shared flags mLoading, mReady,
 * mCache and mOnReward that those public methods read. A main-thread Handler clears mLoading after
 * 8000 ms if no load result arrives, so a lost callback cannot block later requests.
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

public class HuaweiInterstitialAd implements HuaweiBaseInterstitialAd {
    private static final String TAG = HuaweiInterstitialAd.class.getName();
    private static final String INTERSTITIAL_GUIDE_HINT = "点击广告才能获得奖励！";

    private Activity mActivity;

    private String mPosId;
    /**
     * Event type and reward flag come from setParams and are copied into the callbacks; until
     * setParams runs they are null and false.
     */
    private String mEventType;
    private boolean mIsReward;

    /**
     * Set once a reward outcome has been reported for the current shown ad, and reset in
     * onAdOpened.
     */
    private boolean mOnReward = false;
    /**
     * When false, onAdLoaded shows the ad at once instead of only keeping it.
     */
    private boolean mCache = false;
    /**
     * True from onAdLoaded until onAdOpened. Availability needs both this and isLoaded, so an ad
     * the SDK still reports as loaded after being shown is not offered again.
     */
    private boolean mReady;
    /**
     * Blocks a second request while one is pending; cleared by a load, a failure, an open or the
     * timeout message.
     */
    private boolean mLoading = false;
    private boolean mShowing;

    private static final int LOADING_TIMEOUT = 1;
    private Handler mHandler;
    private InterstitialAd mInterstitialAd;

    public HuaweiInterstitialAd(Activity activity, String posId) {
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
     * Stores the slot id and activity, enables user info on the shared HiAd instance, then creates
     * the ad with its id and listener, so load events from any later loadAd reach the listener.
     */
    private void init(Activity activity, String posId) {
        mPosId = posId;
        mActivity = activity;

        HiAd.getInstance(activity.getApplicationContext()).enableUserInfo(true);
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdId(mPosId);
        mInterstitialAd.setAdListener(new HuaweiInterstitialAdListener());
    }

    @Override
    public void setParams(String type, boolean reward) {
        mEventType = type;
        mIsReward = reward;
    }

    /**
     * Reports availability and, when there is none, starts a preload with cache true, so polling
     * this method also keeps an ad coming.
     */
    @Override
    public boolean hasInterstitialAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && mReady) {
            LogUtils.d(TAG, "[hasInterstitialAd] true");
            return true;
        } else {
            LogUtils.d(TAG, "[hasInterstitialAd] false");
            loadAd();
            return false;
        }
    }

    @Override
    public void loadAd() {
        loadAd(true);
    }

    @Override
    public void loadAd(boolean cache) {
        // mCache is stored before the loading guard, so a call made while a request is pending
        // still changes whether that pending ad auto-shows: loadAd(true) during a loadAd(false)
        // request turns the auto-show off.
        mCache = cache;
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded() && mReady) {
                if (!cache) {
                    show();
                }
            } else {
                if (mLoading) {
                    LogUtils.w(TAG, "[huawei interstitial ad is loading] " + mPosId);
                    return;
                }
                ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD,
                        AdCallbackType.REQUEST_AD, 0, "interstitial ad request.", AdType.INTERSTITIAL, mEventType,
                        mIsReward);
                LogUtils.d(TAG, "[huawei current interstitial id] " + mPosId);
                analytics(AdChannel.HUAWEI_AD, AdCallbackType.REQUEST_AD, AdType.INTERSTITIAL, null, false, mPosId);
                mInterstitialAd.loadAd();
                if (mHandler != null) {
                    // The timeout message only clears mLoading; it sends no error callback and
                    // does not cancel the SDK request.
                    mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8000);
                }
                mLoading = true;
            }
        }
    }

    /**
     * Shows when the SDK has an ad, otherwise falls back to loadAd(false), which shows it once
     * loaded; unlike loadAd it does not check mReady.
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

    @Override
    public void closeAd() {

    }

    @Override
    public void destroyAd() {
        LogUtils.d(TAG, "[destroyAd] ");
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
        mActivity = null;
    }

    /**
     * Packs the arguments into an AdAnalyticsInfo for ChannelAdAnalytics. Request and ready events
     * pass a null event type and false reward, while click and show events pass the current
     * values.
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
            LogUtils.d(TAG, "[huawei interstitial onAdLoaded]");
            if (mHandler != null) {
                // Removing all messages cancels the pending timeout so it cannot clear mLoading
                // during a later request.
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            mReady = true;
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD, AdCallbackType.READY_AD,
                    0, "interstitial ad ready.", AdType.INTERSTITIAL, mEventType, mIsReward);
            analytics(AdChannel.HUAWEI_AD, AdCallbackType.READY_AD, AdType.INTERSTITIAL,
                    null, false, mPosId);
            // Shows immediately only when the last loadAd call asked for it with cache false.
            if (!mCache) {
                show();
            }
        }

        @Override
        public void onAdImpression() {
            LogUtils.d(TAG, "[huawei interstitial onAdImpression]");
        }

        @Override
        public void onAdClicked() {
            LogUtils.d(TAG, "[huawei interstitial onAdClicked]");
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD, AdCallbackType.CLICK_AD,
                    0, "interstitial ad click.", AdType.INTERSTITIAL, mEventType, mIsReward);
            analytics(AdChannel.HUAWEI_AD, AdCallbackType.CLICK_AD, AdType.INTERSTITIAL,
                    mEventType, mIsReward, mPosId);
            // mOnReward lets ON_REWARD go out at most once per shown ad. The flag is shared with
            // onAdClosed, so a rewarded ad produces ON_REWARD or ON_REWARD_FAILED, never both.
            if (mIsReward && !mOnReward) {
                mOnReward = true;
                ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD, AdCallbackType.ON_REWARD,
                        0, "on interstitial ad click reward.", AdType.INTERSTITIAL, mEventType, mIsReward);
            }
        }

        @Override
        public void onAdClosed() {
            LogUtils.d(TAG, "[huawei interstitial onAdClosed]");
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD, AdCallbackType.CLOSE_AD,
                    0, "interstitial ad close.", AdType.INTERSTITIAL, mEventType, mIsReward);
            // The reward-failed check is deferred through PluginTools.post with 500, so a click
            // reported around the close can still claim mOnReward first. If none has,
            // ON_REWARD_FAILED is sent once for this ad.
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    if (mIsReward && !mOnReward) {
                        mOnReward = true;
                        ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD,
                                AdCallbackType.ON_REWARD_FAILED, 0,
                                "on interstitial ad click reward failed.",
                                AdType.INTERSTITIAL, mEventType, mIsReward);
                    }
                }
            }, 500);
        }

        @Override
        public void onAdLeave() {
            LogUtils.d(TAG, "[huawei interstitial onAdLeave]");
        }

        @Override
        public void onAdOpened() {
            LogUtils.d(TAG, "[huawei interstitial onAdOpened]");
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            // Marks the loaded ad as used, so hasInterstitialAd returns false and starts a new
            // load. The newly shown ad gets its own reward outcome.
            mReady = false;
            mOnReward = false;
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD, AdCallbackType.SHOW_AD,
                    0, "interstitial ad show.", AdType.INTERSTITIAL, mEventType, mIsReward);
            analytics(AdChannel.HUAWEI_AD, AdCallbackType.SHOW_AD, AdType.INTERSTITIAL,
                    mEventType, mIsReward, mPosId);
            // For rewarded ads, when the guide switch is on, a long toast with the guide hint is
            // shown as the ad opens.
            if (mIsReward && PluginTools.adGuideSwitch()) {
                ToastUtils.showLong(AresAdSdk.getInstance().getContext(), INTERSTITIAL_GUIDE_HINT);
            }
        }

        @Override
        public void onAdFailed(int errorCode) {
            // A failure only ends the pending state so the next loadAd can request again; mReady
            // is left unchanged and no analytics record is sent.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.HUAWEI_AD, AdCallbackType.ERROR_AD,
                    0, "load interstitial ad failed,code=" + errorCode, AdType.INTERSTITIAL, mEventType, mIsReward);
        }
    }
}
