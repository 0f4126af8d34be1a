package com.cytaza.chime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of binding the app's own services, which Robolectric leaves out: on the first
 * bind Android creates the service and asks it for its binder, then hands that binder to every
 * connection, and destroys it when the last connection unbinds (as Android's activity manager does
 * for a service that was not started). Registered for every test in
 * robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostServiceBinding extends ShadowContextImpl {
    private static final Map<ComponentName, IBinder> bound = new HashMap<>();
    private static final Map<ComponentName, Service> services = new HashMap<>();
    private static final Map<ServiceConnection, ComponentName> connections = new HashMap<>();

    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info != null && app.getPackageName().equals(info.serviceInfo.packageName)) {
            ComponentName component = new ComponentName(app, info.serviceInfo.name);
            IBinder binder = bound.get(component);
            if (binder == null) {
                try {
                    Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
                    Service service = Robolectric.buildService(type, intent).create().get();
                    services.put(component, service);
                    binder = service.onBind(intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                bound.put(component, binder);
            }
            shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
            connections.put(connection, component);
        }
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    protected void unbindService(ServiceConnection connection) {
        super.unbindService(connection);
        ComponentName component = connections.remove(connection);
        if (component != null && !connections.containsValue(component)) {
            Service service = services.remove(component);
            bound.remove(component);
            service.onUnbind(null);
            service.onDestroy();
        }
    }

    @org.robolectric.annotation.Resetter
    public static void reset() {
        bound.clear();
        services.clear();
        connections.clear();
    }
}
