/*
 * Tests IgenSystemRNLocation, which asks the phone's providers for one location and emits either
 * that location or an error code to JS. Inside China the event also carries an AMap conversion.
 * setUp enables only the network provider, so the module has a provider unless a test turns it
 * off. Each test clears the host output, calls startLocation with a JSON argument array, then
 * drives the main looper or simulates a fix. event then settles and parses the single line
 * emitted.
 */
package com.calsaria.daltelix.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.torvonix.host.ReactHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class SystemLocationReactModuleTest {
    /**
     * Arguments for startLocation with packageName set and no timeOut.
     */
    private static final String START = "[{\"packageName\":\"com.deyesolar\"}]";

    private ReactHost host;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        host = new ReactHost();
        locationManager = shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The one event the calls so far emitted, as JSON. */
    private JSONObject event() throws Exception {
        host.settle();
        List<String> out = host.out;
        // Exactly one line must have been emitted; if not, the message shows all of them.
        assertEquals(out.toString(), 1, out.size());
        String prefix = "event RCTDeviceEventEmitter emit \"onLocationChangedEvent\" ";
        assertTrue(out.get(0), out.get(0).startsWith(prefix));
        return new JSONObject(out.get(0).substring(prefix.length()));
    }

    @Test
    public void startLocationEmitsTheFixWithItsAMapConversion() throws Exception {
        host.out.clear();
        host.call("IgenSystemRNLocation", "startLocation", START);
        locationManager.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 39.915, 116.404));

        JSONObject event = event();
        assertEquals(39.915, event.getDouble("gpsLatitude"), 0);
        assertEquals(116.404, event.getDouble("gpsLongitude"), 0);
        // The Beijing fix shifts by about +0.0014 in latitude and +0.0062 in longitude, checked to
        // 1e-8 degrees.
        assertEquals(39.91640428, event.getDouble("aMapLatitude"), 1e-8);
        assertEquals(116.41024450, event.getDouble("aMapLongitude"), 1e-8);
        // In China with auto-convert on, JS gets the AMap pair.
        assertEquals(event.getDouble("aMapLatitude"), event.getDouble("latitude"), 0);
        assertEquals(event.getDouble("aMapLongitude"), event.getDouble("longitude"), 0);
        // A live network fix reports local 1, while the remembered fix in a later test reports 2.
        assertEquals(1, event.getInt("local"));
        assertTrue(event.getBoolean("isInChina"));
    }

    private int errorCode(String args) throws Exception {
        host.out.clear();
        host.call("IgenSystemRNLocation", "startLocation", args);
        return event().getInt("errorCode");
    }

    @Test
    public void startLocationReportsWhatStopsItBeforeStarting() throws Exception {
        // Without packageName the start fails at once with FAILURE.
        assertEquals(SystemLocationReactModule.FAILURE, errorCode("[{\"timeOut\":1000}]"));

        // The permission is checked for the package JS names.
        assertEquals(SystemLocationReactModule.PERMISSION_NONE, errorCode("[{\"packageName\":\"com.example.other\"}]"));

        // With both providers off, the start reports LOCATION_DISABLED before requesting anything.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(SystemLocationReactModule.LOCATION_DISABLED, errorCode(START));
    }

    @Test
    public void afterTheStartErrorsFallBackToTheLastFixElseReportTheirCode() throws Exception {
        host.out.clear();
        host.call("IgenSystemRNLocation", "startLocation", START);
        // Turning the provider off after the start ends the pending request with PROVIDER_NONE.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(SystemLocationReactModule.PROVIDER_NONE, event().getInt("errorCode"));

        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        host.out.clear();
        host.call("IgenSystemRNLocation", "startLocation", "[{\"packageName\":\"com.deyesolar\",\"timeOut\":1000}]");
        // Idling exactly the 1000 ms timeOut with no fix is enough to emit TIME_OUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(SystemLocationReactModule.TIME_OUT, event().getInt("errorCode"));

        // A fix the phone already had answers instead of the timeout.
        locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.85, 2.35));
        host.out.clear();
        host.call("IgenSystemRNLocation", "startLocation", START);
        // No new fix arrives during the 3 s idle, so the event carries the earlier GPS fix, marked
        // local 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        JSONObject event = event();
        assertEquals(48.85, event.getDouble("latitude"), 0);
        assertEquals(2, event.getInt("local"));
    }

    @Test
    public void aSecondStartReplacesThePendingRequest() throws Exception {
        // The host's registered instance is fetched by name, so its startLocation can be called
        // directly with a ReadableMap.
        SystemLocationReactModule module = (SystemLocationReactModule) host.module("IgenSystemRNLocation");
        me.ele.dodo.SystemLocationReactModule other = new me.ele.dodo.SystemLocationReactModule(new ReactApplicationContext(host.app));
        ReadableMap args = JavaOnlyMap.of("packageName", "com.deyesolar", "timeOut", 1000);
        // The same sequence runs against the host's module and against a directly built copy from
        // me.ele.dodo.
        for (Consumer<ReadableMap> start : List.<Consumer<ReadableMap>>of(module::startLocation, other::startLocation)) {
            host.out.clear();
            start.accept(args);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            start.accept(args);
            // The first request's timeout was due now: only the second request's fix goes out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            locationManager.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.85, 2.35));
            // Exactly one event is accepted, so neither a TIME_OUT from the first request nor a
            // second fix may appear.
            assertEquals(48.85, event().getDouble("gpsLatitude"), 0);
        }
    }

    @Test
    public void hostDestroyCancelsAPendingTimeout() throws Exception {
        host.out.clear();
        host.call("IgenSystemRNLocation", "startLocation", START);
        // Destroying the host before the timeout passes must cancel it, so 3 s of idling and a
        // settle find no event.
        host.context.onHostDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        host.settle();
        assertEquals(host.out.toString(), 0, host.out.size());
    }
}
