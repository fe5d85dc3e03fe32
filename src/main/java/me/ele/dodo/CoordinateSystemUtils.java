/*
 * Converts coordinates between systems, to the AMap system through the AMap SDK's
 * CoordinateConverter and from AMap back to GPS with a local offset formula. The reverse path
 * subtracts an offset estimated at the AMap point, re-estimates the offset at that guess and
 * subtracts again. Points outside a fixed latitude and longitude box get a zero offset and come
 * back unchanged; for example, lat 48.85, lon 2.35 fails the longitude check and is returned as
 * is.
 */
package me.ele.dodo;

import android.content.Context;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

public class CoordinateSystemUtils {
    private static final double pi = 3.14159265358979324;
    private static final double ee = 0.00669342162296594323;
    private static final double semiMajorAxis = 6378245;

    /**
     * 转换坐标系
     * */
    public static DPoint convertCoordinate2AMap(Context context, CoordinateConverter.CoordType type, double lat,double lon){
        // Any exception from setting the point or converting is printed and turned into a null
        // result, so callers must check for null.
        CoordinateConverter converter  = new CoordinateConverter(context);
        converter.from(type);
        try {
            converter.coord(new DPoint(lat,lon));
            return converter.convert();
        }catch (final Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static DPoint convertCoordinateFromGPS2AMAap(Context context, double lat,double lon){
        return convertCoordinate2AMap(context,CoordinateConverter.CoordType.GPS,lat,lon);
    }

    public static boolean checkLocationIsInChinaByAMap(double lat,double lon){
        return CoordinateConverter.isAMapDataAvailable(lat,lon);
    }


    /**
     * 高德坐标转换为GPS坐标
     * */
    public static DPoint convertCoordinateFromAMAap2GPS(double amapLat,double amapLon){
        DPoint offset = calculateDeviation(amapLat,amapLon);
        // First guess: the offset is computed at the AMap point itself, as if it were a GPS point,
        // and then subtracted.
        double latGuess = amapLat - offset.getLatitude();
        double lonGuess = amapLon - offset.getLongitude();

        // The loop body runs exactly once, giving one refinement step: the offset is recomputed at
        // the guess, which lies nearer the GPS point, and subtracted from the original AMap point
        // again.
        for (int i = 0;i<1;i++){
            DPoint newOffset = calculateDeviation(latGuess,lonGuess);
            latGuess = amapLat - newOffset.getLatitude();
            lonGuess = amapLon- newOffset.getLongitude();

        }
        return new DPoint(latGuess,lonGuess);

    }
    private static DPoint calculateDeviation(double wgLat, double wgLon){
        if(isOutOfChina(wgLat,wgLon)){
            return new DPoint(0,0);
        }
        double dLat = calculateLatitude(wgLon - 105.0, wgLat - 35.0);
        double dLon = calculateLongitude(wgLon - 105.0, wgLat - 35.0);
        double radLat = wgLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the raw values into degrees by dividing by the ellipsoid's radius of curvature
        // times pi/180. Latitude uses the meridian radius, and longitude uses the parallel radius
        // times cos(latitude).
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        return new DPoint(dLat,dLon);
    }
    private static double calculateLatitude(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double calculateLongitude(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    private static boolean isOutOfChina(double lat, double lon) {
        // Bounds are inclusive on the inside, so a longitude of exactly 72.004 counts as inside,
        // while any latitude below 0.8293 or above 55.8271 counts as outside.
        if (lon < 72.004 || lon > 137.8347) {
            return true;
        }
        if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }
        return false;
    }
}
