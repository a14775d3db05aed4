/*
 * Drives MainActivity under Robolectric through its video list: a MainAdapter of 21 rows, 20
 * distinct videos drawn from the v3 string arrays plus one ad row whose videoUrl is null. Tests
 * read rows back through the adapter, pull to refresh with faked touches, tap rows and press back.
 * The ad row is found by its null URL rather than at a fixed index, and a video row is taken from
 * whichever of the first two rows is not the ad. assertBrowserLink and pressBack are shared with
 * H5ActivityTest.
 */
package com.renvonor.hot_live_show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.renvonor.hot_live_show.adapter.MainAdapter;
import com.renvonor.hot_live_show.entity.MainEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The fixed link that the ad row, a row with no URL and the player's ad all open.
     */
    static final String LINK = "http://m.onelink.me/6b9cf9e";

    private MainActivity activity;
    private ListView list;
    private MainAdapter adapter;

    @Before
    public void setUp() {
        // setup() takes the activity to resumed, so the list and its adapter are filled before
        // each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.content_listview);
        adapter = (MainAdapter) list.getAdapter();
    }

    @Test
    public void listShowsTwentyDistinctVideosFromTheArraysAndOneAdRow() {
        // Twenty videos plus the one ad row.
        assertEquals(21, adapter.getCount());
        // 20 distinct URLs, and the ad row's null one.
        assertEquals(21, new HashSet<>(shownUrls()).size());
        int ad = adPosition();
        int video = ad == 0 ? 1 : 0;
        MainEntity entity = adapter.getItem(video);
        // Titles and URLs share indices across the two arrays, so the title at the URL's index
        // must be the entity's title.
        int index = Arrays.asList(activity.getResources().getStringArray(R.array.video_url_array_v3))
                .indexOf(entity.videoUrl);
        assertEquals(activity.getResources().getStringArray(R.array.title_array_v3)[index], entity.title);

        // A null convertView makes the base adapter inflate a new row and tag it with a fresh
        // ViewHolder.
        View row = adapter.getView(video, null, list);
        assertEquals(entity.title, text(row, R.id.title_text_view));
        assertEquals(entity.time, text(row, R.id.time_text_view));
        assertEquals(entity.publisher, text(row, R.id.label_text_view));
        assertEquals(View.GONE, row.findViewById(R.id.ad_layout).getVisibility());
        // Glide keeps its load Request as the ImageView's tag, so a Request there shows the
        // thumbnail load was started.
        assertTrue(row.findViewById(R.id.image_view).getTag() instanceof Request);

        Object holder = row.getTag();
        // Binding the ad position into the video row reuses the same view and holder and swaps
        // which of its two layouts is visible.
        assertSame(row, adapter.getView(ad, row, list));
        assertSame(holder, row.getTag());
        assertEquals(View.GONE, row.findViewById(R.id.content_layout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void pullingTheListDownGivesANewSetHalfASecondLater() {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        List<String> before = shownUrls();
        // A press at y 10 then moves in 20 px steps down to 400 pull far enough to start the
        // refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 400, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric draws no frames, so the spinner's animation never ends to call the listener:
        // call it as that end would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // New data arrives 500 ms after the refresh starts; at 499 ms the list is unchanged.
        idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertEquals(before, shownUrls());

        idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertFalse(swipe.isRefreshing());
        assertEquals(21, adapter.getCount());
        // Still 21 rows, but the new draw differs from the one shown before.
        assertNotEquals(before, shownUrls());
    }

    @Test
    public void tappingAVideoRowPlaysItsUrlInThePlayer() {
        int video = adPosition() == 0 ? 1 : 0;
        list.performItemClick(null, video, video);
        Intent intent = shadowOf(activity).getNextStartedActivity();

        // The intent the tap started is fed to a real player, which must load the tapped row's
        // URL.
        H5Activity player = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        WebView webView = player.findViewById(R.id.webview);
        assertEquals(adapter.getItem(video).videoUrl, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void tappingTheAdRowOrARowWithNoUrlOpensTheBrowserLink() {
        list.performItemClick(null, adPosition(), 0);
        assertBrowserLink(shadowOf(activity).getNextStartedActivity());

        // A bare MainEntity carries no videoUrl, so tapping it falls back to the browser link as
        // the ad row does.
        adapter.setData(Collections.singletonList(new MainEntity()));
        list.performItemClick(null, 0, 0);
        assertBrowserLink(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinOneAndAHalfSecondsExits() {
        pressBack(activity);
        assertEquals("Tap Again To Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // After 1500 ms the first press no longer counts, so this press shows the toast again
        // instead of exiting.
        idleMainLooper(1500, TimeUnit.MILLISECONDS);
        pressBack(activity);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // A press right after the previous toast closes the activity.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    static void assertBrowserLink(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(LINK, intent.getDataString());
    }

    static void pressBack(Activity activity) {
        // A full press, down then up, as a real key sends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private int adPosition() {
        // Only the ad row has a null videoUrl; -1 if there is none.
        return shownUrls().indexOf(null);
    }

    private List<String> shownUrls() {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            urls.add(adapter.getItem(i).videoUrl);
        }
        return urls;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
