/*
 * Reacts to the start alarm. It shows a toast, starts NightService and NotificationNightService,
 * and stores both running flags in the default shared preferences. It then tells listeners and
 * home-screen widgets to refresh: first a "com.nightmode" broadcast, then an APPWIDGET_UPDATE
 * aimed at NewAppWidgetActivity, each carrying an empty "receive" extra.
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
import android.widget.Toast;

import com.drameto.brightness.control.NewAppWidgetActivity;

public class MyAlarmService extends BroadcastReceiver {
    protected SharedPreferences preferences;

    /**
     * Sends an explicit APPWIDGET_UPDATE to NewAppWidgetActivity with every current widget id of
     * that provider under "appWidgetIds", so all of its widgets update; the "receive" extra marks
     * the start alarm.
     */
    public static void updateWidgets(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), NewAppWidgetActivity.class);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, NewAppWidgetActivity.class));
        // notifyAppWidgetViewDataChanged exists only from Honeycomb on; the guard keeps older
        // devices from calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            appWidgetManager.notifyAppWidgetViewDataChanged(ids, android.R.id.list);
        }
        intent.putExtra("appWidgetIds", ids);
        intent.putExtra("receive", "");
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "alarm received!!!", Toast.LENGTH_LONG).show();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Each start has its own try, so a failure starting NightService still lets the flags be
        // written and the second service start.
        try {
            context.startService(new Intent(context, NightService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.putBoolean("service_runing", true);
        editor.putBoolean("notification_service_on", true);
        // commit writes synchronously, so both flags are stored before NotificationNightService is
        // started.
        editor.commit();
        try {
            context.startService(new Intent(context, NotificationNightService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent myFilteredResponse = new Intent("com.nightmode");
        myFilteredResponse.putExtra("receive", "");
        context.sendBroadcast(myFilteredResponse);
        updateWidgets(context);
    }
}
