package com.amap.api.location;

import android.content.Context;

/**
 * Stand-in for AMap's location SDK (not served): converts a GPS (WGS-84) point to AMap's GCJ-02
 * coordinates. Inside AMap's data box (72.004-137.8347 E, 0.8293-55.8271 N) the GCJ-02 offset is
 * added; outside it the point comes back unchanged.
 */
public class CoordinateConverter {

    /** The coordinate system of the point to convert. */
    public enum CoordType {
        /**
         * Only GPS exists here; AMap's CoordType also lists other source systems, such as BAIDU.
         */
        GPS
    }

    private static final double SEMI_MAJOR_AXIS = 6378245.0;
    private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;

    private CoordType from;
    private DPoint point;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(DPoint point) throws Exception {
        if (point == null) {
            throw new IllegalArgumentException("no point to convert");
        }
        this.point = point;
        return this;
    }

    public DPoint convert() throws Exception {
        if (from == null || point == null) {
            throw new IllegalStateException("set the coordinate type and the point first");
        }
        double lat = point.getLatitude();
        double lon = point.getLongitude();
        if (!isAMapDataAvailable(lat, lon)) {
            return new DPoint(lat, lon);
        }
        double x = lon - 105.0;
        double y = lat - 35.0;
        double waves = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + waves
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y / 30.0 * Math.PI)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + waves
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        // The offsets above are in metres; turn them into degrees on the Krasovsky ellipsoid.
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ECCENTRICITY_SQUARED * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / (SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED) / (magic * sqrtMagic) * Math.PI);
        dLon = dLon * 180.0 / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new DPoint(lat + dLat, lon + dLon);
    }

    /**
     * Whether AMap has map data for the point, i.e. it lies inside the data box.
     */
    public static boolean isAMapDataAvailable(double latitude, double longitude) {
        return longitude >= 72.004 && longitude <= 137.8347 && latitude >= 0.8293 && latitude <= 55.8271;
    }
}
