/*
 * Tests the location plug-in end to end after MainActivity is launched: Dart's start returns true
 * and starts LocationStreamService, stop returns null and stops it, and any other method is not
 * implemented.
 */
package link.vettore.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import java.util.Map;

import link.vettore.locationservice.LocationStreamService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocationStreamPluginTest extends AppTestBase {
    static final String LOCATION = "vettore/location_service";

    @Test
    public void dartStartsAndStopsTheLocationService() {
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(true, dart().invokeNative(LOCATION, "start", Map.of("notificationText", "Compartiendo")).value);
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records the start request, so the recorded intent is fed to a service
        // built here; its notification must show the text Dart passed and use the location type.
        LocationStreamService service = Robolectric.buildService(LocationStreamService.class, started).create().startCommand(0, 1).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Compartiendo", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION, service.getForegroundServiceType());
        assertNull(dart().invokeNative(LOCATION, "stop", null).value);
        assertEquals(LocationStreamService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(dart().invokeNative(LOCATION, "other", null).notImplemented);
    }
}
