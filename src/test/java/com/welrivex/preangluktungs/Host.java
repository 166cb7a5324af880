package com.welrivex.preangluktungs;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does what Android does for the app under Robolectric: starts each service the app asks for, with
 * one instance a class, and runs the loopers until nothing is left to do. A new Host is a new
 * process: it starts with no local broadcast receivers and no registered cache maps.
 */
final class Host {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The intent that the screens bind AudioCacheService with. */
    private final Intent audioCacheBinding = new Intent(RuntimeEnvironment.getApplication(), AudioCacheService.class);
    private int startId;

    /**
     * Robolectric hands a binding client the binder set for its intent beforehand, so the service
     * that the screens bind is created now, as Android creates it on the bind, and its onBind
     * binder is set for them.
     */
    Host() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
        final ServiceController<AudioCacheService> audioCache = Robolectric.buildService(AudioCacheService.class).create();
        services.put(AudioCacheService.class.getName(), audioCache);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                audioCacheBinding, audioCacheBinding.getComponent(), audioCache.get().onBind(audioCacheBinding));
    }

    /** Runs the started services and the main looper until the app is idle. */
    void run() throws Exception {
        Intent intent;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Robolectric lists a bind among the started services; the binder is handed already.
            if (intent != null && !intent.filterEquals(audioCacheBinding)) {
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
