package com.amap.api.location;

/**
 * Stand-in for AMap's location SDK (not served): a latitude/longitude pair in degrees.
 */
public class DPoint {
    /**
     * Fixed once built; AMap's DPoint also has setters.
     */
    private final double latitude;
    private final double longitude;

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
