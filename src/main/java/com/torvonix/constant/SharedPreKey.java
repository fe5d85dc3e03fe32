/*
 * Shared preference keys; MainApplication reads LAN as an int, defaulting to 0.
 */
package com.torvonix.constant;

/**
 * Preference keys of the values the JS side hands over.
 */
public class SharedPreKey {
    public static final String LAN = "lan";
    public static final String BASE_URL = "baseUrl";
    public static final String TOKEN = "token";
}
