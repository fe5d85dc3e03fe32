/*
 * Cleans device serials from scanned codes by deleting CJK ideographs (U+4E00 to U+9FA5) and ASCII
 * spaces, can first split off a password after a comma, and can drop one leading zero.
 */
package com.torvonix.help;

public class CollectorHelper {

    /**
     * 从扫码结果中筛选数采器SN
     */
    public static String getDataLoggerSnFromScanResult(String scanResult) {
        // Null gives an empty string rather than null.
        if (scanResult == null) {
            return "";
        }
        String collectorSn = scanResult.replaceAll("[\\u4e00-\\u9fa5]", "");//去掉中文
        return collectorSn.replaceAll(" ", "");//去掉空格
    }

    /**
     * 从扫码结果中筛选数采器SN&pwd
     */
    public static String[] getDataLoggerAndPwdSnFromScanResult(String scanResult) {
        // scanResult must not be null, or contains throws.
        String collectorSn = scanResult;
        String collectorPwd = "";
        if (scanResult.contains(",")) {//有逗号的情况
            // split drops trailing empty pieces: "AB12,pw,x" yields "AB12" and "pw", while "AB12,"
            // leaves the password empty.
            String[] arr = scanResult.split(",");
            collectorSn = arr[0];
            if (arr.length > 1) {
                collectorPwd = arr[1];
            }
        }
        // Only the SN is cleaned; the password keeps any spaces.
        collectorSn = collectorSn.replaceAll("[\\u4e00-\\u9fa5]", "");//去掉中文
        collectorSn = collectorSn.replaceAll(" ", "");//去掉空格
        String[] retArr = new String[2];
        retArr[0] = collectorSn;
        retArr[1] = collectorPwd;
        return retArr;
    }

    /**
     * 格式化采集器sn，去掉开头的0
     */
    public static String formatDataLoggerSnRemoveFirst0(String collectorSn) {
        if (collectorSn == null) {
            return collectorSn;
        }
        if (collectorSn.length() == 0) {
            return collectorSn;
        }
        if (collectorSn.charAt(0) != '0') {
            return collectorSn;
        }
        // Only one zero is removed: "00123" becomes "0123".
        return collectorSn.substring(1);
    }

}
