/*
 * Checks in one Robolectric test that the application's root component hands out the same
 * instances it injected into the application and into the shared chime service. It then builds a
 * sign-out service's component on top of that root and checks that the service receives those same
 * instances. Private fields are read through reflection with access checks lifted.
 */
package com.cytaza.chime;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.cytaza.chime.services.ChimeSignOutIntentService;
import com.cytaza.chime.services.SignOutIntentServiceComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The hand-written root component that ChimeApplication builds, and a service's component
 * on top of it, inject real objects through the renamed factories and providers, shared app-wide.
 */
@RunWith(RobolectricTestRunner.class)
public class ChimeComponentTest {
    @Test
    public void rootAndServiceComponentsInjectTheSharedObjects() throws Exception {
        ChimeApplication app = (ChimeApplication) RuntimeEnvironment.getApplication();
        ChimeApplication.AppComponent root = app.getComponent();

        // ChimeApplication.onCreate was injected by the root component
        assertNotNull(app.log);
        assertSame(root.getAccountStore(), app.log);
        assertSame(root.getSettingsStore(), app.store);
        assertSame(app, root.getChimeApplication());
        assertSame(app, root.getApplication2());
        // Two calls to chimeService must give one instance, so the field checks below all inspect
        // the same service object.
        assertSame(root.chimeService(), root.chimeService());
        assertSame(root.roomsApi(), field(root.chimeService(), "roomApi"));
        assertSame(root.chatApi(), field(root.chimeService(), "interactionApi"));
        assertSame(app.log, field(root.chimeService(), "logger"));

        // The service is created through Robolectric first, so its create step has already run
        // before inject fills its fields.
        ChimeSignOutIntentService service = Robolectric.buildService(ChimeSignOutIntentService.class).create().get();
        // SignOutModule is an inner class, so it is built from the service instance itself.
        SignOutIntentServiceComponent.builder()
                .setComponent(root)
                .setModule(service.new SignOutModule())
                .build()
                .inject(service);
        assertSame(app.log, field(service, "logger"));
        assertSame(root.getImageLoader(), field(service, "signOutHelper"));
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses, so a field
        // declared in a parent class throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
