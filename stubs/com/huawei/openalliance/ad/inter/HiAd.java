/*
 * Stand-in for the Huawei Ads SDK's HiAd, which no package registry here serves: it only keeps the
 * user-info switch, so that the adapters can run.
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public class HiAd {
    private static HiAd sInstance;

    private boolean mUserInfoEnabled;

    public static synchronized HiAd getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HiAd();
        }
        return sInstance;
    }

    public void enableUserInfo(boolean enable) {
        mUserInfoEnabled = enable;
    }
}
