package com.zeus.sdk.ad.plugin;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;

/**
 * The caller's side of ChannelCallbackHelper: receives every callback the channel adapters send.
 */
public interface ChannelAdCallbackListener {
    void onAdCallback(AdChannel channel, AdCallbackType callbackType, int code, String msg, AdType adType,
            String eventType, boolean isReward);
}
