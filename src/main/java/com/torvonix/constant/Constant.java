/*
 * Holds compile-time constants for routing paths, wi-fi configuration defaults, verify timeouts
 * and a placeholder text. Each field is static final with a constant initializer, so Java copies
 * the value into every class that reads it, and changing one means recompiling those readers.
 */
package com.torvonix.constant;

/**
 * 常量类
 */
public class Constant {

    /**
     * The default path and the group on the next line form a pair, and each path is a
     * slash-separated string that begins with a slash.
     */
    public static final String CONFIG_ROUTER_PATH_DEFAULT = "/com/draradex/rrgf/activity/MainActivity";
    public static final String CONFIG_ROUTER_GROUP_DEFAULT = "main";
    public static final String CONFIG_ROUTER_PATH_SCAN = "/com/draradex/solarmanpro/activity/ScanCollectorActivity";
    public static final String CONFIG_ROUTER_PATH_INPUT = "/com/draradex/solarmanpro/activity/InputCollectorActivity";
    public static final String CONFIG_ROUTER_PATH_COMM = "/com/draradex/solarmanpro/activity/CommQualityCheckMainActivity";
    /**
     * Three switch defaults; the first two are on and the third is off.
     */
    public static final boolean DEFAULT_USE_NEW_PROCESS = true;
    public static final boolean DEFAULT_USE_SINGLE_PROCESS = true;
    public static final boolean DEFAULT_USE_AT_BLE_COMMAND = false;
    public static final int DEFAULT_CONFIG_MODE = 2;
    public static final String WIFI_CONFIG_PLATFORM_CODE = "德业云";
    public static final int DEFAULT_NET_VERIFY_TIMEOUT = 180;
    public static final int DEFAULT_LOCAL_VERIFY_TIMEOUT = 60;
    public static final String SYSTEM_NAME = "Deye";
    public static final String INVALID_VALUE_STR = "--";

    /**
     * 表示wifi配网中的智能设备是简单还是复杂的
     * 0：简单
     * 1：复杂
     */
    public static final int GATEWAY_CONFIG_INFO_IS_SIMPLE = 0;

    /**
     * 配网时是否需要使用云端返回的配网信息进行校验
     */
    public static final boolean IS_NEED_NET_VERIFY = false;
    /**
     * 配网时是否需要判断手机wifi是2.4g还是5g频段
     */
    public static final boolean IS_NEED_CHECK_WIFI_FREQUENCY = false;
}
