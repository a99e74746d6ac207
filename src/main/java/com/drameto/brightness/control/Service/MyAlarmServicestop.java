/*
 * Reacts to the stop alarm. It stores notification_service_on as false, leaving service_runing
 * untouched, and sets four static Share flags. It then stops NightService, starts
 * NotificationNightService, and sends the same two refresh broadcasts as MyAlarmService, tagged
 * with an "alarm" extra instead of "receive".
 */
package com.drameto.brightness.control.Service;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.drameto.brightness.control.NewAppWidgetActivity;
import com.drameto.brightness.control.common.Share;

public class MyAlarmServicestop extends BroadcastReceiver {

    private static final String TAG = "MyAlarmServicestop";
    protected SharedPreferences preferences;

    /**
     * Matches MyAlarmService.updateWidgets except for the "alarm" extra, which lets the widget
     * provider tell a stop update from a start update.
     */
    public static void updateWidgets(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), NewAppWidgetActivity.class);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, NewAppWidgetActivity.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            appWidgetManager.notifyAppWidgetViewDataChanged(ids, android.R.id.list);
        }
        intent.putExtra("appWidgetIds", ids);
        intent.putExtra("alarm", "");
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);


        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_service_on", false);
        // Committed synchronously before any service call, so the false value is already stored
        // when the services are stopped and started.
        editor.commit();


        Log.v("TAG", "alrm received stop !!!!!!!!!!!!     ");

        // These static flags are set before the stop and start calls below, so they already hold
        // true when those calls run.
        Share.is_alarmstop = true;
        Share.is_alarmstop_receiver = true;
        // Stop and start share one try: if stopService throws, NotificationNightService is not
        // started, but the broadcasts below still go out.
        try {
            Share.is_widgetcerun = true;

            Share.is_servicerun = true;
            context.stopService(new Intent(context, NightService.class));
            context.startService(new Intent(context, NotificationNightService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent myFilteredResponse = new Intent("com.nightmode");
        myFilteredResponse.putExtra("alarm", "");
        context.sendBroadcast(myFilteredResponse);
        updateWidgets(context);


    }
}
