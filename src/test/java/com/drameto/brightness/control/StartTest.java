/*
 * Robolectric tests for app start: the launcher screen, the house-ad feed it loads over HTTP, and
 * the menu screen it opens. A local FeedServer serves files from stubs/feedserver at FEED; the
 * test where the feed is down starts no server, so requests fail. launch() polls the launcher
 * until it starts the menu, then builds that menu from the same intent. The tests check the parsed
 * ad list, the promo image and JSONfunctions' handling of replies that are not JSON and of a
 * stopped server.
 */
package com.drameto.brightness.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.drameto.brightness.control.Activity.SplashHomeActivity;
import com.drameto.brightness.control.Activity.Splash_MenuActivity;
import com.drameto.brightness.control.Model.SubCatModel;
import com.drameto.brightness.control.Webservices.JSONfunctions;
import com.drameto.brightness.control.common.Share;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The base URL used for both the feed request and the image links; it has to match the port
     * that FeedServer.start is given.
     */
    private static final String FEED = "http://127.0.0.1:" + FeedServer.PORT;

    @Before
    public void setUp() {
        Host.reset();
    }

    /** Runs the launcher until it opens the next screen, and that screen. */
    private Splash_MenuActivity launch() throws Exception {
        SplashHomeActivity splash = Robolectric.buildActivity(SplashHomeActivity.class).setup().get();
        Intent next = null;
        // Real sleeps let the launcher's background work progress while the main looper runs its
        // queued tasks, for at most 500 rounds (at least five seconds). If no screen opens in that
        // time, next stays null and the test fails on the next line.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(Splash_MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The menu is built from the launcher's own intent so that any extras the launcher sets
        // are passed on.
        return Robolectric.buildActivity(Splash_MenuActivity.class, next).setup().get();
    }

    @Test
    public void startLoadsActiveHouseAdsAndPromo() throws Exception {
        HttpServer feed = FeedServer.start(FeedServer.PORT, Paths.get("stubs", "feedserver"));
        try {
            Splash_MenuActivity menu = launch();
            List<String> names = new ArrayList<>();
            List<String> links = new ArrayList<>();
            for (SubCatModel app : SplashHomeActivity.adslist) {
                names.add(app.name);
                links.add(app.playurl);
            }
            // Only these three names are expected in this order; the feed's second entry has
            // is_active "0" (checked in feedRequestParsesJsonOnly).
            assertEquals(Arrays.asList("Torch Light", "QR Scanner", "Compass"), names);
            // Image URLs must resolve against the local server, under /img/.
            assertTrue(SplashHomeActivity.adslist.get(0).imgurl.startsWith(FEED + "/img/"));
            assertTrue(links.contains(Share.ntv_inglink));

            View promo = menu.findViewById(R.id.iv_ntvads);
            assertEquals(View.VISIBLE, promo.getVisibility());
            promo.performClick();
            // Clicking the promo opens a view intent whose data is Share.ntv_inglink, which is
            // also one of the ad links.
            assertEquals(Share.ntv_inglink, shadowOf(menu).getNextStartedActivity().getDataString());
        } finally {
            feed.stop(0);
        }
    }

    @Test
    public void startWithFeedDownOpensMenuWithoutHouseAds() throws Exception {
        Splash_MenuActivity menu = launch();
        assertTrue(SplashHomeActivity.adslist.isEmpty());
        // With no feed, the ad list stays empty and the promo image is hidden, but the menu still
        // opens.
        assertEquals(View.GONE, menu.findViewById(R.id.iv_ntvads).getVisibility());
    }

    @Test
    public void feedRequestParsesJsonOnly() throws Exception {
        HttpServer feed = FeedServer.start(FeedServer.PORT, Paths.get("stubs", "feedserver"));
        try {
            JSONObject reply = JSONfunctions.getJSONfromURL(FEED + "/feed");
            assertEquals("0", reply.getJSONArray("data").getJSONObject(1).getString("is_active"));
            // A path that serves a PNG returns null instead of throwing, so the launcher's code
            // does not have to catch a parse error.
            assertNull(JSONfunctions.getJSONfromURL(FEED + "/img/torch.png"));
        } finally {
            feed.stop(0);
        }
        // After the server stops, the same request returns null.
        assertNull(JSONfunctions.getJSONfromURL(FEED + "/feed"));
    }
}
