package com.zeus.sdk.ad.plugin;

import com.zeus.core.utils.LogUtils;

/**
 * Reports the analytics records of the channel adapters, one log line each.
 */
public class ChannelAdAnalytics {
    private static final String TAG = ChannelAdAnalytics.class.getName();

    public static void analytics(AdAnalyticsInfo info) {
        LogUtils.d(TAG, "[analytics] channel=" + info.adChannel + ",callbackType=" + info.callbackType
                + ",adType=" + info.adType + ",eventType=" + info.eventType + ",isReward=" + info.isReward
                + ",posId=" + info.posId);
    }
}
