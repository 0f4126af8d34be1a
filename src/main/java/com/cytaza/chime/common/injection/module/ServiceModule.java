package com.cytaza.chime.common.injection.module;

import android.app.Service;
import android.content.Context;

/**
 * Abstract holder for one Service, exposed both as a Service and as a Context to ServiceFactory
 * and ServiceContextFactory.
 */
public abstract class ServiceModule {

    private final Service service;

    public ServiceModule(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }

    /**
     * Returns the same object as getService, since a Service is a Context.
     */
    public Context getContext() {
        return service;
    }

}
