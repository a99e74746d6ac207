/*
 * Starts NightService when the screen turns off, when it turns on, or when the user unlocks; all
 * three actions make the same call, and any other action does nothing.
 */
package com.drameto.brightness.control.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
    private static int countPowerOff = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Starting a service that is already running delivers another start request to it
            // rather than creating a second instance.
            context.startService(new Intent(context, NightService.class));
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            context.startService(new Intent(context, NightService.class));
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            context.startService(new Intent(context, NightService.class));
        }
    }


}
