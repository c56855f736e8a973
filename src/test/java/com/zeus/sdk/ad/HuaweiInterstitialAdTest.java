/*
 * Pins the callback sequences the adapters send: preloading on an availability check, cached
 * versus showing loads, the guide-switch hint toast, one reward per shown ad, the delayed reward
 * failure, load errors, overlapping loads, destroy, and the video ad type. A listener on
 * ChannelCallbackHelper records each callback's type, message and ad type in order. Callbacks from
 * the ad library arrive on the main looper only when a test idles it, so an assertion made before
 * idling sees only the synchronous callbacks.
 */
package com.zeus.sdk.ad;

import static com.zeus.sdk.ad.base.AdCallbackType.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.huawei.openalliance.ad.inter.InterstitialAd;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.plugin.ChannelAdAnalytics;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.PluginTools;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuaweiInterstitialAdTest {
    /**
     * The records are kept in arrival order. JUnit builds a fresh instance for each test, so every
     * list starts empty.
     */
    private final List<AdCallbackType> mTypes = new ArrayList<>();
    private final List<String> mMessages = new ArrayList<>();
    private final List<AdType> mAdTypes = new ArrayList<>();
    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AresAdSdk.getInstance().init(mActivity);
        // The guide switch is static and one test turns it on, so each test resets it to off.
        PluginTools.setAdGuideSwitch(false);
        ChannelCallbackHelper.getInstance().setAdCallbackListener(
                (channel, type, code, msg, adType, eventType, isReward) -> {
                    mTypes.add(type);
                    mMessages.add(msg);
                    mAdTypes.add(adType);
                });
    }

    /**
     * Runs every task already queued on the paused main looper, but no delayed task.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Leaves a rewarded ad shown and clears the recorded types, so a test sees only what follows
     * the show.
     */
    private HuaweiInterstitialAd showRewardedAd() {
        HuaweiInterstitialAd ad = new HuaweiInterstitialAd(mActivity, "pos-1");
        ad.setParams("level_end", true);
        ad.loadAd(false);
        idle();
        mTypes.clear();
        return ad;
    }

    @Test
    public void availabilityCheckPreloadsWithCaching() {
        HuaweiInterstitialAd ad = new HuaweiInterstitialAd(mActivity, "pos-1");
        // The check itself sends REQUEST_AD synchronously; READY_AD waits for the looper.
        assertFalse(ad.hasInterstitialAd());
        assertEquals(asList(REQUEST_AD), mTypes);
        idle();
        assertEquals(asList(REQUEST_AD, READY_AD), mTypes);
        assertTrue(ad.hasInterstitialAd());
        // The analytics log under ChannelAdAnalytics' tag has to hold both the request record and
        // the ready record.
        String logged = ShadowLog.getLogsForTag(ChannelAdAnalytics.class.getName()).toString();
        assertTrue(logged, logged.contains("callbackType=REQUEST_AD") && logged.contains("callbackType=READY_AD"));
    }

    @Test
    public void loadWithoutCachingShowsAndHintFollowsGuideSwitch() {
        HuaweiInterstitialAd ad = new HuaweiInterstitialAd(mActivity, "pos-1");
        ad.setParams("level_end", true);
        ad.loadAd(false);
        idle();
        assertEquals(asList(REQUEST_AD, READY_AD, SHOW_AD), mTypes);
        // With the guide switch off, a rewarded show raises no hint toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // After a show the ad no longer counts as available. Across this check and the next load,
        // only one request, one ready and one show are recorded.
        assertFalse(ad.hasInterstitialAd());
        idle();
        PluginTools.setAdGuideSwitch(true);
        ad.loadAd(false);
        idle();
        assertEquals(asList(REQUEST_AD, READY_AD, SHOW_AD, REQUEST_AD, READY_AD, SHOW_AD), mTypes);
        // With the switch on, the rewarded show raises the hint toast.
        assertEquals("点击广告才能获得奖励！", ShadowToast.getTextOfLatestToast());
        assertFalse(ad.hasInterstitialAd());
    }

    @Test
    public void rewardedClickRewardsOncePerShownAd() {
        HuaweiInterstitialAd ad = showRewardedAd();
        // Of two clicks on one shown ad, only the first earns ON_REWARD. After a rewarded click,
        // the close sends no ON_REWARD_FAILED even once the delay has passed.
        InterstitialAd.getShownAdListener().onAdClicked();
        InterstitialAd.getShownAdListener().onAdClicked();
        InterstitialAd.getShownAdListener().onAdClosed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(asList(CLICK_AD, ON_REWARD, CLICK_AD, CLOSE_AD), mTypes);

        mTypes.clear();
        // A new show rearms the reward, so its first click earns ON_REWARD again.
        ad.loadAd(false);
        idle();
        InterstitialAd.getShownAdListener().onAdClicked();
        assertEquals(asList(REQUEST_AD, READY_AD, SHOW_AD, CLICK_AD, ON_REWARD), mTypes);
    }

    @Test
    public void rewardedCloseWithoutClickFailsRewardAfterDelay() {
        showRewardedAd();
        InterstitialAd.getShownAdListener().onAdClosed();
        // The reward failure runs 500 ms after the close. At 499 ms only CLOSE_AD is recorded, and
        // the next millisecond delivers ON_REWARD_FAILED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(asList(CLOSE_AD), mTypes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(asList(CLOSE_AD, ON_REWARD_FAILED), mTypes);
    }

    @Test
    public void loadFailureReportsCodeAndFreesNextLoad() {
        HuaweiInterstitialAd ad = new HuaweiInterstitialAd(mActivity, "");
        // With an empty ad id the load fails on the looper, and the ERROR_AD message ends with the
        // library's error code.
        ad.loadAd();
        idle();
        assertEquals(asList(REQUEST_AD, ERROR_AD), mTypes);
        assertTrue(mMessages.get(1), mMessages.get(1).endsWith("code=" + InterstitialAd.ERROR_CODE_INVALID_AD_ID));
        // After the failure a new load is accepted and sends REQUEST_AD at once, so the failure
        // ended the in-flight load.
        ad.loadAd();
        assertEquals(asList(REQUEST_AD, ERROR_AD, REQUEST_AD), mTypes);
    }

    @Test
    public void secondLoadWhileLoadingSendsNoRequestButKeepsItsCacheChoice() {
        HuaweiInterstitialAd ad = new HuaweiInterstitialAd(mActivity, "pos-1");
        ad.loadAd();
        // A second load while one is in flight sends no new request. Its no-cache choice still
        // wins, so the pending load ends in SHOW_AD.
        ad.loadAd(false);
        assertEquals(asList(REQUEST_AD), mTypes);
        idle();
        assertEquals(asList(REQUEST_AD, READY_AD, SHOW_AD), mTypes);
    }

    @Test
    public void destroyedAdAnswersFalseAndSendsNothing() {
        HuaweiInterstitialAd ad = new HuaweiInterstitialAd(mActivity, "pos-1");
        ad.loadAd();
        idle();
        // After destroy, availability answers false and a load sends nothing, not even REQUEST_AD.
        ad.destroyAd();
        assertFalse(ad.hasInterstitialAd());
        ad.loadAd(false);
        idle();
        assertEquals(asList(REQUEST_AD, READY_AD), mTypes);
    }

    @Test
    public void videoAdTagsItsCallbacksAsVideoAndRewardsEachShownAd() {
        HuaweiInterstitialVideoAd ad = new HuaweiInterstitialVideoAd(mActivity, "pos-2");
        ad.loadAd(false);
        idle();
        assertEquals(asList(REQUEST_AD, READY_AD, SHOW_AD), mTypes);
        // Every callback of the video adapter carries INTERSTITIAL_VIDEO.
        assertEquals(asList(AdType.INTERSTITIAL_VIDEO, AdType.INTERSTITIAL_VIDEO, AdType.INTERSTITIAL_VIDEO), mAdTypes);

        ad.setParams("revive", true);
        // This click belongs to the earlier show. The reload starts a new show, so closing that
        // one without a click fails the reward.
        InterstitialAd.getShownAdListener().onAdClicked();
        ad.loadAd(false);
        idle();
        mTypes.clear();
        InterstitialAd.getShownAdListener().onAdClosed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(asList(CLOSE_AD, ON_REWARD_FAILED), mTypes);
    }
}
