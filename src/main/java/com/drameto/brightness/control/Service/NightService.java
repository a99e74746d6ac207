/*
 * onCreate copies the saved values from the default preferences into the statics, adds one overlay
 * window and registers a screen-state receiver. Each onStartCommand then reapplies whatever the
 * statics hold to that same view. onDestroy unregisters the receiver, removes the view and resets
 * STATE. On the first start both onCreate and onStartCommand run, so the same values are applied
 * twice.
 */
package com.drameto.brightness.control.Service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

/**
 * Draws the night filter: a full-screen view over other apps, tinted r, g, b at a percent opacity
 * and darkened by dim percent. The screens set the static fields, then start this service, so
 * every start command applies them to the view that is up.
 */
public class NightService extends Service {
    /**
     * a and dim are percents from 0 to 100; r, g and b are 0 to 255 channel values for Color.argb.
     */
    public static int a, r, g, b, dim;
    /** The opacity while minimum brightness is on (35); the menu sets 0 when it is off. */
    public static int overlayLevel = 35;
    /** 0 while the filter is up. */
    public static int STATE = 1;

    private WindowManager windowManager;
    private View overlayView;
    private WindowManager.LayoutParams params;
    private MyReceiver screenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Each default is the field's current value, so a key that was never saved keeps whatever
        // a screen set before starting the service.
        a = preferences.getInt("alpha", a);
        r = preferences.getInt("alpha_r", r);
        g = preferences.getInt("alpha_g", g);
        b = preferences.getInt("alpha_b", b);
        dim = preferences.getInt("dim", dim);
        // checkbox_value defaults to true. Example: saved alpha 70, overlayLevel 35 and the box
        // checked give a = 35; with overlayLevel 0 the saved 70 stays.
        if (overlayLevel > 0 && preferences.getBoolean("checkbox_value", true)) {
            a = overlayLevel;
        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // TYPE_APPLICATION_OVERLAY exists from Android O. NOT_TOUCHABLE and NOT_FOCUSABLE let
        // touches and keys pass to the apps below, DIM_BEHIND makes dimAmount take effect, and
        // TRANSLUCENT keeps the view's alpha.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.TRANSLUCENT);
        overlayView = new View(this);
        applyFilter();
        windowManager.addView(overlayView, params);
        // Set only after addView returns, so if addView throws, STATE stays at 1.
        STATE = 0;

        // Screen off, screen on and unlock reach only receivers registered in code.
        screenReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        applyFilter();
        // dimAmount lives in params, not in the view, so the window must be updated before a new
        // dim shows.
        windowManager.updateViewLayout(overlayView, params);
        return START_STICKY;
    }

    private void applyFilter() {
        // Integer math truncates: a = 40 gives 102, and a = 50 gives 127 rather than 128.
        overlayView.setBackgroundColor(Color.argb(a * 255 / 100, r, g, b));
        params.dimAmount = dim / 100f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        windowManager.removeView(overlayView);
        STATE = 1;
    }
}
