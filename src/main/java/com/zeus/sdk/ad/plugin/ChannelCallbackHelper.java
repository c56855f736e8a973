/*
 * A process-wide singleton that passes each adapter callback, with its arguments unchanged, to the
 * single listener the caller sets.
 */
package com.zeus.sdk.ad.plugin;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;

/**
 * Hands each callback of the channel adapters on to the listener the caller sets.
 */
public class ChannelCallbackHelper {
    private static final ChannelCallbackHelper INSTANCE = new ChannelCallbackHelper();

    /**
     * Only one listener is held: setting another replaces it, and setting null silences every
     * callback.
     */
    private ChannelAdCallbackListener mListener;

    public static ChannelCallbackHelper getInstance() {
        return INSTANCE;
    }

    public void setAdCallbackListener(ChannelAdCallbackListener listener) {
        mListener = listener;
    }

    public void onAdCallback(AdChannel channel, AdCallbackType callbackType, int code, String msg, AdType adType,
            String eventType, boolean isReward) {
        // Callbacks sent before a listener is set are dropped, not queued.
        if (mListener != null) {
            mListener.onAdCallback(channel, callbackType, code, msg, adType, eventType, isReward);
        }
    }
}
