/*
 * Robolectric tests for SettingActivity check that each control stores its value in shared
 * preferences and passes it on to a running NightService and its overlay. A test seeds preferences
 * through Host.prefs(), opens the screen with open(), then uses the helper methods to drag bars,
 * answer dialogs and pick times. The back-button tests cover the confirm dialog: Yes keeps the
 * edits, and No puts back the values the screen opened with. Expected overlay colours are worked
 * out as the stored percentage of 255, with the chosen colour's RGB. Schedule tests read the alarm
 * that each time pick sets and check when it is due.
 */
package com.drameto.brightness.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drameto.brightness.control.Activity.HowAddWidgetActivity;
import com.drameto.brightness.control.Activity.SettingActivity;
import com.drameto.brightness.control.Activity.Splash_MenuActivity;
import com.drameto.brightness.control.Service.MyAlarmService;
import com.drameto.brightness.control.Service.MyAlarmServicestop;
import com.drameto.brightness.control.Service.NightService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Host.reset();
        // Every test grants the overlay permission, so the filter can draw whenever a test turns
        // it on.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Runs the activity through its full setup and then Host.run(), so effects that the screen
     * starts while opening, such as starting NightService, can be asserted at once.
     */
    private SettingActivity open() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Host.run();
        return settings;
    }

    /**
     * Reads a label as a plain String so that percent and time texts can be compared with
     * literals.
     */
    private static String text(SettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /**
     * Works for both the switches and the checkbox on the screen, since each is a CompoundButton.
     */
    private static boolean checked(SettingActivity settings, int id) {
        return ((CompoundButton) settings.findViewById(id)).isChecked();
    }

    /**
     * Clicks a button on the most recent AlertDialog, so it has to be called while the dialog that
     * the test expects is still the latest one.
     */
    private static void answer(int button) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.run();
    }

    @Test
    public void opensWithStoredValues() throws Exception {
        Host.prefs().edit().putInt("alpha", 35).putInt("dim", 20).putInt("color_choose", Color.BLUE)
                .putBoolean("checkbox_value", false).putBoolean("notification_service_on", true).commit();
        SettingActivity settings = open();
        // seekbar_dim shows the stored "alpha" value and seekbar shows "dim", so 35 and 20 are
        // each read back on the bar whose name looks crossed.
        assertEquals(35, ((SeekBar) settings.findViewById(R.id.seekbar_dim)).getProgress());
        assertEquals("35%", text(settings, R.id.tv_screen_dim));
        assertEquals(20, ((SeekBar) settings.findViewById(R.id.seekbar)).getProgress());
        assertEquals("20%", text(settings, R.id.tv_color_tran_percent));
        assertEquals(Color.BLUE, ((ColorDrawable) settings.findViewById(R.id.ly_color).getBackground()).getColor());
        // A stored true for notification_service_on has to turn the filter switch on and start
        // NightService while the screen opens.
        assertTrue(checked(settings, R.id.service_on_off));
        assertFalse(checked(settings, R.id.minimum_brightness));
        assertNotNull(Host.service(NightService.class));
    }

    @Test
    public void barsStoreAndReachRunningFilter() throws Exception {
        Host.prefs().edit().putInt("color_choose", Color.BLUE).putBoolean("checkbox_value", false)
                .putBoolean("notification_service_on", true).commit();
        SettingActivity settings = open();

        Host.drag(settings, R.id.seekbar_dim, 60);
        assertEquals("60%", text(settings, R.id.tv_screen_dim));
        assertEquals(60, Host.prefs().getInt("alpha", 0));
        // With blue stored as the colour, moving the opacity bar stores 255 under the blue-channel
        // key.
        assertEquals(255, Host.prefs().getInt("alpha_b", 0));
        assertEquals(60, NightService.a);
        // 153 is 60 percent of 255, so the running overlay must change to 60 percent opacity while
        // keeping blue.
        assertEquals(Color.argb(153, 0, 0, 255), Host.overlayColor());

        Host.drag(settings, R.id.seekbar, 30);
        assertEquals("30%", text(settings, R.id.tv_color_tran_percent));
        assertEquals(30, Host.prefs().getInt("dim", 0));
        assertEquals(30, NightService.dim);
        // The dim bar reaches the overlay window as a fraction: 30 percent gives a dimAmount of
        // 0.3.
        assertEquals(0.3f, ((WindowManager.LayoutParams) Host.overlay().getLayoutParams()).dimAmount, 0.001f);
    }

    @Test
    public void minimumBrightnessSetsAndRestoresOpacity() throws Exception {
        Host.prefs().edit().putInt("alpha", 60).putBoolean("checkbox_value", false).commit();
        SettingActivity settings = open();

        settings.findViewById(R.id.minimum_brightness).performClick();
        assertTrue(checked(settings, R.id.minimum_brightness));
        // Ticking minimum brightness sets NightService.a to 35 but leaves the stored alpha of 60
        // untouched, so the earlier value can be restored.
        assertEquals(35, NightService.a);
        assertEquals(60, Host.prefs().getInt("alpha", 0));
        assertTrue(Host.prefs().getBoolean("checkbox_value", false));

        settings.findViewById(R.id.minimum_brightness).performClick();
        // Unticking puts both the service and the opacity bar back to the stored 60.
        assertEquals(60, NightService.a);
        assertEquals(60, ((SeekBar) settings.findViewById(R.id.seekbar_dim)).getProgress());
        assertFalse(Host.prefs().getBoolean("checkbox_value", true));
    }

    @Test
    public void pickedColourIsStoredShownAndFiltered() throws Exception {
        Host.prefs().edit().putInt("alpha", 50).putBoolean("checkbox_value", false)
                .putBoolean("notification_service_on", true).commit();
        SettingActivity settings = open();

        settings.findViewById(R.id.iv_color).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup swatches = (ViewGroup) shadowOf(picker).getView();
        // The colour picker is a dialog view with twelve swatches, and the fifth (index 4) is
        // expected to select green.
        assertEquals(12, swatches.getChildCount());
        swatches.getChildAt(4).performClick();
        // The colour counts only after the positive button is pressed; the click on the swatch
        // alone is not asserted to store anything.
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Color.GREEN, Host.prefs().getInt("color_choose", 0));
        assertEquals(255, Host.prefs().getInt("alpha_g", 0));
        assertEquals(Color.GREEN, ((ColorDrawable) settings.findViewById(R.id.ly_color).getBackground()).getColor());
        // 127 is 50 percent of 255 (127.5, rounded down), taken from the seeded alpha of 50 and
        // combined with green.
        assertEquals(Color.argb(127, 0, 255, 0), Host.overlayColor());

        settings.findViewById(R.id.minimum_brightness).performClick();
        Host.run();
        // Minimum brightness changes only the opacity, to 89 (35 percent of 255), and keeps the
        // chosen green.
        assertEquals(Color.argb(89, 0, 255, 0), Host.overlayColor());
    }

    @Test
    public void filterSwitchTurnsFilterOnAndOff() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(Host.context());
        // A home-screen widget is created before the screen opens so that the switch can be shown
        // to update its image too.
        int widget = shadowOf(widgets).createWidget(NewAppWidgetActivity.class, R.layout.new_app_widget);
        SettingActivity settings = open();

        settings.findViewById(R.id.service_on_off).performClick();
        Host.run();
        assertNotNull(Host.service(NightService.class));
        assertTrue(Host.prefs().getBoolean("notification_service_on", false));
        // A single switch click must update the stored flag, the notification icon and the widget
        // icon together.
        assertEquals(R.drawable.ic_on, Host.image(Host.notificationView(), R.id.img_off));
        assertEquals(R.drawable.ic_on, Host.image(shadowOf(widgets).getViewFor(widget), R.id.widget_on_off));

        settings.findViewById(R.id.service_on_off).performClick();
        Host.run();
        assertNull(Host.service(NightService.class));
        assertFalse(Host.prefs().getBoolean("notification_service_on", true));
        assertEquals(R.drawable.ic_off, Host.image(Host.notificationView(), R.id.img_off));
        assertEquals(R.drawable.ic_off, Host.image(shadowOf(widgets).getViewFor(widget), R.id.widget_on_off));
    }

    /** Picks a time in the dialog that a tap on the label opens; returns the alarm it set. */
    private static ShadowAlarmManager.ScheduledAlarm pick(SettingActivity settings, int label, int hour, int minute) {
        // The start and end labels open a TimePickerDialog when tapped; updateTime followed by the
        // positive button stands for a user's choice.
        settings.findViewById(label).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).getNextScheduledAlarm();
    }

    /**
     * Checks that the alarm is due at the given hour and minute on the whole minute, and no more
     * than one day from now. For example, if it is 22:00 now, 21:05 has to be tomorrow's, 23 hours
     * 5 minutes ahead, and not a time in the past.
     */
    private static void assertNext(ShadowAlarmManager.ScheduledAlarm alarm, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        long wait = alarm.triggerAtTime - at.getTimeInMillis();
        // The upper bound of 86,400,000 ms (24 × 60 × 60 × 1000) shows that the alarm is the next
        // occurrence and not one a day later than that.
        assertTrue(wait > 0 && wait <= 24 * 60 * 60 * 1000L);
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));
    }

    @Test
    public void scheduleShowsTimesAndSetsAlarms() throws Exception {
        Host.prefs().edit().putBoolean("alarm_switch", true).commit();
        SettingActivity settings = open();
        View times = settings.findViewById(R.id.ly_schedule_settime);
        CompoundButton schedule = settings.findViewById(R.id.switch_alarm);
        assertTrue(schedule.isChecked());
        schedule.setChecked(false);
        // The switch shows or hides the row of times; both directions are checked, since the
        // switch opened as checked.
        assertEquals(View.GONE, times.getVisibility());
        schedule.setChecked(true);
        assertEquals(View.VISIBLE, times.getVisibility());

        ShadowAlarmManager.ScheduledAlarm start = pick(settings, R.id.tv_alarm_start, 21, 5);
        // Picked times are shown and stored on a 12-hour clock, so 21:05 reads "9:05 PM".
        assertEquals("9:05 PM", text(settings, R.id.tv_alarm_start));
        assertEquals("9:05 PM", Host.prefs().getString("start_time", null));
        ShadowPendingIntent startIntent = shadowOf(start.operation);
        assertEquals(MyAlarmService.class.getName(), startIntent.getSavedIntent().getComponent().getClassName());
        // The start alarm targets MyAlarmService with request code 1, and the stop alarm below
        // targets MyAlarmServicestop with code 2.
        assertEquals(1, startIntent.getRequestCode());
        assertNext(start, 21, 5);

        ShadowAlarmManager.ScheduledAlarm stop = pick(settings, R.id.tv_alarm_end, 0, 7);
        // Midnight hours become 12 on a 12-hour clock, so 0:07 is stored as "12:07 AM".
        assertEquals("12:07 AM", Host.prefs().getString("end_time", null));
        ShadowPendingIntent stopIntent = shadowOf(stop.operation);
        assertEquals(MyAlarmServicestop.class.getName(), stopIntent.getSavedIntent().getComponent().getClassName());
        assertEquals(2, stopIntent.getRequestCode());
        assertNext(stop, 0, 7);
    }

    @Test
    public void addWidgetRowAndImageOpenHelp() throws Exception {
        SettingActivity settings = open();
        settings.findViewById(R.id.ly_add_widget).performClick();
        // Both the row and its image must open HowAddWidgetActivity; each started intent is taken
        // off the queue by getNextStartedActivity.
        assertEquals(HowAddWidgetActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.add_widget).performClick();
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals(HowAddWidgetActivity.class.getName(), help.getComponent().getClassName());
        HowAddWidgetActivity screen = Robolectric.buildActivity(HowAddWidgetActivity.class, help).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The help screen is only required to show text containing "widget" in the first child of
        // its content view.
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("widget"));
    }

    @Test
    public void backYesKeepsEditsAndFilterOn() throws Exception {
        Host.prefs().edit().putBoolean("checkbox_value", false).commit();
        SettingActivity settings = open();
        settings.findViewById(R.id.iv_color).performClick();
        ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(4).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Host.drag(settings, R.id.seekbar_dim, 60);
        pick(settings, R.id.tv_alarm_start, 21, 5);
        pick(settings, R.id.tv_alarm_end, 6, 30);
        settings.onBackPressed();
        // Yes on the back dialog keeps the green colour, opacity 60 and both times from this first
        // visit.
        answer(DialogInterface.BUTTON_POSITIVE);

        // A later visit that moves only the dim bar keeps the colour and the times.
        settings = open();
        Host.drag(settings, R.id.seekbar, 30);
        settings.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(60, Host.prefs().getInt("alpha", 0));
        assertEquals(Color.GREEN, Host.prefs().getInt("color_choose", 0));
        assertEquals("9:05 PM", Host.prefs().getString("start_time", null));
        assertEquals("6:30 AM", Host.prefs().getString("end_time", null));
        // 153 is 60 percent of 255 in green, so the first visit's opacity and colour are still in
        // force after the second visit's Yes.
        assertEquals(Color.argb(153, 0, 255, 0), Host.overlayColor());
        assertTrue(Host.prefs().getBoolean("notification_service_on", false));
        assertNotNull(Host.service(NightService.class));
        // Yes closes the screen and leaves the filter running.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void backYesWithoutEditsKeepsStoredSwitches() throws Exception {
        Host.prefs().edit().putBoolean("checkbox_value", false).putBoolean("alarm_switch", true).commit();
        SettingActivity settings = open();
        settings.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Pressing Yes with no edits must not overwrite the stored switch values with other
        // values.
        assertFalse(Host.prefs().getBoolean("checkbox_value", true));
        assertTrue(Host.prefs().getBoolean("alarm_switch", false));

        settings = open();
        ((CompoundButton) settings.findViewById(R.id.switch_alarm)).setChecked(false);
        settings.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Changing only the schedule switch and pressing Yes stores the new switch state.
        assertFalse(Host.prefs().getBoolean("alarm_switch", true));
    }

    @Test
    public void backNoRestoresOpeningValues() throws Exception {
        Host.prefs().edit().putInt("alpha", 40).putBoolean("checkbox_value", false).commit();
        SettingActivity settings = open();
        Host.drag(settings, R.id.seekbar_dim, 60);
        // The opacity bar saves at once while dragging, so No has something to undo.
        assertEquals(60, Host.prefs().getInt("alpha", 0));
        ((CompoundButton) settings.findViewById(R.id.switch_alarm)).setChecked(true);
        settings.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(40, Host.prefs().getInt("alpha", 0));
        assertFalse(Host.prefs().getBoolean("alarm_switch", true));
        assertEquals(40, NightService.a);
        // No puts back the opening alpha of 40 and the schedule switch, and because the filter was
        // off at opening, no NightService is left running.
        assertNull(Host.service(NightService.class));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void backNoWithFilterOnRestoresItsDim() throws Exception {
        // Static fields keep their values across tests in one process, so this test sets the menu
        // flag itself before it opens the screen.
        Splash_MenuActivity.is_night_visible_on = false;
        Host.prefs().edit().putInt("dim", 20).putBoolean("notification_service_on", true).commit();
        SettingActivity settings = open();
        Host.drag(settings, R.id.seekbar, 80);
        settings.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(20, Host.prefs().getInt("dim", 0));
        // No puts the stored dim back to 20, and the running overlay window is dimmed again to
        // 0.2.
        assertEquals(0.2f, ((WindowManager.LayoutParams) Host.overlay().getLayoutParams()).dimAmount, 0.001f);
    }

    @Test
    public void nightmodeBroadcastSetsFilterSwitch() throws Exception {
        SettingActivity settings = open();
        assertFalse(checked(settings, R.id.service_on_off));
        Host.prefs().edit().putBoolean("notification_service_on", true).commit();
        // The "com.nightmode" broadcast makes the open screen reread the stored flag, so its
        // switch turns on and NightService starts.
        settings.sendBroadcast(new Intent("com.nightmode"));
        Host.run();
        assertTrue(checked(settings, R.id.service_on_off));
        assertNotNull(Host.service(NightService.class));
    }
}
