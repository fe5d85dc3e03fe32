/*
 * Gathers network constants: a public endpoint for the outside IP address, three referer
 * addresses, API parameter values, timeouts and list page sizes. IS_NEED_UPDATE_NOTICE is defined
 * from IS_SOLARMAN, so the two always hold the same value. Every field is a compile-time constant,
 * so each reader holds its own inlined copy.
 */
package com.torvonix.constant;

/**
 * 网络请求常量类
 */
public class NetConstant {

    /**
     * 获取公网IP地址
     */
    public static final String URL_GET_REAL_IP =  "https://jsonip.com";


    /**
     * Two live addresses, for the base and insurance cases, and one test address, each stored
     * without a trailing slash.
     */
    public static final String WEI_XIN_PAY_REFERER_FORMAL =  "https://pay.1an.com";             //线上地址
    public static final String WEI_XIN_PAY_REFERER_FORMAL_INSURANCE = "https://secure.95590.cn";             //保险的线上地址
    public static final String WEI_XIN_PAY_REFERER_TEST =  "https://paytest.1an.com";             //测试地址

    /**
     * 是否为solarman平台
     */
    public static final boolean IS_SOLARMAN =  true;

    /**
     * 线上版本中：是否添加升级通知选项
     * 需要：IS_NEED_UPDATE_NOTICE = true
     * 不需要：IS_NEED_UPDATE_NOTICE = false
     */
    public static final boolean IS_NEED_UPDATE_NOTICE =  IS_SOLARMAN;

    //http请求接口版本，用于区分修改过的接口
    public static final String API_VERSION = "v00001";
    public static final String API_CLIENT = "test";
    public static final String API_CUST = "";

    /**
     * Fixed strings grouped in pairs or triples by role: login method, captcha channel and captcha
     * purpose.
     */
    public static final String API_LOGIN_PASSWORD = "password";
    public static final String API_LOGIN_CAPTCHA = "captcha";

    public static final String API_CAPTCHA_TYPE_EMAIL = "mail";
    public static final String API_CAPTCHA_TYPE_PHONE = "sms";

    public static final String API_CAPTCHA_PURPOSE_REG = "reg";
    public static final String API_CAPTCHA_PURPOSE_BIND = "bind";
    public static final String API_CAPTCHA_PURPOSE_RESET = "reset_pwd";

    /**
     * Sort order words, written in upper case.
     */
    public static final String ASC = "ASC";
    public static final String DESC = "DESC";

    //http请求时连接超时时间
    public static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 15 * 1000;

    //http请求时读取超时时间
    public static final int DEFAULT_HTTP_SOCKET_TIMEOUT = 45 * 1000;

    //udp获取超时时间
    public static final int DEFAULT_UDP_SOCKET_ITEMOUT =  5000;
    //tcp检测通讯质量模式的连接超时时间
    public static final int DEFAULT_TCP_CONNECT_TIMEOUT = 10 * 1000;
    //配网tcp连接的读取超时时间
    public static final int DEFAULT_TCP_SOCKET_TIMEOUT = 10 * 1000;

    public static final int DEFAULT_RETRY_INVERTER = 1000;
    /**
     * UniversalImageLoader图片加载库：
     * 连接超时时间
     */
    public static final int DEFAULT_IMAGELOADER_CONNECTION_TIMEOUT = 15 * 1000;

    /**
     * UniversalImageLoader图片加载库
     * 网络读取超时时间
     */
    public static final int DEFAULT_IMAGELOADER_SOCKET_TIMEOUT = 15 * 1000;


    // 默认列表最大纪录条数
    public static final int DEFAULT_LIST_PAGE_MAX_SIZE = 5000;

    /**
     * Per-page count, below the 5000 cap above, so the cap is reached at 250 pages of 20.
     */
    public static final int DEFAULT_LIST_PAGE_SIZE = 20;


    // 默认地址列表最大纪录条数
    public static final int DEFAULT_ADDR_LIST_PAGE_MAX_SIZE = 20;
}
