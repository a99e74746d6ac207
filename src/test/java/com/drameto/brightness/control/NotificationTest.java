/*
 * Robolectric tests drive the persistent notification that NotificationNightService shows and
 * check its controls. Every test starts from Host.reset() with that service already started, so
 * the notification view exists before the first click. After each click, Host.run() is called
 * before the assertions. The first test follows one on/off click through to NightService, the
 * overlay colour, the stored flag, the notification icon and an open menu screen. The other tests
 * check that the notification can be removed, and that a removed task schedules the service to
 * restart.
 */
package com.drameto.brightness.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.drameto.brightness.control.Activity.SettingActivity;
import com.drameto.brightness.control.Activity.Splash_MenuActivity;
import com.drameto.brightness.control.Service.NightService;
import com.drameto.brightness.control.Service.NotificationNightService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

/**
 * Each test gets its own Robolectric Android environment, but static state in app classes lives in
 * the same process, which is why every test begins with Host.reset().
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // The tests below read Host.notificationView() at once, so the notification service has to
        // be started here, before any test runs.
        Host.context().startService(new Intent(Host.context(), NotificationNightService.class));
        Host.run();
    }

    @Test
    public void onOffButtonTogglesFilterAndOpenMenuFollows() throws Exception {
        // The overlay permission is granted before the menu opens, so that turning the filter on
        // can produce an overlay that the test can read.
        ShadowSettings.setCanDrawOverlays(true);
        Splash_MenuActivity menu = Robolectric.buildActivity(Splash_MenuActivity.class).setup().get();
        Host.run();
        // The menu is opened first so that its buttons can be checked after the notification
        // changes the filter state.
        assertEquals(R.drawable.ic_off, Host.image(Host.notificationView(), R.id.img_off));

        Host.notificationView().findViewById(R.id.img_off).performClick();
        Host.run();
        assertNotNull(Host.service(NightService.class));
        // Nothing in this test stores an alpha, and 89 is 35 percent of 255 (89.25, rounded down),
        // so this checks a black overlay at that opacity.
        assertEquals(Color.argb(89, 0, 0, 0), Host.overlayColor());
        assertTrue(Host.prefs().getBoolean("notification_service_on", false));
        assertEquals(R.drawable.ic_on, Host.image(Host.notificationView(), R.id.img_off));
        // With the filter on, the menu must show its off control, which shows that the menu
        // follows a change made from the notification.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.img_nightmode_off).getVisibility());

        Host.notificationView().findViewById(R.id.img_off).performClick();
        Host.run();
        assertNull(Host.service(NightService.class));
        // Turning the filter off must stop NightService and also remove its overlay, not just hide
        // the overlay.
        assertNull(Host.overlay());
        assertFalse(Host.prefs().getBoolean("notification_service_on", true));
        assertEquals(R.drawable.ic_off, Host.image(Host.notificationView(), R.id.img_off));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.img_nightmode_on).getVisibility());
    }

    @Test
    public void closeButtonAndCancelRemoveNotification() throws Exception {
        // The close control must stop the notification service itself, not only hide its view.
        Host.notificationView().findViewById(R.id.img_cancle).performClick();
        Host.run();
        assertNull(Host.service(NotificationNightService.class));
        assertNull(Host.notificationView());

        Host.context().startService(new Intent(Host.context(), NotificationNightService.class));
        Host.run();
        assertNotNull(Host.notificationView());
        // Starting the service again must bring the notification back, and cancelling id 100
        // through SettingActivity must remove it, so the service posts its notification under that
        // id.
        SettingActivity.cancelNotification(Host.context(), 100);
        assertNull(Host.notificationView());
    }

    @Test
    public void removedTaskRestartsNotification() {
        // onTaskRemoved is called directly with a null intent, so the restart must not depend on
        // the intent it receives.
        Host.service(NotificationNightService.class).onTaskRemoved(null);
        AlarmManager alarms = (AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        Intent intent = shadowOf(restart.operation).getSavedIntent();
        // The pending alarm has to start a service rather than an activity or a broadcast, and its
        // saved intent has to name NotificationNightService.
        assertTrue(shadowOf(restart.operation).isService());
        assertEquals(NotificationNightService.class.getName(), intent.getComponent().getClassName());
    }
}
