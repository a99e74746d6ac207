/*
 * Each test builds Splash_MenuActivity through menu(), clicks its views and reads the outcome
 * through Host and the Robolectric shadows. Together the tests cover the filter toggle, the alarm
 * broadcast, the permission request, the house-ad dialog fed by a local FeedServer, the ad-filled
 * path and the store links. reset in setUp empties adslist and turns ad fill off, so a test gets
 * house ads or filled ads only by adding them itself.
 */
package com.drameto.brightness.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drameto.brightness.control.Activity.SettingActivity;
import com.drameto.brightness.control.Activity.SplashHomeActivity;
import com.drameto.brightness.control.Activity.Splash_MenuActivity;
import com.drameto.brightness.control.Model.SubCatModel;
import com.drameto.brightness.control.Service.NightService;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.nio.file.Paths;
import java.time.Duration;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() {
        Host.reset();
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * setup runs the whole launch cycle, and the following run handles services started during it.
     */
    private Splash_MenuActivity menu() throws Exception {
        Splash_MenuActivity menu = Robolectric.buildActivity(Splash_MenuActivity.class).setup().get();
        Host.run();
        return menu;
    }

    @Test
    public void filterButtonTurnsFilterOnThenOff() throws Exception {
        // checkbox_value false keeps overlayLevel out, so the saved alpha 50 is used. 50 * 255 /
        // 100 truncates to 127, which gives argb(127, 255, 0, 0) with g and b left at 0.
        Host.prefs().edit().putInt("alpha", 50).putInt("alpha_r", 255).putBoolean("checkbox_value", false).commit();
        Splash_MenuActivity menu = menu();

        menu.findViewById(R.id.rv_nightmode_on).performClick();
        Host.run();
        assertNotNull(Host.service(NightService.class));
        assertEquals(Color.argb(127, 255, 0, 0), Host.overlayColor());
        assertTrue(Host.prefs().getBoolean("notification_service_on", false));
        assertEquals(R.drawable.ic_on, Host.image(Host.notificationView(), R.id.img_off));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.img_nightmode_off).getVisibility());

        // A second click on the same button turns the filter off.
        menu.findViewById(R.id.rv_nightmode_on).performClick();
        Host.run();
        assertNull(Host.service(NightService.class));
        assertNull(Host.overlay());
        assertFalse(Host.prefs().getBoolean("notification_service_on", true));
        assertEquals(R.drawable.ic_off, Host.image(Host.notificationView(), R.id.img_off));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.img_nightmode_on).getVisibility());
    }

    @Test
    public void startAlarmBroadcastShowsFilterOn() throws Exception {
        Splash_MenuActivity menu = menu();
        // An implicit broadcast with action com.nightmode and a receive extra. Only the menu's
        // button and the saved flag are checked afterwards.
        menu.sendBroadcast(new Intent("com.nightmode").putExtra("receive", ""));
        Host.run();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.img_nightmode_off).getVisibility());
        assertTrue(Host.prefs().getBoolean("notification_service_on", false));
    }

    @Test
    public void filterButtonWithoutPermissionAsksAndStaysOff() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        Splash_MenuActivity menu = menu();
        // Drains any permission request made while the menu was launching, so the next one read is
        // the click's.
        shadowOf(menu).getNextStartedActivityForResult();

        menu.findViewById(R.id.rv_nightmode_on).performClick();
        Host.run();
        Intent asked = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The request is for the overlay setting, tied to this app by a package: data URI, while
        // the filter stays off and the flag stays false.
        assertEquals("package:" + menu.getPackageName(), asked.getDataString());
        assertNull(Host.service(NightService.class));
        assertFalse(Host.prefs().getBoolean("notification_service_on", true));
    }

    private static SubCatModel app(String name, String image) {
        SubCatModel app = new SubCatModel();
        app.name = name;
        app.imgurl = "http://127.0.0.1:" + FeedServer.PORT + "/img/" + image;
        app.playurl = "market://details?id=com.example." + image.replace(".png", "");
        return app;
    }

    @Test
    public void settingsShowsHouseAdThenOpensSettings() throws Exception {
        // The server uses the fixed PORT that app() builds image URLs with, and files under
        // stubs/feedserver.
        HttpServer feed = FeedServer.start(FeedServer.PORT, Paths.get("stubs", "feedserver"));
        try {
            SplashHomeActivity.adslist.add(app("Torch Light", "torch.png"));
            SplashHomeActivity.adslist.add(app("Compass", "compass.png"));
            Splash_MenuActivity menu = menu();
            // the download button shakes for as long as the dialog shows: draw frames only as time passes
            ShadowChoreographer.setPaused(true);
            menu.findViewById(R.id.rv_setting).performClick();

            Dialog dialog = ShadowDialog.getLatestDialog();
            String name = ((TextView) dialog.findViewById(R.id.tv_app_name)).getText().toString();
            // The promo is picked at random from the two apps, so the test reads the shown name
            // and takes the matching model.
            SubCatModel shown = name.equals("Compass") ? SplashHomeActivity.adslist.get(1) : SplashHomeActivity.adslist.get(0);
            assertEquals(shown.name, name);
            // Runs up to 300 rounds. Each round sleeps 10 ms of real time for work off the main
            // thread and moves the paused clock 50 ms. The wait ends once the image frame shows,
            // or after about three seconds of sleeping.
            for (int i = 0; i < 300 && dialog.findViewById(R.id.fl_ad_image).getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.fl_ad_image).getVisibility());

            // Both the image and the download button open the shown app's playurl.
            dialog.findViewById(R.id.iv_ad_image).performClick();
            assertEquals(Uri.parse(shown.playurl), shadowOf(menu).getNextStartedActivity().getData());
            dialog.findViewById(R.id.btn_download).performClick();
            assertEquals(Uri.parse(shown.playurl), shadowOf(menu).getNextStartedActivity().getData());

            // Cancel closes the dialog and goes on to SettingActivity.
            dialog.findViewById(R.id.btn_cancel).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(SettingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // stop(0) releases the port at once, so a later test can bind it again.
            feed.stop(0);
        }
    }

    @Test
    public void settingsWithoutHouseAdsOpensAtOnce() throws Exception {
        // After reset adslist is empty, so no dialog shows and settings opens straight away.
        Splash_MenuActivity menu = menu();
        menu.findViewById(R.id.rv_setting).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(SettingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filledAdsShowNativeAdAndInterstitialBeforeSettings() throws Exception {
        // Fill is on for both ad kinds. adslist is also non-empty, yet no house-ad dialog is
        // expected after the click below.
        InterstitialAd.testFill = NativeAd.testFill = true;
        SplashHomeActivity.adslist.add(app("Torch Light", "torch.png"));
        Splash_MenuActivity menu = menu();
        ViewGroup container = menu.findViewById(R.id.native_ad_container);
        // The native ad is placed as the container's only child, with its title and one ad choices
        // view.
        assertEquals(1, container.getChildCount());
        assertEquals("Test advertiser", ((TextView) container.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals(1, ((ViewGroup) container.findViewById(R.id.ad_choices_container)).getChildCount());

        menu.findViewById(R.id.rv_setting).performClick();
        // Nothing starts on the click itself; SettingActivity opens only after the main looper
        // runs the posted work.
        assertNull(shadowOf(menu).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(MainApplication.getInstance().isLoaded());

        // SettingActivity is built from the exact intent the menu started, so it receives the same
        // extras and flags.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup settingsAd = settings.findViewById(R.id.native_ad_container);
        // Settings shows its own native ad, identified here by its Install call to action.
        assertEquals("Install", ((TextView) settingsAd.findViewById(R.id.native_ad_call_to_action)).getText().toString());
    }

    @Test
    public void rateMoreAppsAndBack() throws Exception {
        Splash_MenuActivity menu = menu();
        String store = "details?id=" + menu.getPackageName();

        menu.findViewById(R.id.rv_link).performClick();
        // With activity checking off, the market URI is recorded as started even though nothing
        // handles it.
        assertEquals("market://" + store, shadowOf(menu).getNextStartedActivity().getDataString());

        // With checking on, an intent that nothing resolves throws ActivityNotFoundException. Only
        // the web store URL is registered, so the market attempt fails and the click has to end on
        // the web link.
        shadowOf(Host.context()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + store));
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        menu.findViewById(R.id.rv_link).performClick();
        assertEquals(web.getData(), shadowOf(menu).getNextStartedActivity().getData());

        // Checking is off again, so the developer page is recorded without a registered handler.
        shadowOf(Host.context()).checkActivities(false);
        menu.findViewById(R.id.splash_more).performClick();
        assertTrue(shadowOf(menu).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer"));

        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}
