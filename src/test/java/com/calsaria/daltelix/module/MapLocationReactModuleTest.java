/*
 * Tests the EleRNLocation module's startLocation, which takes one fix and emits it to JS, with an
 * address when the geocoder has one. Two shadows replace Play services and the geocoder. The fused
 * client's getCurrentLocation is answered from the GPS provider, and getFromLocation returns the
 * addresses a test stored. locate clears the host's output, starts the module, feeds a Berlin fix
 * and settles. event parses the one emitted line and prints its fields sorted, so whole events
 * compare as single strings.
 */
package com.calsaria.daltelix.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.torvonix.host.ReactHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapLocationReactModuleTest.ShadowLocationServices.class,
        MapLocationReactModuleTest.ShadowAddressGeocoder.class})
public class MapLocationReactModuleTest {
    // Prefix of the line the host records for an emitted event; the JSON payload follows it.
    private static final String EVENT = "event RCTDeviceEventEmitter emit \"onLocationChangedEvent\" ";

    /**
     * Robolectric has no Google Play services: the fused client answers getCurrentLocation from
     * the phone's GPS provider.
     */
    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            LocationManager manager = context.getSystemService(LocationManager.class);
            // A dynamic proxy implements the client, so only getCurrentLocation needs a body; any
            // other call throws and fails the test.
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                        if (!method.getName().equals("getCurrentLocation")) {
                            throw new UnsupportedOperationException(method.getName());
                        }
                        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
                        // There is no cancellation signal. The answer arrives on the main executor
                        // and completes the task with whatever location the manager gives.
                        manager.getCurrentLocation(LocationManager.GPS_PROVIDER, null, context.getMainExecutor(), source::setResult);
                        return source.getTask();
                    });
        }
    }

    /** The phone's geocoder, knowing the addresses the test gives it. */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        /**
         * Static because Robolectric creates the shadow instances itself. Tests fill it, and setUp
         * clears it so addresses do not leak between tests.
         */
        static final List<Address> ADDRESSES = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns a copy of at most maxResults entries. With one stored address and maxResults
            // 1 that address comes back; with none stored, the list is empty.
            return new ArrayList<>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
        }
    }

    private ReactHost host;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        ShadowAddressGeocoder.ADDRESSES.clear();
        host = new ReactHost();
        locationManager = shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE));
    }

    /** Starts, feeds the fix and, when an event is due, waits for the geocoder's thread. */
    private List<String> locate(boolean eventDue) throws Exception {
        host.out.clear();
        host.call("EleRNLocation", "startLocation", "[{}]");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        locationManager.simulateLocation(fix);
        host.settle();
        // The geocoder answers on another thread, so up to 30 more settles are tried until a line
        // appears. With eventDue false, only the first settle runs.
        for (int i = 0; i < 30 && eventDue && host.out.isEmpty(); i++) {
            host.settle();
        }
        return host.out;
    }

    /** The event's fields, sorted, as JS sees them. */
    private static String event(List<String> out) throws Exception {
        assertEquals(out.toString(), 1, out.size());
        assertTrue(out.get(0), out.get(0).startsWith(EVENT));
        JSONObject event = new JSONObject(out.get(0).substring(EVENT.length()));
        // TreeMap orders the keys, so address comes before isInChina, latitude, local and
        // longitude, whatever order the JSON had.
        TreeMap<String, Object> fields = new TreeMap<>();
        for (Iterator<String> keys = event.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, event.get(key));
        }
        return fields.toString();
    }

    @Test
    public void startLocationEmitsTheCurrentFixWithItsAddress() throws Exception {
        // Fine location plus one stored address gives an event with the address line, and
        // isInChina is false for Berlin.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, "Alexanderplatz 1, Berlin");
        ShadowAddressGeocoder.ADDRESSES.add(address);

        assertEquals("{address=Alexanderplatz 1, Berlin, isInChina=false, latitude=52.52, local=2, longitude=13.405}",
                event(locate(true)));
    }

    @Test
    public void aFixWithoutAddressStillGoesOutAndNoPermissionGivesNothing() throws Exception {
        // With no location permission nothing is emitted, so locate skips the extra settles.
        assertEquals("[]", locate(false).toString());

        // Coarse permission is enough. With no address stored, the event simply has no address
        // key.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("{isInChina=false, latitude=52.52, local=2, longitude=13.405}", event(locate(true)));
    }
}
