/*
 * Runs the H5Activity video player under Robolectric with a paused choreographer and a hand-driven
 * main looper, so the 2 s overlay delay and its swing animation can be checked at exact moments.
 * Each test opens a fresh player through open(), which passes the URL as the VIDEO_URL extra. The
 * player counts its opens in the default SharedPreferences under H5_SHOW_TIME, and openWithAd()
 * seeds that count so the first-open rule is passed. assertBrowserLink and pressBack come from
 * MainActivityTest.
 */
package com.renvonor.hot_live_show;

import static com.renvonor.hot_live_show.MainActivityTest.assertBrowserLink;
import static com.renvonor.hot_live_show.MainActivityTest.pressBack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    private static final String URL = "http://example.com/video/1";

    /**
     * These are the preferences the player writes its open count to, so tests can read and seed
     * it; the counting test expects the count to start from zero in each test.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Frames come only as the clock passes them, so an animation can be seen midway.
        ShadowChoreographer.setPaused(true);
    }

    private static ActivityController<H5Activity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class);
        // setup() takes the player through create, start and resume, so the WebView has already
        // loaded URL and the overlay's 2 s wait is counting from here.
        return Robolectric.buildActivity(H5Activity.class, intent.putExtra("VIDEO_URL", URL)).setup();
    }

    private static View ad(H5Activity player) {
        return player.findViewById(R.id.ad_layout);
    }

    /** Opens the player, after a first open, until its overlay shows. */
    private ActivityController<H5Activity> openWithAd() {
        // A count of 1 means the next open is no longer the first, which never shows the overlay;
        // each open raises the count again, so later tries are not first either.
        prefs.edit().putInt("H5_SHOW_TIME", 1).apply();
        // Showing the overlay is chosen at random on each open, so up to 50 tries are made; with
        // most opens showing it, failing all 50 would be very rare.
        for (int i = 0; i < 50; i++) {
            ActivityController<H5Activity> controller = open();
            // Two seconds is exactly when the overlay can appear.
            idleMainLooper(2, TimeUnit.SECONDS);
            if (ad(controller.get()).isShown()) {
                return controller;
            }
            // Destroying a player whose overlay stayed hidden keeps its pending work from reaching
            // later tries.
            controller.destroy();
        }
        throw new AssertionError("the overlay never showed");
    }

    @Test
    public void playerIsFullScreenRunsJavaScriptKeepsLinksAndReloadsOnPause() {
        ActivityController<H5Activity> controller = open();
        H5Activity player = controller.get();
        assertFalse(player.getSupportActionBar().isShowing());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        WebView webView = player.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(URL, shadow.getLastLoadedUrl());

        // Returning true means the client handled the link itself, loading it in the same WebView
        // rather than handing it to another app.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/next"));
        assertEquals("http://example.com/next", shadow.getLastLoadedUrl());

        controller.pause();
        assertEquals(1, shadow.getReloadInvocations());
    }

    @Test
    public void startH5ActivityStartsNothingWithoutContextOrUrl() {
        H5Activity player = open().get();
        // Each of the two guards is tried alone; neither call may queue a started activity.
        H5Activity.startH5Activity(null, URL);
        H5Activity.startH5Activity(player, "");
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void adShowsTwoSecondsInOnAboutTwoOpensInThreeButNeverTheFirst() {
        int shown = 0;
        for (int i = 0; i < 30; i++) {
            ActivityController<H5Activity> controller = open();
            // The count rises by one on every open, so it reads 1 after the first.
            assertEquals(i + 1, prefs.getInt("H5_SHOW_TIME", 0));
            // One millisecond short of 2 s the overlay is still hidden; only the next millisecond
            // may show it.
            idleMainLooper(1999, TimeUnit.MILLISECONDS);
            assertFalse(ad(controller.get()).isShown());
            idleMainLooper(1, TimeUnit.MILLISECONDS);
            if (ad(controller.get()).isShown()) {
                // The first open, with a count of 1, must never show it.
                assertTrue(i > 0);
                shown++;
            }
            controller.destroy();
        }
        // 29 opens can show it, about 19 at two in three; the range 10 to 28 allows wide random
        // swing yet fails if it always or almost never shows.
        assertTrue(shown >= 10 && shown < 29);
    }

    @Test
    public void tappingTheOverlayHidesItAndTappingTheAdAlsoOpensTheLink() {
        H5Activity player = openWithAd().get();
        ad(player).performClick();
        assertFalse(ad(player).isShown());
        // Tapping the overlay outside the ad only hides it and starts no intent.
        assertNull(shadowOf(player).getNextStartedActivity());

        player = openWithAd().get();
        player.findViewById(R.id.anim_view).performClick();
        assertFalse(ad(player).isShown());
        // Tapping the animated ad hides the overlay and also opens the fixed browser link.
        assertBrowserLink(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void backHidesAShownOverlayFirstThenClosesThePlayer() {
        H5Activity player = openWithAd().get();
        // The first back press is used up hiding the overlay, so the player stays open.
        pressBack(player);
        assertFalse(ad(player).isShown());
        assertFalse(player.isFinishing());
        pressBack(player);
        assertTrue(player.isFinishing());
    }

    @Test
    public void adKeepsAnimatingUntilThePlayerIsDestroyedAndNeverStartsAfter() {
        ActivityController<H5Activity> controller = openWithAd();
        View anim = controller.get().findViewById(R.id.anim_view);
        // A second cycle, a quarter in: the swing is at its -3 degrees.
        idleFrames(1250);
        assertEquals(-3f, anim.getRotation(), 0.01f);
        controller.destroy();
        // About 300 ms of further frames after destroy leave the rotation where it stopped.
        idleFrames(300);
        assertEquals(-3f, anim.getRotation(), 0.01f);

        // A player left within its first 2 s never shows the overlay or starts the animation.
        for (int i = 0; i < 10; i++) {
            ActivityController<H5Activity> left = open();
            idleMainLooper(1, TimeUnit.SECONDS);
            left.destroy();
            idleMainLooper(1, TimeUnit.SECONDS);
            // GONE, not merely hidden: the overlay was never made visible once the player was
            // destroyed before 2 s.
            assertEquals(View.GONE, ad(left.get()).getVisibility());
        }
    }

    /** Moves the clock a frame at a time, so that each step draws one. */
    private static void idleFrames(int millis) {
        // Steps of 16 ms are about one frame at 60 fps; 1250 ms takes 79 steps, 1264 ms in all.
        for (int t = 0; t < millis; t += 16) {
            idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }
}
