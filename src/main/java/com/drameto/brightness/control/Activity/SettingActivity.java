package com.drameto.brightness.control.Activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.drameto.brightness.control.MainApplication;
import com.drameto.brightness.control.NewAppWidgetActivity;
import com.drameto.brightness.control.R;
import com.drameto.brightness.control.Service.MyAlarmService;
import com.drameto.brightness.control.Service.MyAlarmServicestop;
import com.drameto.brightness.control.Service.NightService;
import com.drameto.brightness.control.Service.NotificationNightService;
import com.drameto.brightness.control.common.Share;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so one onClick serves the colour icon, the back arrow and both
 * widget-help views, telling them apart by comparing view identity.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    public static Activity activity;
    protected ScrollView scrollView;
    protected SwitchCompat minimumBrightnessSwitch;
    protected SharedPreferences preferences;
    protected TextView minimumBrightnessLabel;
    protected TextView dimText;
    protected TextView opacityText;
    protected TextView notificationText;
    protected SeekBar dimSeekBar;
    protected SeekBar opacitySeekBar;
    protected SwitchCompat alarmSwitch;
    protected SwitchCompat serviceSwitch;
    /**
     * Static, so the time labels can be reached through the class; both picker listeners write the
     * chosen time text into these labels and read it back for saving.
     */
    public static TextView tv_alarm_start;
    public static TextView tv_alarm_end;
    protected ImageView backImage;
    protected LinearLayout colorLayout;
    protected LinearLayout scheduleTimeLayout;
    protected LinearLayout addWidgetLayout;
    protected View lineView;
    protected View scheduleView;
    protected ImageView colorImage;
    /**
     * Mirrors the schedule switch; the Yes branches of onBackPressed save it under alarm_switch.
     */
    protected boolean alarmEnabled;
    /**
     * Current progress of opacitySeekBar; saved under the alpha key and copied to NightService.a.
     */
    protected int alpha;
    /**
     * red, green and blue hold the channels, 0 to 255 each, of the stored colour, saved under
     * alpha_r, alpha_g and alpha_b.
     */
    protected int red;
    protected int blue;
    protected int green;
    /**
     * Current progress of dimSeekBar, saved under the dim key.
     */
    protected int dim;

    TimePickerDialog startTimePicker;
    TimePickerDialog endTimePicker;
    /**
     * The colour that the Yes branches save; it starts as the stored colour and changes only on
     * the colour picker's OK button.
     */
    int chosenColor;
    String startTime;
    String endTime;
    String savedEndTime;
    String savedStartTime;
    /**
     * Stored colour read once in initview. The listeners declare locals with the same name, so
     * this field keeps the load-time value that the No branches write back.
     */
    int colorChoose;
    /**
     * Current time as hh:mm a text, shown as the start label when no start_time is stored.
     */
    String currentTime;
    String defaultEndTime;
    /**
     * savedCheckbox through savedDim, plus savedStartTime and savedEndTime, form the load-time
     * snapshot that the No branches of onBackPressed write back.
     */
    protected boolean savedCheckbox;
    protected boolean savedAlarmSwitch;
    protected int savedAlpha;
    protected int savedRed;
    protected int savedBlue;
    protected int savedGreen;
    protected int savedColor;
    protected int savedDim;
    /**
     * Static copy of the current time text taken in initview.
     */
    public static String start_alarm_time;
    Boolean alarmSwitchOn = false;
    protected ImageView addWidgetImage;
    /**
     * Minimum-brightness state; it becomes false whenever either bar is released and is saved
     * under checkbox_value.
     */
    protected boolean checkboxValue = true;

    private static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * True while the screen is in front; onCreate, onResume and onPause copy it to the
     * splash_menu_screen_on key.
     */
    public static Boolean is_setting_screen_open;



    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;
    /**
     * Kept as a field so onAdLoaded can check that the callback belongs to the current ad.
     */
    private NativeAd nativeAd;



    /**
     * Binds the views, then loads the stored settings into them and into the fields. It runs
     * before initviewlister, so the setProgress and setChecked calls here trigger no save
     * listeners.
     */
    private void initview() {
        activity = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        minimumBrightnessLabel = findViewById(R.id.tv_minimum_brightness);
        dimText = findViewById(R.id.tv_color_tran_percent);
        opacityText = findViewById(R.id.tv_screen_dim);
        dimSeekBar = findViewById(R.id.seekbar);
        opacitySeekBar = findViewById(R.id.seekbar_dim);
        alarmSwitch = findViewById(R.id.switch_alarm);
        minimumBrightnessSwitch = findViewById(R.id.minimum_brightness);
        serviceSwitch = findViewById(R.id.service_on_off);
        tv_alarm_start = findViewById(R.id.tv_alarm_start);
        tv_alarm_end = findViewById(R.id.tv_alarm_end);
        backImage = findViewById(R.id.iv_back);
        colorLayout = findViewById(R.id.ly_color);
        scheduleTimeLayout = findViewById(R.id.ly_schedule_settime);
        lineView = findViewById(R.id.view_line);
        scheduleView = findViewById(R.id.viewschedule);
        addWidgetLayout = findViewById(R.id.ly_add_widget);
        notificationText = findViewById(R.id.tv_notification);
        addWidgetImage = findViewById(R.id.add_widget);
        scrollView = findViewById(R.id.scrollview);
        colorImage = findViewById(R.id.iv_color);

        // Labels start at 0%; the stored values read below overwrite them.
        opacitySeekBar.setProgress(0);
        opacityText.setText("0" + "%");
        dimSeekBar.setProgress(0);
        dimText.setText("0" + "%");

        final SharedPreferences.Editor editor = preferences.edit();
        // Marks service_runing true on each open; stopServiceIfActive is the only method here that
        // writes it false.
        editor.putBoolean("service_runing",true);
        editor.commit();

        // Missing keys give 0 for both levels and true for the minimum-brightness switch.
        alpha = preferences.getInt("alpha", 0);
        dim = preferences.getInt("dim", 0);
        boolean savedCheckboxValue = preferences.getBoolean("checkbox_value", true);
        minimumBrightnessSwitch.setChecked(savedCheckboxValue);
        checkboxValue = savedCheckboxValue;

        // The layout ids are crossed by name: seekbar_dim shows and edits "alpha", and seekbar
        // shows and edits "dim". Both labels show the raw progress with a "%" suffix, for
        // example 35 shows as "35%".
        opacitySeekBar.setProgress(alpha);
        opacityText.setText(alpha + "%");
        dimSeekBar.setProgress(dim);
        dimText.setText(dim + "%");
        // The colour is an ARGB int; a missing key gives 0, so all three channels become 0.
        colorChoose = preferences.getInt("color_choose",0);
        colorLayout.setBackgroundColor(colorChoose);
        chosenColor = colorChoose;
        red = Color.red(colorChoose);
        green = Color.green(colorChoose);
        blue = Color.blue(colorChoose);

        // Missing alarm_switch reads as false, leaving the schedule off.
        alarmSwitchOn = preferences.getBoolean("alarm_switch",false);
        alarmEnabled = alarmSwitchOn;
        alarmSwitch.setChecked(alarmSwitchOn);
        if (alarmSwitchOn){
            alarmSwitch.setChecked(true);
        }else {
            alarmSwitch.setChecked(false);
        }


        // Locale.US keeps the AM/PM marker in English. Because of hh the hour is zero-padded, for
        // example 09:05 PM, whereas the picker listeners write 9:05 PM.
        currentTime = new SimpleDateFormat("hh:mm a", Locale.US).format(new Date());
        start_alarm_time = currentTime;
        // The start label shows the stored start time, or the current time when none is stored;
        // the end label falls back to 00:00 AM.
        tv_alarm_start.setText(preferences.getString("start_time",start_alarm_time));
        defaultEndTime = "00:00 AM";
        tv_alarm_end.setText(preferences.getString("end_time",defaultEndTime));
        // Unlike the labels, these fields stay null when no time is stored, and the Yes branches
        // save them exactly as they are.
        startTime = preferences.getString("start_time", null);
        endTime = preferences.getString("end_time", null);

        // Attached here so the labels open pickers even before the schedule switch is first
        // toggled; the switch listener later attaches equivalent handlers again.
        tv_alarm_start.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openTimePickerDialog(false);
            }
        });

        tv_alarm_end.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openTimePickerDialogstop(false);
                // The flag is set right after the dialog is shown, before any time is picked,
                // because show returns without waiting for the user.
                Share.is_alarmstop = true;
            }
        });


        // At load the service switch follows notification_service_on. No listener is attached yet,
        // so the services are started here directly instead of through the switch listener.
        Boolean notification_service_on = preferences.getBoolean("notification_service_on",false);
        if (notification_service_on)
        {
            serviceSwitch.setChecked(true);
            startService(new Intent(this, NightService.class));
            Share.is_switch_service = true;
            startService(new Intent(this, NightService.class));
            startService(new Intent(SettingActivity.this, NotificationNightService.class));
            editor.putBoolean("Nightmode_service_on", true);
            editor.putBoolean("notification_service_on", true);
            editor.commit();
        }
        else {
            Share.is_switch_service = false;
            serviceSwitch.setChecked(false);
            editor.putBoolean("Nightmode_service_on", false);
            editor.putBoolean("notification_service_on", false);
            editor.commit();
        }

        // Snapshot for the "No" branches of onBackPressed. It is taken after the values above are
        // loaded, so a missing key falls back to the value just read: red, green and blue from the
        // stored colour, startTime and endTime from the stored times (null when none is stored),
        // and alarmEnabled from the stored schedule switch.
        savedCheckbox = preferences.getBoolean("checkbox_value", checkboxValue);
        savedAlarmSwitch = preferences.getBoolean("alarm_switch", alarmEnabled);
        savedColor = preferences.getInt("color_choose", colorChoose);
        savedAlpha = preferences.getInt("alpha", alpha);
        savedRed = preferences.getInt("alpha_r", red) ;
        savedBlue = preferences.getInt("alpha_b", blue);
        savedGreen = preferences.getInt("alpha_g", green);
        savedDim = preferences.getInt("dim", dim);
        savedStartTime = preferences.getString("start_time", startTime);
        savedEndTime = preferences.getString("end_time", endTime);

    }

    /**
     * Receives the com.nightmode action registered in onCreate and onResume and syncs the service
     * switch with notification_service_on. Listeners are attached by then, so a state change from
     * setChecked also runs the serviceSwitch listener, which starts or stops NightService and
     * writes the same two flags.
     */
    BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean value;
            serviceSwitch = findViewById(R.id.service_on_off);
            Log.e(TAG, "onReceive: SettingActivity");
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
             // A missing key counts as off.
             value = preferences.getBoolean("notification_service_on",false);
            Log.e(TAG, "onReceive: notification_service SettingActivity   "+value);
            if (value) {
                Log.e(TAG, "onReceive: notification_service if loop  SettingActivity " +value);
                Share.is_switch_service = true;
                serviceSwitch.setChecked(true);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("Nightmode_service_on", true);
                editor.putBoolean("notification_service_on", true);
                editor.commit();
            } else {
                Share.is_switch_service = false;
                Log.e(TAG, "onReceive: notification_service else loop  SettingActivity " +value);
                serviceSwitch.setChecked(false);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("Nightmode_service_on", false);
                editor.putBoolean("notification_service_on", false);
                editor.commit();
            }
        }
    };

    /**
     * Attaches the change listeners. It must run after initview, because the listeners read fields
     * that initview sets, such as preferences and the views.
     */
    private void initviewlister() {
        // Editor captured by the serviceSwitch listener; the seek-bar and switch callbacks below
        // declare their own editors.
        final SharedPreferences.Editor prefsEditor = preferences.edit();
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                alpha = i;
                opacityText.setText(alpha + "%");
                minimumBrightnessSwitch.setChecked(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving happens only when the finger lifts, so a drag does not write on every
                // step.
                checkboxValue = false;
                // The colour is re-read from storage, so the channels saved with the new alpha
                // match the colour last confirmed in the picker.
                int colorChoose = preferences.getInt("color_choose", 0);
                colorLayout.setBackgroundColor(colorChoose);
                red = Color.red(colorChoose);
                green = Color.green(colorChoose);
                blue = Color.blue(colorChoose);
                SharedPreferences.Editor prefsEditor = preferences.edit();
                // Each put assigns the NightService static and passes the same value to the key in
                // one expression.
                prefsEditor.putInt("alpha", NightService.a = alpha);
                prefsEditor.putInt("alpha_r", NightService.r = red);
                prefsEditor.putInt("alpha_b", NightService.b = blue);
                prefsEditor.putInt("alpha_g", NightService.g = green);
                // apply writes in the background; the later putBoolean calls reuse this editor and
                // commit synchronously.
                prefsEditor.apply();
                // NightService is restarted only while the service switch is on, so moving the bar
                // with the switch off does not start the service.
                if (Share.is_switch_service) {
                    Intent nightService = new Intent(SettingActivity.this, NightService.class);
                    startService(nightService);
                }

                prefsEditor.putBoolean("checkbox_value", checkboxValue);
                prefsEditor.commit();

                prefsEditor.putBoolean("service_runing",true);
                prefsEditor.commit();

            }
        });
        dimSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only the field and label follow the drag; storage and NightService.dim change on
                // release.
                dim = i;
                dimText.setText(dim + "%");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                checkboxValue = false;
                SharedPreferences.Editor prefsEditor = preferences.edit();
                // The dim key is committed before NightService.dim is set and the service
                // restarted.
                prefsEditor.putInt("dim", dim);
                prefsEditor.commit();
                NightService.dim = dim;
                dimText.setText(dim + "%");
                if (Share.is_switch_service) {
                    Intent nightService = new Intent(SettingActivity.this, NightService.class);
                    startService(nightService);
                }

                prefsEditor.putBoolean("checkbox_value", checkboxValue);
                prefsEditor.commit();

                prefsEditor.putBoolean("service_runing",true);
                prefsEditor.commit();
            }
        });
        // These four views share the activity's onClick, which compares the clicked view against
        // each field.
        colorImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        addWidgetImage.setOnClickListener(this);
        addWidgetLayout.setOnClickListener(this);
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checked saves alarm_switch true and shows the start and end labels, the time row and
            // the divider while hiding scheduleView; unchecked saves false and reverses those
            // visibilities.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                if (isChecked) {
                    alarmEnabled = true;
                    editor.putBoolean("alarm_switch",true);
                    editor.commit();
                    tv_alarm_start.setVisibility(View.VISIBLE);
                    tv_alarm_end.setVisibility(View.VISIBLE);
                    scheduleTimeLayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    scheduleView.setVisibility(View.GONE);
                    // Attaches the same picker handlers that initview set on the two labels.
                    tv_alarm_start.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            openTimePickerDialog(false);
                        }
                    });
                    tv_alarm_end.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            openTimePickerDialogstop(false);
                            Share.is_alarmstop = true;
                        }
                    });


                } else {
                    alarmEnabled = false;
                    editor.putBoolean("alarm_switch",false);
                    editor.commit();
                    // INVISIBLE keeps the labels' space, while the row and divider are removed
                    // from the layout with GONE.
                    tv_alarm_start.setVisibility(View.INVISIBLE);
                    tv_alarm_end.setVisibility(View.INVISIBLE);
                    scheduleTimeLayout.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                    scheduleView.setVisibility(View.VISIBLE);
                }

            }
        });
        minimumBrightnessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Local colorChoose shadows the field and holds the colour currently in storage.
                int colorChoose = preferences.getInt("color_choose", 0);
                if (isChecked) {
                    checkboxValue = true;
                    // Checking sets alpha to 35 and moves the opacity bar to that value.
                    alpha = 35;
                    // setProgress can re-enter this listener through the opacity bar's
                    // onProgressChanged, which unchecks this switch.
                    opacitySeekBar.setProgress(alpha);
                    red = Color.red(colorChoose);
                    green = Color.green(colorChoose);
                    blue = Color.blue(colorChoose);
                    SharedPreferences.Editor prefsEditor = preferences.edit();
                    // In this branch only NightService.a receives alpha; the alpha key itself is
                    // not written, while the colour channels are.
                    NightService.a = alpha;
                    prefsEditor.putInt("alpha_r", NightService.r = red);
                    prefsEditor.putInt("alpha_b", NightService.b = blue);
                    prefsEditor.putInt("alpha_g", NightService.g = green);
                    prefsEditor.apply();
                    Intent nightService = new Intent(SettingActivity.this, NightService.class);
                    // Unlike the bar listeners, both branches start NightService whether or not
                    // the service switch is on.
                    startService(nightService);

                    prefsEditor.putBoolean("checkbox_value", checkboxValue);
                    prefsEditor.commit();


                    minimumBrightnessSwitch.setChecked(true);

                } else {
                    checkboxValue = false;
                    // Unchecking restores the stored alpha, 0 when missing, and saves it back with
                    // the colour channels.
                    alpha = preferences.getInt("alpha", 0);
                    opacitySeekBar.setProgress(alpha);
                    red = Color.red(colorChoose);
                    green = Color.green(colorChoose);
                    blue = Color.blue(colorChoose);
                    SharedPreferences.Editor prefsEditor = preferences.edit();
                    prefsEditor.putInt("alpha", NightService.a = alpha);
                    prefsEditor.putInt("alpha_r", NightService.r = red);
                    prefsEditor.putInt("alpha_b", NightService.b = blue);
                    prefsEditor.putInt("alpha_g", NightService.g = green);
                    prefsEditor.apply();


                    Intent nightService = new Intent(SettingActivity.this, NightService.class);
                    startService(nightService);

                    prefsEditor.putBoolean("checkbox_value", checkboxValue);
                    prefsEditor.commit();

                    minimumBrightnessSwitch.setChecked(false);
                }
            }
        });
        // Checked sets Share.is_switch_service, starts NightService and saves both flags true;
        // unchecked clears the flag, stops NightService and saves both false.
        // NotificationNightService is started in both cases.
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Share.is_switch_service = true;
                    Intent nightService = new Intent(SettingActivity.this, NightService.class);
                    startService(nightService);
                    prefsEditor.putBoolean("Nightmode_service_on",true);
                    prefsEditor.putBoolean("notification_service_on",true);
                    prefsEditor.commit();

                    startService(new Intent(SettingActivity.this, NotificationNightService.class));
                } else {
                    Share.is_switch_service = false;
                    // Share.is_servicerun is set before the stop, as stopServiceIfActive also
                    // does.
                    Share.is_servicerun = true;
                    Intent nightService = new Intent(SettingActivity.this, NightService.class);
                    stopService(nightService);
                    prefsEditor.putBoolean("Nightmode_service_on",false);
                    prefsEditor.putBoolean("notification_service_on",false);
                    prefsEditor.commit();

                    startService(new Intent(SettingActivity.this, NotificationNightService.class));
                }

                // A widget refresh failure is only logged, so the toggle still completes.
                try {
                    updateWidgets(SettingActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Static helper that cancels the posted notification with the given id through
     * NotificationManager.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

    /**
     * Formats the picked 24-hour time as 12-hour text, saves it under start_time, and schedules
     * the start broadcast at the next occurrence of that time.
     */
    TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            int hour = hourOfDay;
            String AM_PM = "";
            // Hours 13 to 23 lose 12 and become PM, 0 becomes 12 AM, 12 stays 12 PM, and 1 to 11
            // are AM; for example 0:05 gives 12:05 AM and 18:30 gives 6:30 PM.
            if (hour > 12)
            {
                hour = hour - 12;
                AM_PM = "PM";
            }
            else if (hour == 0)
            {
                hour = hour + 12;
                AM_PM = "AM";
            }
            else if (hour == 12)
            {
                AM_PM = "PM";
            }
            else
            {
                AM_PM = "AM";
            }

            String sMinute = "";
            // Minutes under 10 get a leading zero, so 7 shows as 07; the hour is never padded.
            if (minute < 10)
            {
                sMinute = "0" + minute;
            }
            else
            {
                sMinute = String.valueOf(minute);
            }

            tv_alarm_start.setText(hour + ":" + sMinute + " " + AM_PM);


            // The saved text is read back from the label, so storage holds exactly what is shown.
            startTime = tv_alarm_start.getText().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("start_time",startTime);
            editor.commit();


            // The target is today at the picked time with seconds and millis zeroed; if it is not
            // after now it moves to tomorrow. At 22:10, picking 21:00 gives 21:00 tomorrow, and
            // picking 22:10 also rolls over because 22:10:00 is not after the current instant.
            Calendar currentTime = Calendar.getInstance();
            Calendar userTime = (Calendar) currentTime.clone();
            userTime.set(Calendar.HOUR_OF_DAY,hourOfDay);
            userTime.set(Calendar.MINUTE,minute);
            userTime.set(Calendar.SECOND,0);
            userTime.set(Calendar.MILLISECOND,0);
            if (userTime.compareTo(currentTime)<=0)
            {
                userTime.add(Calendar.DATE,1);
            }

            setAlarm(userTime);
        }
    };

    /**
     * Same conversion and next-occurrence rule as startTimeListener, but saves end_time and
     * schedules the stop broadcast through setAlarmstop.
     */
    TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            int hour = hourOfDay;
            String AM_PM = "";
            if (hour > 12)
            {
                hour = hour - 12;
                AM_PM = "PM";
            }
            else if (hour == 0)
            {
                hour = hour + 12;
                AM_PM = "AM";
            }
            else if (hour == 12)
            {
                AM_PM = "PM";
            }
            else
            {
                AM_PM = "AM";
            }

            String sMinute = "";
            if (minute < 10)
            {
                sMinute = "0" + minute;
            }
            else
            {
                sMinute = String.valueOf(minute);
            }

            tv_alarm_end.setText(hour + ":" + sMinute + " " + AM_PM);

            endTime = tv_alarm_end.getText().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("end_time",endTime);
            editor.commit();

            Calendar currentTime = Calendar.getInstance();
            Calendar userTime = (Calendar) currentTime.clone();
            userTime.set(Calendar.HOUR_OF_DAY,hourOfDay);
            userTime.set(Calendar.MINUTE,minute);
            userTime.set(Calendar.SECOND,0);
            userTime.set(Calendar.MILLISECOND,0);
            if (userTime.compareTo(currentTime)<=0)
            {
                userTime.add(Calendar.DATE,1);
            }

            setAlarmstop(userTime);
        }
    };

    /**
     * Opens the start-time picker preset to the current hour and minute; callers pass false, so it
     * shows a 12-hour clock.
     */
    private void openTimePickerDialog(boolean is24HourView)
    {
        Calendar calendar = Calendar.getInstance();

        startTimePicker = new TimePickerDialog(SettingActivity.this,
                startTimeListener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                is24HourView);
        startTimePicker.setTitle("Set Alarm");
        startTimePicker.show();

    }

    /**
     * Same as openTimePickerDialog but wired to endTimeListener, so the chosen time becomes the
     * stop time.
     */
    private void openTimePickerDialogstop(boolean is24HourView)
    {
        Calendar calendar = Calendar.getInstance();

        endTimePicker = new TimePickerDialog(SettingActivity.this,
                endTimeListener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                is24HourView);
        endTimePicker.setTitle("Set Alarm");
        endTimePicker.show();
    }

    /**
     * Calls stopServiceIfActive, then sets a one-shot RTC_WAKEUP alarm that sends a broadcast to
     * MyAlarmService. Request code 1 with flags 0 yields an equal PendingIntent each time, so a
     * new start time replaces the earlier start alarm instead of adding one.
     */
    private void setAlarm(Calendar targetCal)
    {

        stopServiceIfActive();
        Intent intent = new Intent(getBaseContext(), MyAlarmService.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 1, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);

    }

    /**
     * Request code 2 keeps the stop alarm apart from the start alarm, and a new stop time replaces
     * the previous one; unlike setAlarm it does not call stopServiceIfActive.
     */
    private void setAlarmstop(Calendar targetCal)
    {
        Intent intent = new Intent(getBaseContext(), MyAlarmServicestop.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 2, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);

    }

    /**
     * Always sets Share.is_servicerun; only when NightService.STATE is 0 does it also stop
     * NightService and save service_runing as false.
     */
    private void stopServiceIfActive()
    {
        Share.is_servicerun = true;
        if (NightService.STATE == 0)
        {
            Intent i = new Intent(SettingActivity.this, NightService.class);
            stopService(i);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("service_runing",false);
            editor.commit();
        }

    }

    /**
     * Looks up every widget id for NewAppWidgetActivity, marks their android.R.id.list collection
     * as changed, and broadcasts ACTION_APPWIDGET_UPDATE with those ids to that component. With no
     * widget placed the ids array is empty and the broadcast is still sent.
     */
    public static void updateWidgets(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), NewAppWidgetActivity.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, NewAppWidgetActivity.class));
        // tell widget to update collection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(ids, android.R.id.list);
        }
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // With Share.is_widget set, both answers send the task to the back with moveTaskToBack
        // instead of calling finish, so this activity stays alive.
        if (Share.is_widget){
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
            builder.setMessage("Are you sure you want to save Settings?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // NightService.dim is not assigned here; the dim bar's release handler sets
                    // it, and only the dim key is written from the field.
                    editor.putInt("alpha", NightService.a = alpha);
                    editor.putInt("alpha_r", NightService.r = red);
                    editor.putInt("alpha_b", NightService.b = blue);
                    editor.putInt("alpha_g", NightService.g = green);
                    editor.putInt("dim", dim);
                    // A null time, meaning none was stored at load or picked since, removes its
                    // key, because putString with null removes a key.
                    editor.putString("start_time",startTime);
                    editor.putString("end_time",endTime);
                    if (checkboxValue){
                        editor.putBoolean("checkbox_value",true);
                    }else {
                        editor.putBoolean("checkbox_value",false);
                    }
                    if (alarmEnabled){
                        editor.putBoolean("alarm_switch",true);
                    }else{
                        editor.putBoolean("alarm_switch",false);
                    }

                    // chosenColor is the stored colour unless the picker's OK changed it in this
                    // session.
                    editor.putInt("color_choose", chosenColor);
                    editor.commit();

                    Intent nightService = new Intent(SettingActivity.this, NightService.class);
                    startService(nightService);
                    // notification_service_on is forced true after the save whatever the service
                    // switch shows, and Nightmode_service_on is left untouched in this branch.
                    editor.putBoolean("notification_service_on",true);
                    editor.commit();

                    startService(new Intent(SettingActivity.this, NotificationNightService.class));
                    moveTaskToBack(true);

                    try {
                        updateWidgets(SettingActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Writes the snapshot taken in initview back to the keys and the NightService statics.
            // It then starts NightService with those values and turns notification_service_on on.
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("alpha", NightService.a = savedAlpha);
                    editor.putInt("alpha_r", NightService.r = savedRed);
                    editor.putInt("alpha_b", NightService.b = savedBlue);
                    editor.putInt("alpha_g", NightService.g = savedGreen);
                    editor.putInt("dim", NightService.dim = savedDim);
                    editor.putString("start_time", savedStartTime);
                    editor.putString("end_time", savedEndTime);
                    // Both arms of each if write the same snapshot value, so the current switch
                    // states do not affect what is restored.
                    if (checkboxValue){
                        editor.putBoolean("checkbox_value",savedCheckbox);
                    }else {
                        editor.putBoolean("checkbox_value",savedCheckbox);
                    }
                    if (alarmEnabled){
                        editor.putBoolean("alarm_switch",savedAlarmSwitch);
                    }else{
                        editor.putBoolean("alarm_switch",savedAlarmSwitch);
                    }

                    // colorChoose is the field read at load, so the colour returns to what was
                    // stored when the screen opened.
                    editor.putInt("color_choose", colorChoose);
                    editor.commit();

                    Intent nightService = new Intent(SettingActivity.this, NightService.class);
                    startService(nightService);
                    editor.putBoolean("notification_service_on",true);
                    editor.commit();

                    startService(new Intent(SettingActivity.this, NotificationNightService.class));
                    moveTaskToBack(true);

                    try {
                        updateWidgets(SettingActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
        }else {
            // Without Share.is_widget, each answer ends with finish, so the screen closes after
            // saving or restoring.
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
            builder.setMessage("Are you sure you want to save Settings?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("alpha", NightService.a = alpha);
                    editor.putInt("alpha_r", NightService.r = red);
                    editor.putInt("alpha_b", NightService.b = blue);
                    editor.putInt("alpha_g", NightService.g = green);
                    editor.putInt("dim", dim);
                    editor.putString("start_time",startTime);
                    editor.putString("end_time",endTime);
                    if (checkboxValue){
                        editor.putBoolean("checkbox_value",true);
                    }else {
                        editor.putBoolean("checkbox_value",false);
                    }
                    if (alarmEnabled){
                        editor.putBoolean("alarm_switch",true);
                    }else{
                        editor.putBoolean("alarm_switch",false);
                    }

                    editor.putInt("color_choose", chosenColor);
                    editor.commit();

                    // Records the Yes answer in Splash_MenuActivity.is_click_yes before the
                    // services start.
                    Splash_MenuActivity.is_click_yes=true;

                    Intent nightService = new Intent(SettingActivity.this, NightService.class);
                    startService(nightService);
                    // Unlike the widget branch, this path also sets Share.is_button_on_off and
                    // writes Nightmode_service_on true alongside notification_service_on.
                    Share.is_button_on_off = true;
                    editor.putBoolean("Nightmode_service_on",true);
                    editor.putBoolean("notification_service_on",true);
                    editor.commit();

                    startService(new Intent(SettingActivity.this, NotificationNightService.class));

                    try {
                        updateWidgets(SettingActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    finish();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = preferences.edit();

                    // Splash_MenuActivity.is_night_visible_on picks how No ends: false restores
                    // the snapshot and turns NightService and both flags on; true restores the
                    // snapshot but stops NightService and turns both flags off.
                    if(Splash_MenuActivity.is_night_visible_on==false)
                    {
                        editor.putInt("alpha", NightService.a = savedAlpha);
                        editor.putInt("alpha_r", NightService.r = savedRed);
                        editor.putInt("alpha_b", NightService.b = savedBlue);
                        editor.putInt("alpha_g", NightService.g = savedGreen);
                        editor.putInt("dim", NightService.dim = savedDim);
                        editor.putString("start_time", savedStartTime);
                        editor.putString("end_time", savedEndTime);
                        if (checkboxValue){
                            editor.putBoolean("checkbox_value",savedCheckbox);
                        }else {
                            editor.putBoolean("checkbox_value",savedCheckbox);
                        }
                        if (alarmEnabled){
                            editor.putBoolean("alarm_switch",savedAlarmSwitch);
                        }else{
                            editor.putBoolean("alarm_switch",savedAlarmSwitch);
                        }
                        editor.putInt("color_choose", colorChoose);
                        editor.commit();

                        Intent nightService = new Intent(SettingActivity.this, NightService.class);
                        startService(nightService);

                        // Share.is_servicerun and Share.is_button_on_off are both set true before
                        // the flags are saved.
                        Share.is_servicerun = true;
                        Share.is_button_on_off = true;
                        editor.putBoolean("Nightmode_service_on", true);
                        editor.putBoolean("notification_service_on", true);
                        editor.commit();

                        startService(new Intent(SettingActivity.this, NotificationNightService.class));

                        try {
                            updateWidgets(SettingActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        finish();
                    }

                    else
                    {
                        editor.putInt("alpha", NightService.a = savedAlpha);
                        editor.putInt("alpha_r", NightService.r = savedRed);
                        editor.putInt("alpha_b", NightService.b = savedBlue);
                        editor.putInt("alpha_g", NightService.g = savedGreen);
                        editor.putInt("dim", NightService.dim = savedDim);
                        editor.putString("start_time", savedStartTime);
                        editor.putString("end_time", savedEndTime);
                        if (checkboxValue){
                            editor.putBoolean("checkbox_value",savedCheckbox);
                        }else {
                            editor.putBoolean("checkbox_value",savedCheckbox);
                        }
                        if (alarmEnabled){
                            editor.putBoolean("alarm_switch",savedAlarmSwitch);
                        }else{
                            editor.putBoolean("alarm_switch",savedAlarmSwitch);
                        }
                        editor.putInt("color_choose", colorChoose);
                        editor.commit();

                        Share.is_servicerun = true;
                        // Splash_MenuActivity.is_nightmode_on is set true before NightService is
                        // stopped.
                        Splash_MenuActivity.is_nightmode_on=true;

                        Intent nightService = new Intent(SettingActivity.this, NightService.class);
                        stopService(nightService);
                        Share.is_button_on_off = false;
                        editor.putBoolean("Nightmode_service_on",false);
                        editor.putBoolean("notification_service_on",false);
                        editor.commit();

                        // NotificationNightService is started even though NightService was just
                        // stopped, as in the serviceSwitch off path.
                        startService(new Intent(SettingActivity.this, NotificationNightService.class));

                        try {
                            updateWidgets(SettingActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        finish();
                    }

                }
            });
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    @Override
    public void onClick(View view) {
        if (view == colorImage) {
            // Opening the picker reloads alpha from storage, defaulting to 35 here rather than the
            // 0 used in initview, and moves the bar; a changed value passes through
            // onProgressChanged, which unchecks the minimum-brightness switch.
            alpha = preferences.getInt("alpha", 35);
            opacitySeekBar.setProgress(alpha);
            opacityText.setText(alpha + "%");
            // Flower wheel with density 12; live selection does nothing, so only the OK button
            // applies a colour, and cancel leaves everything unchanged.
            ColorPickerDialogBuilder
                    .with(this)
                    .setTitle("Choose color")
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {
                        }
                    })
                    .setPositiveButton("ok", new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int color, Integer[] allColors) {
                            // OK stores the colour at once, updates Share.COLOR and the swatch,
                            // splits it into channels and saves them with the current alpha. For
                            // 0xFF3366CC the channels are red 51, green 102 and blue 204.
                            chosenColor = color;
                            SharedPreferences.Editor prefsEditor = preferences.edit();
                            prefsEditor.putInt("color_choose", color);
                            prefsEditor.commit();
                            Share.COLOR = color;
                            colorLayout.setBackgroundColor(Share.COLOR);
                            red = Color.red(color);
                            green = Color.green(color);
                            blue = Color.blue(color);
                            prefsEditor.putInt("alpha", NightService.a = alpha);
                            prefsEditor.putInt("alpha_r", NightService.r = red);
                            prefsEditor.putInt("alpha_b", NightService.b = blue);
                            prefsEditor.putInt("alpha_g", NightService.g = green);
                            prefsEditor.commit();

                            // As with the bars, NightService restarts only while the service
                            // switch is on.
                            if (Share.is_switch_service) {
                                Intent nightService = new Intent(SettingActivity.this, NightService.class);
                                startService(nightService);
                            }

                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .build()
                    .show();
        }

        if (view==backImage)
        {
            onBackPressed();
        }

        if (view == addWidgetImage) {
            startActivity(new Intent(SettingActivity.this, HowAddWidgetActivity.class));
        }

        if (view == addWidgetLayout) {

            // requestNewInterstitialfb decides the route: when it returns true the help screen
            // opens only from the dismissed or error callback set here, otherwise it opens at
            // once.
            if (MainApplication.getInstance().requestNewInterstitialfb()) {
// Set listeners for the Interstitial Ad
                MainApplication.getInstance().mInterstitialAdfb.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial ad displayed callback
                        Log.e("TAG", "--> onInterstitialDisplayed");
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        loadInterstialAdFb();
                        // After dismissal a replacement ad is requested first, then the help
                        // screen opens.
                        Intent refresh = new Intent(SettingActivity.this, HowAddWidgetActivity.class);
                        startActivity(refresh);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        Intent refresh = new Intent(SettingActivity.this, HowAddWidgetActivity.class);
                        startActivity(refresh);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.e("TAG", "--> onAdLoaded");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.e("TAG", "--> onAdClicked");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                        Log.e("TAG", "--> onLoggingImpression");
                    }
                });
            } else {
                startActivity(new Intent(SettingActivity.this, HowAddWidgetActivity.class));
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new_new);
        Log.e(TAG, "onCreate: ");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nightmode");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(serviceReceiver,filter);

        is_setting_screen_open = true;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("splash_menu_screen_on",is_setting_screen_open);
        editor.commit();

        initview();
        initviewlister();
        initviewaction();
        loadNativeAd();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters serviceReceiver as the activity is destroyed.
        unregisterReceiver(serviceReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        is_setting_screen_open = false;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("splash_menu_screen_on",is_setting_screen_open);
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");

        is_setting_screen_open = true;

        if (!MainApplication.getInstance().isLoaded()) {
            MainApplication.getInstance().LoadAdsFb();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nightmode");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(serviceReceiver,filter);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("splash_menu_screen_on",is_setting_screen_open);
        editor.commit();

        // Listeners exist by now, so a state change from setChecked here also runs the
        // serviceSwitch listener; any exception is only logged.
        try {
            Boolean notification_service_on = preferences.getBoolean("notification_service_on",false);
            if (notification_service_on)
            {
                serviceSwitch.setChecked(true);
                startService(new Intent(this, NightService.class));
                Share.is_switch_service = true;
                startService(new Intent(this, NightService.class));
                startService(new Intent(this, NotificationNightService.class));
                editor.putBoolean("Nightmode_service_on", true);
                editor.putBoolean("notification_service_on", true);
                editor.commit();
            }
            else {
                Share.is_switch_service = false;
                serviceSwitch.setChecked(false);
                editor.putBoolean("Nightmode_service_on", false);
                editor.putBoolean("notification_service_on", false);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initviewaction() {
    }

    /**
     * Requests a native ad with the id from the string resources; nothing is shown until
     * onAdLoaded fills the layout, and errors are ignored.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, getString(R.string.facebook_native_id));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad object other than the current nativeAd, including
                // when that field is null.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                inflateAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    /**
     * Clears any earlier registration, inflates the ad layout without attaching it and adds it to
     * native_ad_container. The ad-choices container is emptied so only one options view sits at
     * index 0, then the texts are filled in.
     */
    private void inflateAd(NativeAd nativeAd) {
        nativeAd.unregisterView();
        nativeAdLayout = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        adView = (LinearLayout) inflater.inflate(R.layout.fb_native_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and call-to-action button are passed as clickable, together with the
        // media and icon views.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Replaces the shared interstitial only when it is not loaded: clears its listener, drops it,
     * calls LoadAdsFb and sets a listener that repeats this on dismiss or error. The listener call
     * right after LoadAdsFb needs that method to have assigned a new mInterstitialAdfb.
     */
    private void loadInterstialAdFb() {
        if (!MainApplication.getInstance().mInterstitialAdfb.isAdLoaded()) {
            MainApplication.getInstance().mInterstitialAdfb.setAdListener(null);
            MainApplication.getInstance().mInterstitialAdfb = null;
            MainApplication.getInstance().LoadAdsFb();
            MainApplication.getInstance().mInterstitialAdfb.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    loadInterstialAdFb();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    loadInterstialAdFb();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
        }
    }

}
