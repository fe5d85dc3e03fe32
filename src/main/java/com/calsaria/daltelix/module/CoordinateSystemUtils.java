/*
 * Converts coordinates into the AMap system through the AMap CoordinateConverter, asks that
 * converter whether a point has AMap data, and converts AMap coordinates back to GPS with a local
 * offset formula. The reverse path runs convertCoordinateFromAMAap2GPS, which calls
 * calculateDeviation twice. calculateDeviation checks isOutOfChina, then builds the offset from
 * calculateLatitude and calculateLongitude scaled by the ellipsoid constants. All methods are
 * static and share no state besides constants.
 */
package com.calsaria.daltelix.module;

import android.content.Context;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

/**
 * function:坐标系工具类
 */
public class CoordinateSystemUtils {


    /**
     * 根据传入的坐标类型转换为高德坐标,转换失败返回null
     */
    public static DPoint convertCoordinate2AMap(Context context, CoordinateConverter.CoordType coordType, double lat, double lon) {
        CoordinateConverter converter = new CoordinateConverter(context);
        // 待转换坐标类型
        converter.from(coordType);
        // Any exception from setting or converting the point is printed and swallowed, so callers
        // must handle the null returned below.
        try {
            converter.coord(new DPoint(lat, lon));
            return converter.convert();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * GPS坐标转换为高德坐标
     */
    public static DPoint convertCoordinateFromGPS2AMAap(Context context, double lat, double lon) {
       // Fixes the source type to GPS, so it can return null just as the general method does.
       return  convertCoordinate2AMap(context, CoordinateConverter.CoordType.GPS, lat, lon);
    }


    /**
     * 根据高德API判断定位是否在国内
     */
    public static boolean checkLocationIsInChinaByAMap(double lat, double lon) {
        return CoordinateConverter.isAMapDataAvailable(lat, lon);
    }


    /**
     * 高德坐标转换为GPS坐标
     */
    public static DPoint convertCoordinateFromAMAap2GPS(double lat, double lon) {
        // The offset is first estimated at the AMap point itself, then recomputed at the first GPS
        // estimate (input minus that offset). The second offset is subtracted from the original
        // input. For a point outside the bounds both offsets are zero and the input comes back
        // unchanged.
        DPoint coordinate = CoordinateSystemUtils.calculateDeviation(lat, lon);
        coordinate = CoordinateSystemUtils.calculateDeviation(lat - coordinate.getLatitude(), lon - coordinate.getLongitude());
        double gpsLat = lat - coordinate.getLatitude();
        double gpslon = lon - coordinate.getLongitude();
        return new DPoint(gpsLat, gpslon);
    }







    /**
     * 算法中使用到的常量
     */
    private static final double PI = 3.14159265358979324;
    private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;
    private static final double SEMI_MAJOR_AXIS = 6378245.0;

    //计算偏差
    private static DPoint calculateDeviation(double lat, double lon) {
        // Outside the bounding box the offset is zero; for example, latitude 0.5 with longitude
        // 100 falls below the latitude floor of 0.8293.
        if (isOutOfChina(lat, lon)) {
            return new DPoint(0, 0);
        } else {
            // Both series are evaluated on offsets from latitude 35, longitude 105.
            double lonDeviation = lon - 105;
            double latDeviation = lat - 35;
            double latDiff = calculateLatitude(lonDeviation, latDeviation);
            double lonDiff = calculateLongitude(lonDeviation, latDeviation);
            double latRad = lat / 180 * PI;
            double sinLat = Math.sin(latRad);
            double calcRatio = 1 - ECCENTRICITY_SQUARED * sinLat * sinLat;
            double sqrtCalcRatio = Math.sqrt(calcRatio);
            // Turns the series value into degrees of latitude by dividing by the meridian radius
            // of curvature, a(1-e²)/(1-e²sin²φ)^1.5, times π/180.
            latDiff = latDiff * 180 / (SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED) / (calcRatio * sqrtCalcRatio) * PI);
            // Longitude uses the prime-vertical radius a/√(1-e²sin²φ) scaled by cos φ, which is
            // the radius of the parallel.
            lonDiff = lonDiff * 180 / (SEMI_MAJOR_AXIS / sqrtCalcRatio * Math.cos(latRad) * PI);
            return new DPoint(latDiff, lonDiff);
        }
    }


    private static boolean isOutOfChina(double latitude, double longitude) {
        if (longitude < 72.004D || longitude > 137.8347D) {
            return true;
        } else {
            return latitude < 0.8293D || latitude > 55.8271D;
        }
    }

    private static double calculateLatitude(double lon, double la) {
        // Takes the longitude offset first and the latitude offset second, and adds three sine
        // groups, each scaled by 2/3, to a polynomial base.
        double result = -100.0D + 2.0D * lon + 3.0D * la + 0.2D * la * la + 0.1D * lon * la + 0.2D * Math.sqrt(Math.abs(lon));
        result = result + (20.0D * Math.sin(6.0D * lon * PI) + 20.0D * Math.sin(2.0D * lon * PI)) * 2.0D / 3.0D;
        result = result + (20.0D * Math.sin(la * PI) + 40.0D * Math.sin(la / 3.0D * PI)) * 2.0D / 3.0D;
        result = result + (160.0D * Math.sin(la / 12.0D * PI) + 320.0D * Math.sin(la * PI / 30.0D)) * 2.0D / 3.0D;
        return result;
    }

    private static double calculateLongitude(double lon, double la) {
        double result = 300.0D + lon + 2.0D * la + 0.1D * lon * lon + 0.1D * lon * la + 0.1D * Math.sqrt(Math.abs(lon));
        result = result + (20.0D * Math.sin(6.0D * lon * PI) + 20.0D * Math.sin(2.0D * lon * PI)) * 2.0D / 3.0D;
        result = result + (20.0D * Math.sin(lon * PI) + 40.0D * Math.sin(lon / 3.0D * PI)) * 2.0D / 3.0D;
        result = result + (150.0D * Math.sin(lon / 12.0D * PI) + 300.0D * Math.sin(lon / 30.0D * PI)) * 2.0D / 3.0D;
        return result;
    }






}
