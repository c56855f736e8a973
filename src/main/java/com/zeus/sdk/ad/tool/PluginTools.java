package com.zeus.sdk.ad.tool;

import android.os.Handler;
import android.os.Looper;

public class PluginTools {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static boolean sAdGuideSwitch = false;

    /**
     * Runs the runnable on the main thread after the delay.
     */
    public static void post(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * Whether a rewarded ad shows the hint that only a click pays out; off until the caller turns it on.
     */
    public static boolean adGuideSwitch() {
        return sAdGuideSwitch;
    }

    public static void setAdGuideSwitch(boolean on) {
        sAdGuideSwitch = on;
    }
}
