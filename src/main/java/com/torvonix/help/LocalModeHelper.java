/*
 * Starts a local-mode screen for a device serial, chosen by sensor model string and by channel,
 * Wi-Fi or BLE. Both entry methods share the same guards: a null activity or an empty serial
 * returns silently, while an empty or unmatched sensor shows a long toast. Model 5406 has separate
 * Wi-Fi and BLE screens, while 5407 and 5411 each use one screen and receive the channel in a
 * communicateChannel extra.
 */
package com.torvonix.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.deyesolar.R;
import com.draradex.commonutil.viewutil.ToastUtil;
import com.draradex.localmode.deye_5406_wifi.view.MainActivity;

/**
 * 本地模式切换助手
 */
public class LocalModeHelper {

    /**
     * 切换到本地模式wifi
     *
     * @param mPActivity  当前页面
     * @param sensor      传感器型号
     * @param collectorSn sn序列号
     */
    public static void gotoLocalMode4Wifi(Activity mPActivity, String sensor, String collectorSn) {
        // These two guards exit with no message, unlike a bad sensor, which shows a toast.
        if (mPActivity == null) {
            return;
        }
        if (TextUtils.isEmpty(collectorSn)) {
            return;
        }
        // Tested before the switch, since switching on a null String throws NullPointerException.
        if (TextUtils.isEmpty(sensor)) {
            showNotSupportLocalModeDialog(mPActivity, sensor);
            return;
        }
        switch (sensor) {
            case "5406": {
                Intent intent = new Intent(mPActivity, MainActivity.class);
                // The extra key for the serial depends on the model: "deviceSN" for 5406 and 5411,
                // "device" for 5407, each passed exactly as written.
                intent.putExtra("deviceSN", collectorSn);
                mPActivity.startActivity(intent);
                break;
            }
            case "5407": {
                Intent intent = new Intent(mPActivity, com.draradex.localmode.dy_5407_full.view.MainActivity.class);
                intent.putExtra("device", collectorSn);
                intent.putExtra("communicateChannel", "wifi");
                mPActivity.startActivity(intent);
                break;
            }
            case "5411": {
                Intent intent = new Intent(mPActivity, com.draradex.localmode.deye_5411_full.view.MainActivity.class);
                intent.putExtra("deviceSN", collectorSn);
                intent.putExtra("communicateChannel", "wifi");
                mPActivity.startActivity(intent);
                break;
            }
            // Any sensor string other than the three listed, compared case-sensitively, ends in
            // the toast.
            default:
                showNotSupportLocalModeDialog(mPActivity, sensor);
                break;
        }
    }

    /**
     * 切换到本地模式ble
     *
     * @param mPActivity  当前页面
     * @param sensor      传感器型号
     * @param collectorSn sn序列号
     */
    public static void gotoLocalMode4Ble(Activity mPActivity, String sensor, String collectorSn) {
        if (mPActivity == null) {
            return;
        }
        if (TextUtils.isEmpty(collectorSn)) {
            return;
        }
        // Same null-safe check as in the Wi-Fi path.
        if (TextUtils.isEmpty(sensor)) {
            showNotSupportLocalModeDialog(mPActivity, sensor);
            return;
        }
        switch (sensor) {
            case "5406": {
                // The BLE 5406 screen is a different class from the Wi-Fi one and gets no
                // communicateChannel extra.
                Intent intent = new Intent(mPActivity, com.draradex.localmode.deye_5406_ble.view.MainActivity.class);
                intent.putExtra("deviceSN", collectorSn);
                mPActivity.startActivity(intent);
                break;
            }
            case "5407": {
                Intent intent = new Intent(mPActivity, com.draradex.localmode.dy_5407_full.view.MainActivity.class);
                intent.putExtra("device", collectorSn);
                intent.putExtra("communicateChannel", "ble");
                mPActivity.startActivity(intent);
                break;
            }
            case "5411": {
                Intent intent = new Intent(mPActivity, com.draradex.localmode.deye_5411_full.view.MainActivity.class);
                intent.putExtra("deviceSN", collectorSn);
                intent.putExtra("communicateChannel", "ble");
                mPActivity.startActivity(intent);
                break;
            }
            default:
                showNotSupportLocalModeDialog(mPActivity, sensor);
                break;
        }
    }

    /**
     * 不支持本地模式
     *
     * @param mContext 当前环境
     */
    public static void showNotSupportLocalModeDialog(Context mContext) {
        // Passes an empty sensor string.
        showNotSupportLocalModeDialog(mContext, "");
    }

    /**
     * 不支持本地模式
     *
     * @param mContext 当前环境
     * @param sensor   传感器型号
     */
    public static void showNotSupportLocalModeDialog(Context mContext, String sensor) {
        // Shows the fixed local_mode_not_support_dialog_message string as a long toast, whatever
        // the sensor.
        ToastUtil.showLong(mContext, mContext.getResources().getString(R.string.local_mode_not_support_dialog_message));
    }

}
