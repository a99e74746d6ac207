/*
 * Runs a sticky started service that keeps an ongoing notification on screen, with a custom layout
 * holding an on/off toggle and a cancel button. Every start command rebuilds that notification
 * from the "notification_service_on" preference. A toggle tap flips the preference, starts or
 * stops NightService, reposts the icon, may broadcast "com.nightmode", and refreshes the
 * home-screen widgets. A cancel tap sets Share.cancle and stops the service, so onDestroy clears
 * all notifications. When the task is removed, an alarm restarts the service one second later.
 */
package com.drameto.brightness.control.Service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.drameto.brightness.control.Activity.SettingActivity;
import com.drameto.brightness.control.Activity.Splash_MenuActivity;
import com.drameto.brightness.control.NewAppWidgetActivity;
import com.drameto.brightness.control.R;
import com.drameto.brightness.control.common.Share;

public class NotificationNightService extends Service {

    /**
     * These fields, together with remoteViews, are set by createNotification and reused by the
     * toggle branch of onStartCommand to repost the same notification, so createNotification must
     * run first.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    SharedPreferences preferences;
    Context context;
    RemoteViews remoteViews;
    /**
     * Fixed at 100 in createNotification, so every notify call replaces the one notification
     * instead of adding another.
     */
    private int id;
    private static final String TAG = "NotificationNightService";
    public static boolean notification_display;

    private static final String ACTION_CANCLE_SERVICE = "action_CANCLE_service";
    /**
     * Attached to the img_off view as the on/off toggle; it does not stop this service.
     */
    public static final String ACTION_STOP_SERVICE = "action_stop_service";
    private static final String ACTION_START_SERVICE = "action_start_service";


    /**
     * Gets the ids of every widget of the NewAppWidgetActivity provider, marks their
     * android.R.id.list data as changed, and sends ACTION_APPWIDGET_UPDATE with those ids
     * explicitly to that provider; with no widgets placed the array is empty and the broadcast is
     * still sent.
     */
    public static void updateWidgets(Context context) {
        final int widgetids[];
        Intent i = new Intent(context.getApplicationContext(), NewAppWidgetActivity.class);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, NewAppWidgetActivity.class);
        widgetids = appWidgetManager.getAppWidgetIds(componentName);
        // notifyAppWidgetViewDataChanged is only available from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetids, android.R.id.list);
        }
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetids);
        context.sendBroadcast(i);
    }

    public void createNotification() {

        Share.is_notification = false;
        id = 100;

        Share.is_Notification = true;

        // The long millisecond value is cut to its low 32 bits and may be negative. The three
        // PendingIntents below share it as request code and stay distinct only because their
        // actions differ.
        final int uniquetime = (int) System.currentTimeMillis();

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification);
        preferences = PreferenceManager.getDefaultSharedPreferences(NotificationNightService.this);
        // With no stored value this defaults to false, so the first notification shows the off
        // icon.
        final Boolean flag = preferences.getBoolean("notification_service_on", false);
        Log.e("TAG", "nightmode_service_on......................." + flag);

        if (flag == true) {
            remoteViews.setImageViewResource(R.id.img_off, R.drawable.ic_on);
        } else {
            remoteViews.setImageViewResource(R.id.img_off, R.drawable.ic_off);
        }
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent settingsIntent = PendingIntent.getActivity(context, 0, intent, 0);


        //  on/off toggle action
        Intent _stop = new Intent(NotificationNightService.this, NotificationNightService.class);
        _stop.setAction(ACTION_STOP_SERVICE);
        final PendingIntent stop_intent = PendingIntent.getService(NotificationNightService.this, uniquetime, _stop, PendingIntent.FLAG_UPDATE_CURRENT);


        //  start action
        Intent _start = new Intent(NotificationNightService.this, NotificationNightService.class);
        _start.setAction(ACTION_START_SERVICE);
        final PendingIntent start_intent = PendingIntent.getService(NotificationNightService.this, uniquetime, _start, PendingIntent.FLAG_UPDATE_CURRENT);


        //  cancel action
        Intent _cancle = new Intent(NotificationNightService.this, NotificationNightService.class);
        _cancle.setAction(ACTION_CANCLE_SERVICE);
        final PendingIntent cancel_intent = PendingIntent.getService(NotificationNightService.this, uniquetime, _cancle, PendingIntent.FLAG_UPDATE_CURRENT);


        // Only the toggle and the cancel view get click actions.
        remoteViews.setOnClickPendingIntent(R.id.img_off, stop_intent);
        remoteViews.setOnClickPendingIntent(R.id.img_cancle, cancel_intent);

        // This channel id must match the one created below, or the notification is not shown on
        // Android O and later; both are built from app_name.
        notificationBuilder = new NotificationCompat.Builder(context,context.getResources().getString(R.string.app_name) + " ChannelId")
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(context.getText(R.string.app_name))
                .setAutoCancel(false)
                .setContentIntent(settingsIntent)
                .setOngoing(true)
                .setPriority(3)
                .setContent(remoteViews);

        // Channels are required from Android O on; creating one that already exists does not make
        // a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = context.getResources().getString(R.string.app_name) + " ChannelId";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    context.getResources().getString(R.string.app_name) + " Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Posted under id 100; every later notify with the same id replaces it in place.
        notificationManager.notify(id, notificationBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: ");
        context = NotificationNightService.this;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        // Share.cancle is set only by the cancel action, so only that path clears the
        // notifications; any other destroy leaves them posted.
        if (Share.cancle) {
            ((NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flag, int startId) {
        Log.e(TAG, "onStartCommand: ");
        context = NotificationNightService.this;

        // Runs on every start, toggle taps included. It draws the icon for the flag value before
        // the flip, and the branch below then overwrites it.
        createNotification();

        // A sticky service recreated by the system gets a null intent; then the notification is
        // only rebuilt.
        if (intent != null) {
            if (ACTION_STOP_SERVICE.equals(intent.getAction())) {
                Log.e("TAG", "onStartCommand: action  is_notification_service......" + " " + Share.is_notification_service);

                preferences = PreferenceManager.getDefaultSharedPreferences(NotificationNightService.this);
                Boolean flag_service = preferences.getBoolean("notification_service_on", false);

                // A tap flips the stored flag. When it is true, NightService is stopped, the flag
                // is written false and the off icon is shown. Otherwise NightService is started,
                // the flag is written true and the on icon is shown.
                if (flag_service == true) {

                    Share.is_servicerun = true;
                    stopService(new Intent(getBaseContext(), NightService.class));

                    Share.is_button_on_off = false;
                    preferences = PreferenceManager.getDefaultSharedPreferences(NotificationNightService.this);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("notification_service_on", false);
                    // commit writes synchronously, so the read on the next line already sees
                    // false.
                    editor.commit();
                    flag_service = preferences.getBoolean("notification_service_on", false);
                    Log.e("TAG", "onStartCommand: flag  if   " + flag_service);

                    remoteViews.setImageViewResource(R.id.img_off, R.drawable.ic_off);

                    // The builder holds the same RemoteViews instance whose icon was just changed,
                    // so building again shows the new icon.
                    notificationManager.notify(id, notificationBuilder.build());

                } else {

                    startService(new Intent(getBaseContext(), NightService.class));
                    Share.is_button_on_off = true;

                    remoteViews.setImageViewResource(R.id.img_off, R.drawable.ic_on);

                    preferences = PreferenceManager.getDefaultSharedPreferences(NotificationNightService.this);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("notification_service_on", true);
                    editor.commit();

                    flag_service = preferences.getBoolean("notification_service_on", false);

                    Log.e("TAG", "onStartCommand: flag  else   " + flag_service);

                    notificationManager.notify(id, notificationBuilder.build());
                }

                // The broadcast goes out only when one of these stored flags is true; otherwise
                // the value is just logged.
                Splash_MenuActivity.is_splash_menu_screen_open = preferences.getBoolean("splash_menu_screen_on", false);
                SettingActivity.is_setting_screen_open = preferences.getBoolean("splash_menu_screen_on", false);
                Log.e("TAG", "onStartCommand: is_setting_screen_open        " + SettingActivity.is_setting_screen_open);
                Log.e("TAG", "onStartCommand: is_splash_menu_screen_open       " + Splash_MenuActivity.is_splash_menu_screen_open);

                if (Splash_MenuActivity.is_splash_menu_screen_open && !Splash_MenuActivity.is_splash_menu_screen_open.equals(null)) {
                    Log.e("TAG", "onStartCommand: if loop..... splash    " + Splash_MenuActivity.is_splash_menu_screen_open);

                    sendBroadcast(new Intent("com.nightmode"));
                } else if (SettingActivity.is_setting_screen_open && !SettingActivity.is_setting_screen_open.equals(null)) {
                    Log.e("TAG", "onStartCommand: if loop..... setting    " + SettingActivity.is_setting_screen_open);

                    sendBroadcast(new Intent("com.nightmode"));
                } else {
                    Log.e("TAG", "onStartCommand: updateWidgets........is_widget_receiver......    " + Share.is_widget_receiver);
                }

                // A failure while refreshing widgets is caught and printed so it does not break
                // the command.
                try {
                    updateWidgets(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An intent carries one action, so at most one of the two blocks runs.
            if (ACTION_CANCLE_SERVICE.equals(intent.getAction())) {
                Share.cancle = true;
                stopSelf();
            }
        }

        // Asks the system to recreate the service after it is killed, passing a null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), NotificationNightService.class);
        restartServiceIntent.setPackage(getPackageName());

        // Request code 1 with FLAG_ONE_SHOT, so this PendingIntent can be sent once.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device. One second later the service starts with no
        // action, so it only reposts the notification.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
    }
}
