/*
 * Turns one log event into a stored row. The call's code, level and message are joined with the
 * current time and the shared run details, then written at once.
 */
package com.draradex.configlib.help;

import android.content.Context;

import com.draradex.configlib.bean.LoggerBean;
import com.draradex.configlib.db.LoggerDao;

/**
 * Writes the configuration log: one row per event code, with the details of the current run.
 */
public class WiFiLoggerHelper {

    /**
     * The insert runs on the calling thread, and its row id is not returned. A call from the main
     * thread therefore writes to the database on the main thread.
     */
    public static void addLog(Context context, int code, int level, String msg) {
        WiFiLoggerDataInstance data = WiFiLoggerDataInstance.getInstance();
        LoggerBean bean = new LoggerBean();
        bean.setCode(code);
        bean.setLevel(level);
        bean.setMsg(msg);
        bean.setTime(System.currentTimeMillis());
        bean.setDeviceSn(data.getDeviceSn());
        bean.setDeviceType(data.getDeviceType());
        bean.setDeviceModel(data.getDeviceModel());
        bean.setDeviceHardwareVersion(data.getDeviceHardwareVersion());
        bean.setFirmwareVersion(data.getFirmwareVersion());
        bean.setUid(data.getUid());
        bean.setAppMarket(data.getAppMarket());
        bean.setRouterMac(data.getRouterMac());
        bean.setRouterSSID(data.getRouterSSID());
        LoggerDao.getInStance(context).insert(bean);
    }
}
