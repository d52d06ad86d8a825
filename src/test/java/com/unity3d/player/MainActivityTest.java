/*
 * Drives MainActivity under Robolectric and checks what it sends out by reading it back from the
 * log: messages to the game's GameCenter under UnityPlayer.TAG, events under the tag "AppsFlyer",
 * and calls to IronSource. Each test starts from launch, which puts the static PlayStore buyer
 * switch and RewardedAd fill switch back to their defaults, sets the activity up, runs the main
 * looper and clears the log, so a test sees only its own lines. Work posted to the main looper
 * runs only when a test idles it, and idleFor moves the looper's clock forward, which is how the
 * timed waits and retries are measured.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.billingclient.api.PlayStore;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so tests can drive later lifecycle steps (pause, resume, newIntent, destroy) on the
     * same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // PlayStore and RewardedAd keep static switches that outlive a test, so both go back to
        // their defaults before the activity starts; with buyerPays false every purchase dialog
        // ends cancelled.
        PlayStore.setBuyerPays(false);
        RewardedAd.setNoFill(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs what setup posted, such as the first ad load and purchase callbacks, before the log
        // is cleared, so assertions count only lines from the test body.
        idle();
        ShadowLog.clear();
    }

    private static void idle() {
        // Runs the tasks that are due now; delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns, in log order, the messages under tag that start with prefix, with the prefix cut
     * off; for example, prefix "level_up " turns "level_up {"level":5}" into "{"level":5}".
     */
    private static List<String> logs(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    /** The values that the game received for GameCenter.method. */
    private static List<String> sent(String method) {
        // For example, a line "UnitySendMessage GameCenter.GooglePaySuc: diamond300" gives
        // "diamond300".
        return logs(UnityPlayer.TAG, "UnitySendMessage GameCenter." + method + ": ");
    }

    /** The values of the events named name that reached AppsFlyer. */
    private static List<String> events(String name) {
        return logs("AppsFlyer", name + " ");
    }

    /** The values of the last event named name that reached AppsFlyer. */
    private static JSONObject event(String name) throws Exception {
        List<String> all = events(name);
        // With no such event, get(-1) throws IndexOutOfBoundsException and the test fails there.
        return new JSONObject(all.get(all.size() - 1));
    }

    private void pay(String goods, String type) {
        activity.GooglePay(goods, type);
        // The dialog's answer is posted to the main looper, so nothing is delivered until this
        // runs.
        idle();
    }

    /** Calls LoadRewardVideo as the game does, from its own thread, and runs what it posts. */
    private void loadRewardVideo(String type) throws InterruptedException {
        activity.LoadRewardVideo(type);
        // Polls for up to 5 s of wall time while the main looper has nothing queued, then runs
        // what arrived; if nothing comes in time the idle still runs and the assertions decide.
        long deadline = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        idle();
    }

    private static void idleFor(long millis) {
        // Advances the looper clock by millis and runs every task that comes due, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launchShowsThePlayerAndStartsBillingAndFlurry() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertTrue(activity.mUnityPlayer.isFocused());
        // Toasts were not cleared with the log, so the count of 3 covers every toast shown while
        // the activity was set up.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(activity.IsGoogleConnected);
        assertEquals("com.unity3d.player", activity.getPackageName());
        assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryAgent.logEvent("started"));
    }

    @Test
    public void lifecycleAndInputReachThePlayer() {
        controller.pause().resume();
        activity.onLowMemory();
        activity.onConfigurationChanged(new Configuration());
        activity.onWindowFocusChanged(true);
        controller.newIntent(new Intent("next"));
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        controller.pause().stop().destroy();

        // An empty prefix returns every message under the player's tag; each expected call need
        // only be the start of one, so key and motion events match on their action alone.
        List<String> calls = logs(UnityPlayer.TAG, "");
        for (String call : Arrays.asList("pause", "resume", "lowMemory", "configurationChanged", "windowFocusChanged true",
                "newIntent", "injectEvent KeyEvent { action=ACTION_DOWN", "injectEvent KeyEvent { action=ACTION_UP",
                "injectEvent MotionEvent { action=ACTION_DOWN", "injectEvent MotionEvent { action=ACTION_HOVER_MOVE", "destroy")) {
            assertTrue(call, calls.stream().anyMatch(c -> c.startsWith(call)));
        }
        // The resume done during setup came before the log was cleared, so only the pause and
        // resume here and the final pause remain.
        assertEquals(Arrays.asList("onPause", "onResume", "onPause"), logs("IronSource", ""));

        activity.onUnityPlayerUnloaded();
        // Both checks read what Robolectric's shadows recorded; the task is not really moved and
        // the process is not really killed.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        activity.onUnityPlayerQuitted();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void paidPurchaseIsConsumedDeliveredAndCountedByItsTable() throws Exception {
        PlayStore.setBuyerPays(true);
        // Each row holds the product id, the AppsFlyer event name, the value key in that event and
        // the value expected under it.
        String[][] goods = {
                {"diamond300", "shop_recharge_success", "num", "0.99"},
                {"first_recharge_gift", "gift_BuySuccess", "giftname", "first_recharge_gift"},
                {"ad_free_card", "shop_goodgift_success", "goodgift", "ad_free_card"},
                {"battle_license", "activity_BuySuccess", "name", "battle_license"}};
        List<String> revenues = new ArrayList<>();
        for (String[] item : goods) {
            // Without a catalogue entry of type "inapp" the purchase cannot start.
            PlayStore.addProduct(item[0], "inapp");
            pay(item[0], "1");
            assertEquals(item[3], event(item[1]).getString(item[2]));
            // Read right after each purchase, so the revenues follow the table order: 0.99 for the
            // first two products and 9.99 for the other two.
            revenues.add(event("each_user_recharge").getString("af_revenue"));
        }
        assertEquals(Arrays.asList("diamond300", "first_recharge_gift", "ad_free_card", "battle_license"), sent("GooglePaySuc"));
        assertEquals(Arrays.asList("0.99", "0.99", "9.99", "9.99"), revenues);
        // Every paid purchase was consumed, so none is left waiting.
        assertTrue(PlayStore.keptPurchases().isEmpty());
    }

    @Test
    public void cancelUnknownProductAndLostConnectionSendGooglePayFail() {
        PlayStore.addProduct("diamond300", "inapp");
        // Fails three ways in turn: the buyer cancels, no_such_goods is not in the catalogue, and
        // the connection flag is cleared, which the activity sets back to true while it fails.
        pay("diamond300", "1");
        pay("no_such_goods", "1");
        activity.IsGoogleConnected = false;
        pay("diamond300", "1");
        assertTrue(activity.IsGoogleConnected);
        assertEquals(Arrays.asList("diamond300", "no_such_goods", "diamond300"), sent("GooglePayFail"));

        PlayStore.setBuyerPays(true);
        PlayStore.addProduct("vip_month", "subs");
        // vip_month is a "subs" product: with type "1" it fails even though the buyer pays, and
        // with type "2" it goes through.
        pay("vip_month", "1");
        assertEquals("vip_month", sent("GooglePayFail").get(3));
        pay("vip_month", "2");
        assertEquals(Arrays.asList("vip_month"), sent("GooglePaySuc"));
        assertTrue("goods with no price", events("each_user_recharge").isEmpty());
    }

    @Test
    public void purchasePaidWhileAwayIsDeliveredOnResume() {
        // Stored as paid and unconsumed without any dialog; on resume the activity finds and
        // delivers it, and the empty list shows it was consumed.
        PlayStore.keepPaidPurchase("diamond1500", "inapp");
        controller.pause().resume();
        assertEquals(Arrays.asList("diamond1500"), sent("GooglePaySuc"));
        assertTrue(PlayStore.keptPurchases().isEmpty());
    }

    @Test
    public void rewardedVideoPaysTheRewardAndLoadsTheNext() throws Exception {
        // The ad loaded during setup plays at once, because showing it in RewardedAd plays it
        // through and earns the reward; success carries an empty value.
        loadRewardVideo("sign");
        assertEquals(Arrays.asList(""), sent("PlayVideoSuccess"));
        JSONObject success = event("ad_rewardVedioSuccess");
        assertEquals("sign", success.getString("type"));
        assertTrue(success.getLong("value") > 0);
        assertTrue(sent("ASDebug").contains(MainActivity.ADTAG + "_Ad was loaded."));
    }

    @Test
    public void withNoAdTheVideoWaitsThreeSecondsAndFailedLoadsRetryLaterEachTime() throws Exception {
        RewardedAd.setNoFill(true);
        // A new activity built with no fill fails its first load during setup.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(1, events("ad_rewardVedioError").size());
        // Retries come at growing delays: the first one 1 s later, then nothing for another
        // second, and the next one 2 s after the first retry.
        idleFor(1000);
        assertEquals(2, events("ad_rewardVedioError").size());
        idleFor(1000);
        assertEquals("the second retry waits 2 s", 2, events("ad_rewardVedioError").size());
        idleFor(1000);
        assertEquals(3, events("ad_rewardVedioError").size());

        loadRewardVideo("sign");
        // With no ad ready the call waits 3 s before it fails: there is nothing at 2.9 s and a
        // failure at 3.0 s.
        idleFor(2900);
        assertTrue(sent("PlayVideoFail").isEmpty());
        idleFor(100);
        assertEquals(Arrays.asList(""), sent("PlayVideoFail"));
        assertTrue(events("ad_rewardVedioError").contains("{\"reason\":\"The rewarded ad wasn't ready yet.\"}"));

        loadRewardVideo("wait");
        // Fill is back before the next retry, so an ad loads within the wait and plays for the
        // waiting "wait" call; the timeout that passes after it adds no second failure.
        RewardedAd.setNoFill(false);
        idleFor(1000);
        assertEquals(Arrays.asList(""), sent("PlayVideoSuccess"));
        assertEquals("wait", event("ad_rewardVedioSuccess").getString("type"));
        idleFor(3000);
        assertEquals(1, sent("PlayVideoFail").size());
    }

    @Test
    public void eventReachesAppsFlyerWithItsValues() throws Exception {
        activity.HaiwaiMaidian("gift_BuySuccess", "{\"giftname\":\"first_recharge_gift\",\"num\":3}");
        JSONObject values = event("gift_BuySuccess");
        assertEquals("first_recharge_gift", values.get("giftname"));
        // Values keep their JSON types, so num arrives as the integer 3, and no debug line means
        // nothing was refused.
        assertEquals(3, values.get("num"));
        assertTrue(sent("ASDebug").isEmpty());
    }

    @Test
    public void arrayAndObjectValuesAreRefusedAndBadJsonIsLogged() throws Exception {
        // The list and the map are refused, each with one umeng_ debug line, so only level reaches
        // AppsFlyer.
        activity.HaiwaiMaidian("level_up", "{\"list\":[1],\"map\":{\"a\":1},\"level\":5}");
        JSONObject values = event("level_up");
        assertEquals(1, values.length());
        assertEquals(5, values.get("level"));
        assertEquals(2, sent("ASDebug").stream().filter(m -> m.startsWith("umeng_")).count());

        // Unparseable JSON sends no event and reports to the game under both the AppsfyerSDK_ and
        // Flurry_ prefixes.
        activity.HaiwaiMaidian("broken", "{not json");
        assertTrue(events("broken").isEmpty());
        assertTrue(sent("ASDebug").stream().anyMatch(m -> m.startsWith("AppsfyerSDK_")));
        assertTrue(sent("ASDebug").stream().anyMatch(m -> m.startsWith("Flurry_")));
    }

    @Test
    public void asLogGoesToLogcatAndTheGame() {
        // Writes x to logcat under the tag "Pay" and sends "Pay_x" to the game as ASDebug.
        MainActivity.ASLog("Pay", "x");
        assertEquals(Arrays.asList("x"), logs("Pay", ""));
        assertEquals(Arrays.asList("Pay_x"), sent("ASDebug"));
    }
}
