/*
 * Robolectric tests for the home-screen widget that NewAppWidgetActivity provides. setUp grants
 * the overlay permission and creates one widget, and widgetView() reads its current view again
 * after each change. The tests check that the widget icon follows the filter state whether the
 * menu or the widget changes it. They also check that settings opened from the widget move the
 * task to the back on Yes instead of finishing, and that No there leaves the filter on.
 */
package com.drameto.brightness.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;

import com.drameto.brightness.control.Activity.SettingActivity;
import com.drameto.brightness.control.Activity.Splash_MenuActivity;
import com.drameto.brightness.control.Service.NightService;
import com.drameto.brightness.control.common.Share;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private AppWidgetManager widgets;
    private int widget;

    @Before
    public void setUp() {
        Host.reset();
        ShadowSettings.setCanDrawOverlays(true);
        widgets = AppWidgetManager.getInstance(Host.context());
        widget = shadowOf(widgets).createWidget(NewAppWidgetActivity.class, R.layout.new_app_widget);
    }

    private View widgetView() {
        // The view is fetched again each time because widget updates replace what getViewFor
        // returns.
        return shadowOf(widgets).getViewFor(widget);
    }

    @Test
    public void imageShowsStateAndToggles() throws Exception {
        Splash_MenuActivity menu = Robolectric.buildActivity(Splash_MenuActivity.class).setup().get();
        Host.run();
        assertEquals(R.drawable.ic_off, Host.image(widgetView(), R.id.widget_on_off));
        // Turning the filter on from the menu must also change the widget icon.
        menu.findViewById(R.id.rv_nightmode_on).performClick();
        Host.run();
        assertEquals(R.drawable.ic_on, Host.image(widgetView(), R.id.widget_on_off));

        // A click on the widget icon turns the filter off when it is on and on when it is off;
        // both directions are checked.
        widgetView().findViewById(R.id.widget_on_off).performClick();
        Host.run();
        assertNull(Host.service(NightService.class));
        assertEquals(R.drawable.ic_off, Host.image(widgetView(), R.id.widget_on_off));

        widgetView().findViewById(R.id.widget_on_off).performClick();
        Host.run();
        assertNotNull(Host.service(NightService.class));
        assertTrue(Host.prefs().getBoolean("notification_service_on", false));
        assertEquals(R.drawable.ic_on, Host.image(widgetView(), R.id.widget_on_off));
    }

    @Test
    public void settingsControlOpensSettingsInWidgetFlow() throws Exception {
        widgetView().findViewById(R.id.widget_settings).performClick();
        Host.run();
        // The settings control starts the activity from the application context, so the intent is
        // read from there, not from an activity.
        Intent opened = shadowOf(Host.context()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        Host.run();
        settings.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run();
        // In the widget flow, Yes sends the task to the back and does not finish the screen, and
        // the filter stays on.
        assertTrue(shadowOf(settings).isTaskMovedToBack());
        assertFalse(settings.isFinishing());
        assertNotNull(Host.service(NightService.class));
        assertEquals(R.drawable.ic_on, Host.image(widgetView(), R.id.widget_on_off));

        Robolectric.buildActivity(Splash_MenuActivity.class).setup();
        // Opening the menu screen normally clears Share.is_widget, so later settings visits are
        // not handled as the widget flow.
        assertFalse(Share.is_widget);
    }

    @Test
    public void settingsNoInWidgetFlowKeepsFilterOn() throws Exception {
        Host.prefs().edit().putInt("alpha", 40).putBoolean("checkbox_value", false).commit();
        // The filter is turned on from the widget before settings open, so No has a running filter
        // to keep.
        widgetView().findViewById(R.id.widget_on_off).performClick();
        Host.run();
        widgetView().findViewById(R.id.widget_settings).performClick();
        Host.run();
        Intent opened = shadowOf(Host.context()).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        Host.run();
        Host.drag(settings, R.id.seekbar_dim, 70);
        settings.findViewById(R.id.minimum_brightness).performClick();
        ((CompoundButton) settings.findViewById(R.id.switch_alarm)).setChecked(true);
        settings.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.run();
        // 102 is 40 percent of 255, so No undoes both the drag to 70 and minimum brightness and
        // returns to the seeded alpha of 40.
        assertEquals(Color.argb(102, 0, 0, 0), Host.overlayColor());
        assertFalse(Host.prefs().getBoolean("checkbox_value", true));
        assertFalse(Host.prefs().getBoolean("alarm_switch", true));
        assertTrue(Host.prefs().getBoolean("notification_service_on", false));
        assertEquals(R.drawable.ic_on, Host.image(widgetView(), R.id.widget_on_off));
        // The filter stays on after No, and both the widget and the notification still show the on
        // icon.
        assertEquals(R.drawable.ic_on, Host.image(Host.notificationView(), R.id.img_off));
    }
}
