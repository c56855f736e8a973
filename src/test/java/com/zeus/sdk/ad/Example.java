/*
 * Runs three cases in order. A rewarded interstitial goes through an availability check, an
 * uncached load and show, a click and a close. A rewarded video interstitial is then closed
 * without a click. Finally a load is made with an empty ad id.
 */
package com.zeus.sdk.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.huawei.openalliance.ad.inter.InterstitialAd;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.PluginTools;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The caller's part, on Robolectric as the Android host: drives both adapters and prints every
 * callback, log line and toast. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        // Sends android.util.Log output to stdout, so the analytics lines print among the
        // callbacks.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AresAdSdk.getInstance().init(activity);
        PluginTools.setAdGuideSwitch(true);
        ChannelCallbackHelper.getInstance().setAdCallbackListener(
                (channel, type, code, msg, adType, eventType, isReward) -> System.out.println(
                        "callback: " + channel + " " + type + " " + adType + " \"" + msg + "\" eventType="
                                + eventType + " isReward=" + isReward));

        HuaweiInterstitialAd interstitialAd = new HuaweiInterstitialAd(activity, "interstitial-pos");
        interstitialAd.setParams("level_end", true);
        System.out.println("hasInterstitialAd: " + interstitialAd.hasInterstitialAd());
        // The first check answers false and starts a caching preload. Running the main looper
        // delivers that preload, so the second check answers true.
        idleFor(0);
        System.out.println("hasInterstitialAd: " + interstitialAd.hasInterstitialAd());
        interstitialAd.loadAd(false);
        idleFor(0);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Plays the user's click and close on the listener of the ad last shown. The click earns
        // ON_REWARD, and idling 500 ms lets the delayed reward check run.
        InterstitialAd.getShownAdListener().onAdClicked();
        InterstitialAd.getShownAdListener().onAdClosed();
        idleFor(500);

        HuaweiInterstitialVideoAd videoAd = new HuaweiInterstitialVideoAd(activity, "interstitial-video-pos");
        videoAd.setParams("revive", true);
        videoAd.loadAd(false);
        idleFor(0);
        // Closed without a click, so ON_REWARD_FAILED follows CLOSE_AD once 500 ms pass.
        InterstitialAd.getShownAdListener().onAdClosed();
        idleFor(500);

        // An empty ad id makes the load fail, and the adapter answers with ERROR_AD.
        HuaweiInterstitialAd noIdAd = new HuaweiInterstitialAd(activity, "");
        noIdAd.loadAd();
        idleFor(0);

        interstitialAd.destroyAd();
        videoAd.destroyAd();
        noIdAd.destroyAd();
    }

    /**
     * Advances the paused main looper by the given time and runs each task due by then. A value of
     * 0 runs only the tasks already due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
