package com.drameto.brightness.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

/** Does for the tests what Android does for the app: runs the services that it starts and stops. */
final class Host {
    private static final Map<String, ServiceController<?>> running = new HashMap<>();
    private static int startId;

    static void reset() {
        running.clear();
    }

    /** Delivers pending broadcasts, then each service start and stop, until none is left. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void run() throws ClassNotFoundException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = app.getNextStartedService();
            if (intent != null) {
                String name = intent.getComponent().getClassName();
                ServiceController controller = running.get(name);
                if (controller == null) {
                    controller = Robolectric.buildService((Class) Class.forName(name), intent).create();
                    running.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
                if (shadowOf((Service) controller.get()).isStoppedBySelf()) {
                    running.remove(name).destroy();
                }
                continue;
            }
            intent = app.getNextStoppedService();
            if (intent == null) {
                return;
            }
            ServiceController controller = running.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    static <T extends Service> T service(Class<T> type) {
        ServiceController<?> controller = running.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }
}
