/*
 * Holds the parsed support-check reply. data carries the channel list and localCommMode, and the
 * mode stays a string, so a value such as "-1" is compared or parsed as text.
 */
package com.calsaria.daltelix.okhttp.retBean;

import com.torvonix.okhttp.retBean.BaseRetBean;

/**
 * The cloud's answer on whether a logger supports local mode. Any field may be null.
 */
public class CheckDeviceSupportBean extends BaseRetBean {

    public DataBean data;

    public static class DataBean {
        /**
         * The systems that may use the logger locally; empty means all of them.
         */
        public String[] channels;
        /**
         * -1 no local mode, 1 over the logger's Wi-Fi, other values over BLE.
         */
        public String localCommMode;
    }
}
