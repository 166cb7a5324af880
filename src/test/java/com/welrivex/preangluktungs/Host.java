package com.welrivex.preangluktungs;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Does what Android does for the app under Robolectric: starts each service the app asks for, with
 * one instance a class, and runs the loopers until nothing is left to do.
 */
final class Host {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /** Runs the started services and the main looper until the app is idle. */
    void run() throws Exception {
        Intent intent;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent != null) {
                start(intent);
            }
        } while (intent != null);
    }

    /** The running instance of a service class, or null. */
    <T extends Service> T get(final Class<T> type) {
        final ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    private void start(final Intent intent) throws Exception {
        ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
        if (controller == null) {
            controller = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class)).create();
            services.put(intent.getComponent().getClassName(), controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
        if (controller.get() instanceof IntentService) {
            final Field looper = IntentService.class.getDeclaredField("mServiceLooper");
            looper.setAccessible(true);
            shadowOf((Looper) looper.get(controller.get())).idle();
        }
    }
}
