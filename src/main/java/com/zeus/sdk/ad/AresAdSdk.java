package com.zeus.sdk.ad;

import android.content.Context;

/**
 * Holds the application context that the caller hands in once, for the ad adapters.
 */
public class AresAdSdk {
    private static final AresAdSdk INSTANCE = new AresAdSdk();

    private Context mContext;

    public static AresAdSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
