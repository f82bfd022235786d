/*
 * Robolectric tests that build BlockBreakerAndroid through its full lifecycle and check what its
 * host methods do. Purchases stay unpaid until IabHelper is switched to paid, and then credit
 * their packs. Rating opens a view intent or shows a toast. Ads follow the posted messages and the
 * ad-free flag, window focus pauses and plays the music, and sounds play off the test thread.
 * start() builds the activity and drains the main looper before each test, and unpaid() resets the
 * paid switch after it. recorder and buy log the calls made on audio proxies and on purchase
 * callbacks.
 */
package com.belvizo.blockBreaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.belvizo.blockBreaker.billing.util.IabHelper;
import com.doodlemobile.gamecenter.R;
import com.doodlemobile.gamecenter.doodleplus.DoodlePlusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Android host's jobs, run from BlockBreakerAndroid as the program builds it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = {"com.badlogic.gdx.backends.android"})
public class AndroidHostTest {
    private BlockBreakerAndroid activity;
    private GameInfo info;
    private final List<Integer> updated = new ArrayList<Integer>();
    // Synchronized because the sound test's proxy is called from the sound thread while the test
    // thread polls this list.
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void start() {
        activity = Robolectric.buildActivity(BlockBreakerAndroid.class).setup().get();
        info = ((BlockBreaker) activity.getGame()).gameInfo;
        // Drains the work the activity posted while starting, so each test begins with the main
        // looper empty.
        idle();
    }

    @After
    public void unpaid() {
        // The paid switch is static, so without this reset a paid test would leave every later
        // test paid.
        IabHelper.setPaidForTests(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records the calls made on a libGDX audio interface. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Each call is logged as the method name followed by its argument when there is
            // exactly one, so play(0.4f) is recorded as "play0.4".
            calls.add(method.getName() + (args != null && args.length == 1 ? args[0] : ""));
            Class<?> r = method.getReturnType();
            // Primitive returns need a non-null value, since returning null for them would throw
            // when unboxed.
            if (r == boolean.class) return Boolean.FALSE;
            if (r == long.class) return 0L;
            return r == float.class ? (Object) 0f : null;
        });
    }

    private void buy(int index) {
        activity.purchase(index, new DoodleAndroidApp.PurchaseCallBack() {
            public void updateUI(int purchaseIndex) {
                updated.add(purchaseIndex);
            }
        });
        // Runs whatever the purchase posted to the main looper before the test checks the results.
        idle();
    }

    @Test
    public void purchaseIsUnpaidByDefault() {
        buy(2);
        assertEquals(0, info.getMoney());
        assertFalse(info.adFree());
        assertTrue(updated.isEmpty());
        assertTrue(activity.getSharedPreferences("store", 0).getAll().isEmpty());
    }

    @Test
    public void paidPurchaseCreditsThePackOnce() {
        IabHelper.setPaidForTests(true);
        buy(0);
        assertEquals(500, info.getMoney());
        assertFalse(info.adFree());
        buy(1);
        // Pack 1 adds 1400 to the 500 from pack 0 and turns on ad-free: 500 + 1400 = 1900.
        assertEquals(1900, info.getMoney());
        assertTrue(info.adFree());
        assertEquals(List.of(0, 1), updated);
        // A billing result with no data makes the store query the inventory: nothing is owned.
        activity.onActivityResult(10001, 0, null);
        idle();
        // The money is unchanged, so the inventory query credits no pack a second time.
        assertEquals(1900, info.getMoney());
    }

    @Test
    public void rateOpensTheMarketPageOrTellsItCannot() {
        activity.rateGame();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.belvizo.blockBreaker", intent.getDataString());
        // With this set, startActivity throws ActivityNotFoundException when no activity resolves
        // the intent, so the second rateGame takes its failure path and shows the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.rateGame();
        idle();
        assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitHandlerFinishesTheActivity() {
        DoodleAndroidApp.exitHandler.sendEmptyMessage(0);
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsFollowTheMessagesAndAdFree() {
        activity.showSmallScreenAd(0);
        idle();
        assertTrue(activity.isFullScreenSmallShowing());
        // The length of the GL runnable queue before the hide, so the single runnable the hide
        // adds can be counted.
        int posted = activity.getRunnables().size;
        activity.hideSmallScreenAd(1);
        idle();
        assertFalse(activity.isFullScreenSmallShowing());
        // The close is handed to the GL thread, which passes the reason on to the screen.
        assertEquals(posted + 1, activity.getRunnables().size);
        // After storeBuy(2), showSmallScreenExist is expected to leave the small ad hidden.
        info.storeBuy(2);
        activity.showSmallScreenExist(0);
        idle();
        assertFalse(activity.isFullScreenSmallShowing());
    }

    @Test
    public void serverTimeComesFromThePlatform() {
        // The server time must lie within a minute of the clock, because the host sets it from the
        // platform at start.
        assertTrue(Math.abs(info.getServerTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void musicFollowsFocusAndPauseSaves() {
        // The assertion below expects the 77 added to be the whole amount saved, so the state is
        // loaded from the test's empty preferences first.
        info.loadInfo();
        activity.getGame().setBGMusic(recorder(Music.class));
        // Drops any calls made by setBGMusic itself, so only the calls made by the focus changes
        // are compared.
        calls.clear();
        activity.onWindowFocusChanged(false);
        assertEquals(List.of("pause"), calls);
        activity.onWindowFocusChanged(true);
        assertEquals(List.of("pause", "play"), calls);
        info.addMoney(77);
        // pause is expected to write GameInfo to the "blockBreaker" preferences.
        activity.getGame().pause();
        SharedPreferences prefs = activity.getSharedPreferences("blockBreaker", 0);
        assertEquals(77, prefs.getInt("money", -1));
    }

    @Test
    public void soundsArePlayedByTheSoundThread() throws InterruptedException {
        activity.playSound(recorder(Sound.class), 1f);
        // Polls for up to 50 × 50 ms = 2.5 s, since the sound is played on another thread.
        for (int i = 0; i < 50 && calls.isEmpty(); i++) Thread.sleep(50);
        // The host plays the sound at 0.4 although 1 was asked for.
        assertEquals(List.of("play0.4"), calls);
    }

    @Test
    public void doodlePlusLoadsTheSignInPageSetForThisMachine() {
        DoodlePlusActivity plus = Robolectric.buildActivity(DoodlePlusActivity.class).setup().get();
        WebView view = plus.findViewById(R.id.dm_plus);
        // The WebView of DoodlePlusActivity is expected to load the sign-in page from a local
        // address.
        assertEquals("http://127.0.0.1:8080/doodle+/signin.html", shadowOf(view).getLastLoadedUrl());
    }
}
