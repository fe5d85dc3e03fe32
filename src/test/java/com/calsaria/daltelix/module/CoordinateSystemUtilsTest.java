/*
 * Checks the GPS to GCJ-02 conversion used for AMap and its inverse, in both CoordinateSystemUtils
 * and the copy in me.ele.dodo. toAMap converts with both classes and demands exactly equal
 * results. assertBack converts the AMap point back with both and compares each to the starting
 * point within delta. A Shanghai point must move and come back; a Sydney point must not move at
 * all.
 */
package com.calsaria.daltelix.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amap.api.location.DPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoordinateSystemUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Converts with both copies, checks they agree and returns the result of the first. */
    private DPoint toAMap(double latitude, double longitude) {
        // Only the forward conversion takes a context.
        DPoint point = CoordinateSystemUtils.convertCoordinateFromGPS2AMAap(context, latitude, longitude);
        DPoint other = me.ele.dodo.CoordinateSystemUtils.convertCoordinateFromGPS2AMAap(context, latitude, longitude);
        // Delta 0 means the two copies must agree to the last bit.
        assertEquals(point.getLatitude(), other.getLatitude(), 0);
        assertEquals(point.getLongitude(), other.getLongitude(), 0);
        return point;
    }

    private static void assertBack(double latitude, double longitude, DPoint aMap, double delta) {
        DPoint gps = CoordinateSystemUtils.convertCoordinateFromAMAap2GPS(aMap.getLatitude(), aMap.getLongitude());
        DPoint other = me.ele.dodo.CoordinateSystemUtils.convertCoordinateFromAMAap2GPS(aMap.getLatitude(), aMap.getLongitude());
        assertEquals(latitude, gps.getLatitude(), delta);
        assertEquals(longitude, gps.getLongitude(), delta);
        assertEquals(latitude, other.getLatitude(), delta);
        assertEquals(longitude, other.getLongitude(), delta);
    }

    @Test
    public void inChinaGpsGoesToGcj02AndBack() throws Exception {
        // Shanghai: GCJ-02 lies some hundreds of metres off the GPS point.
        DPoint aMap = toAMap(31.2304, 121.4737);
        // The expected shift is about -0.0020 in latitude and +0.0045 in longitude, each allowed
        // 0.001 degrees either way.
        assertEquals(31.2304 - 0.0020, aMap.getLatitude(), 0.001);
        assertEquals(121.4737 + 0.0045, aMap.getLongitude(), 0.001);
        assertTrue(CoordinateSystemUtils.checkLocationIsInChinaByAMap(aMap.getLatitude(), aMap.getLongitude()));
        assertTrue(me.ele.dodo.CoordinateSystemUtils.checkLocationIsInChinaByAMap(aMap.getLatitude(), aMap.getLongitude()));
        // The inverse is one iteration deep: back within a centimetre.
        assertBack(31.2304, 121.4737, aMap, 1e-7);
    }

    @Test
    public void outsideChinaNothingMoves() throws Exception {
        DPoint aMap = toAMap(-33.8688, 151.2093);
        // Outside China the point is returned unchanged, so delta 0 holds both ways.
        assertEquals(-33.8688, aMap.getLatitude(), 0);
        assertEquals(151.2093, aMap.getLongitude(), 0);
        // Since the point did not move, the GPS coordinates can be passed to the check directly.
        assertFalse(CoordinateSystemUtils.checkLocationIsInChinaByAMap(-33.8688, 151.2093));
        assertBack(-33.8688, 151.2093, aMap, 0);
    }
}
