/*
 * onUpdate builds one RemoteViews and gives it to every widget id. The on/off image follows the
 * notification_service_on preference at update time. A tap on that image goes straight to
 * NotificationNightService with ACTION_STOP_SERVICE, and a tap on the settings icon is broadcast
 * back to this provider. onReceive catches that private action, sets Share.is_widget and then
 * starts SettingActivity, so the flag is already set when the settings screen opens.
 */
package com.drameto.brightness.control;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.drameto.brightness.control.Activity.SettingActivity;
import com.drameto.brightness.control.Service.NotificationNightService;
import com.drameto.brightness.control.common.Share;

/**
 * The home-screen widget: shows whether the filter is on, toggles it through the notification's
 * on/off action, and opens the settings screen in its widget flow.
 */
public class NewAppWidgetActivity extends AppWidgetProvider {
    private static final String ACTION_OPEN_SETTINGS = "com.drameto.brightness.control.OPEN_SETTINGS";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // While the preference has never been written, the widget shows off.
        boolean on = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification_service_on", false);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        views.setImageViewResource(R.id.widget_on_off, on ? R.drawable.ic_on : R.drawable.ic_off);

        Intent toggle = new Intent(context, NotificationNightService.class);
        toggle.setAction(NotificationNightService.ACTION_STOP_SERVICE);
        views.setOnClickPendingIntent(R.id.widget_on_off, PendingIntent.getService(context, 0, toggle, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent settings = new Intent(context, NewAppWidgetActivity.class);
        settings.setAction(ACTION_OPEN_SETTINGS);
        // An explicit intent to this class with a private action. AppWidgetProvider's own
        // onReceive dispatches only its widget actions, so this one falls through to the check
        // below.
        views.setOnClickPendingIntent(R.id.widget_settings, PendingIntent.getBroadcast(context, 0, settings, PendingIntent.FLAG_UPDATE_CURRENT));

        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (ACTION_OPEN_SETTINGS.equals(intent.getAction())) {
            Share.is_widget = true;
            Intent settings = new Intent(context, SettingActivity.class);
            // A receiver has no activity task, so NEW_TASK is needed to start an activity from it.
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settings);
        }
    }
}
