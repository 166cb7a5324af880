package com.welrivex.preangluktungs;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service it is bound to.
 */
class ServiceBinder<T extends Service> extends Binder {
    private final T service;

    ServiceBinder(final T service) {
        this.service = service;
    }

    T getService() {
        return service;
    }
}
