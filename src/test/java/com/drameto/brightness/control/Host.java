/*
 * Tests call reset first, then call run after each action that may start or stop services, and
 * read results through service, overlay, notificationView and image. Services live in the running
 * map keyed by class name, so a repeated start reaches the same instance. Only a stop, or a
 * stopSelf during a start, destroys a service.
 */
package com.drameto.brightness.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.drameto.brightness.control.Activity.SplashHomeActivity;
import com.drameto.brightness.control.Activity.Splash_MenuActivity;
import com.drameto.brightness.control.Service.NightService;
import com.drameto.brightness.control.common.Share;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Does for the tests what Android does for the app: runs the services that it starts and stops.
 * Also reads what the user would see of the filter, the notification and the widgets.
 */
final class Host {
    /**
     * Maps class name to controller for each service that is created and not yet destroyed.
     */
    private static final Map<String, ServiceController<?>> running = new HashMap<>();
    private static int startId;

    /** The app's static state starts afresh for each test, as in a new process. */
    static void reset() {
        running.clear();
        Share.is_widget = Share.cancle = Share.is_button_click = Share.is_switch_service = false;
        NightService.a = NightService.r = NightService.g = NightService.b = NightService.dim = 0;
        // 35 and 1 match the initializers in NightService, so each test sees the values a fresh
        // class would have.
        NightService.overlayLevel = 35;
        NightService.STATE = 1;
        Splash_MenuActivity.is_night_visible_on = Splash_MenuActivity.is_nightmode_on = true;
        SplashHomeActivity.adslist.clear();
        // Ad fill stays off unless a test turns it on, as MenuTest does for its native and
        // interstitial ads.
        InterstitialAd.testFill = NativeAd.testFill = false;
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** Delivers pending broadcasts, then each service start and stop, until none is left. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void run() throws ClassNotFoundException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            // Idling the main looper delivers queued broadcasts and posted work, which may start
            // or stop more services before the queues are read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = app.getNextStartedService();
            if (intent != null) {
                String name = intent.getComponent().getClassName();
                ServiceController controller = running.get(name);
                if (controller == null) {
                    // onCreate runs once per controller. Later starts of the same class reuse it,
                    // as Android delivers repeat starts to a running service.
                    controller = Robolectric.buildService((Class) Class.forName(name), intent).create();
                    running.put(name, controller);
                }
                // startId rises with every start this helper makes, so no two starts share one.
                controller.withIntent(intent).startCommand(0, ++startId);
                // A service that stops itself during its start command is destroyed at once and
                // removed from the map.
                if (shadowOf((Service) controller.get()).isStoppedBySelf()) {
                    running.remove(name).destroy();
                }
                // Every pending start is handled, each after a fresh idle, before any stop is
                // looked at.
                continue;
            }
            intent = app.getNextStoppedService();
            if (intent == null) {
                return;
            }
            // A stop for a class that is not running is ignored.
            ServiceController controller = running.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    /** Drags a bar to a value and lets go. */
    static void drag(Activity screen, int id, int progress) throws Exception {
        SeekBar bar = screen.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone does not fire the stop-tracking callback, so the listener is called by
        // hand, as lifting a finger would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        run();
    }

    static <T extends Service> T service(Class<T> type) {
        ServiceController<?> controller = running.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /** The filter's view over the screen, or null when none is up. */
    static View overlay() {
        ShadowWindowManagerImpl windows = Shadow.extract(context().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // Matches only the window type NightService uses from Android O onward, so this relies
            // on the test runtime being at that level or later.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return view;
            }
        }
        return null;
    }

    static int overlayColor() {
        // setBackgroundColor gives the view a ColorDrawable. This throws when no overlay is up.
        return ((ColorDrawable) overlay().getBackground()).getColor();
    }

    /** The ongoing notification's own view, or null when it is not shown. */
    static View notificationView() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(100);
        // apply inflates the custom RemoteViews into real views under a throwaway parent, so
        // findViewById works on them.
        return notification == null ? null : notification.contentView.apply(context(), new FrameLayout(context()));
    }

    /** The drawable resource that an ImageView shows. */
    static int image(View parent, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so callers can
        // compare it directly with R.drawable ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
