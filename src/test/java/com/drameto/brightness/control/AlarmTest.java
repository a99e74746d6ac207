/*
 * Sends explicit broadcasts to both alarm receivers while a menu and one placed widget are live.
 * It then checks that five things agree, first on and then off: the filter service, the saved
 * flag, the menu's button, the widget image and the notification image.
 */
package com.drameto.brightness.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.drameto.brightness.control.Activity.Splash_MenuActivity;
import com.drameto.brightness.control.Service.MyAlarmService;
import com.drameto.brightness.control.Service.MyAlarmServicestop;
import com.drameto.brightness.control.Service.NightService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Before
    public void setUp() {
        Host.reset();
        // Grants the overlay permission. Without it the menu asks for the permission instead of
        // starting the filter, as MenuTest checks.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void startAndStopAlarmsTurnFilterOnAndOffEverywhere() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(Host.context());
        // getViewFor later returns the views most recently given for this widget id, so it shows
        // what onUpdate last built.
        int widget = shadowOf(widgets).createWidget(NewAppWidgetActivity.class, R.layout.new_app_widget);
        Splash_MenuActivity menu = Robolectric.buildActivity(Splash_MenuActivity.class).setup().get();
        // Handles the services the menu starts on launch, so the later checks begin from a settled
        // state.
        Host.run();

        Host.context().sendBroadcast(new Intent(Host.context(), MyAlarmService.class));
        // One run delivers the broadcast and then every service start and stop that it sets off.
        Host.run();
        assertNotNull(Host.service(NightService.class));
        assertTrue(Host.prefs().getBoolean("notification_service_on", false));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.img_nightmode_off).getVisibility());
        assertEquals(R.drawable.ic_on, Host.image(shadowOf(widgets).getViewFor(widget), R.id.widget_on_off));
        assertEquals(R.drawable.ic_on, Host.image(Host.notificationView(), R.id.img_off));

        Host.context().sendBroadcast(new Intent(Host.context(), MyAlarmServicestop.class));
        Host.run();
        // Null means Host destroyed the service after a stop or a self-stop.
        assertNull(Host.service(NightService.class));
        assertFalse(Host.prefs().getBoolean("notification_service_on", true));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.img_nightmode_on).getVisibility());
        assertEquals(R.drawable.ic_off, Host.image(shadowOf(widgets).getViewFor(widget), R.id.widget_on_off));
        assertEquals(R.drawable.ic_off, Host.image(Host.notificationView(), R.id.img_off));
    }
}
