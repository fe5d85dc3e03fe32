/*
 * Opens the local-mode screen for a device chosen by its model type, over Wi-Fi or over BLE, or
 * tells the user that local mode is not supported. Both entry points check their inputs in the
 * same order: a null first argument or an empty serial number returns silently, and an empty model
 * type shows the not-supported message. Otherwise a switch on the exact model string picks the
 * target activity. Every launch except 5406 adds a communicateChannel extra naming the transport,
 * and any unlisted model takes the same not-supported path, which also disconnects every BLE
 * device.
 */
package com.calsaria.daltelix.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.deyesolar.R;
import com.draradex.commonutil.viewutil.ToastUtil;
import com.draradex.localmode.deye_5406_wifi.view.MainActivity;
import com.draradex.localmodelibraryble.helper.BleHelper;

public class LocalModeHelper {

    public static void gotoLocalMode4Wifi(Activity a, String deviceModelType, String deviceSn){
        // Nothing is shown for these two guards; only a missing model type gets the not-supported
        // message.
        if(a==null){
            return;
        }
        if(TextUtils.isEmpty(deviceSn)){
            return;
        }
        if(TextUtils.isEmpty(deviceModelType)){
            showNotSupportLocalModeDialog(a, deviceModelType);
            return;
        }
        // The string switch is exact and case-sensitive, so "5406 " with a trailing space goes to
        // default.
        switch (deviceModelType) {
            // Over Wi-Fi, 5406 uses its own Wi-Fi activity and sends no channel extra. The later
            // models each share one activity across both transports.
            case "5406": {
                Intent in = new Intent(a, MainActivity.class);
                in.putExtra("deviceSN", deviceSn);
                a.startActivity(in);
                break;
            }
            case "5407": {
                Intent in = new Intent(a, com.draradex.localmode.dy_5407_full.view.MainActivity.class);
                // The serial number goes under the key "device" here, not "deviceSN" as for the
                // other models.
                in.putExtra("device", deviceSn);
                in.putExtra("communicateChannel", "wifi");
                a.startActivity(in);
                break;
            }
            case "5408": {
                Intent in = new Intent(a, com.draradex.localmode.deye_5408_full.view.MainActivity.class);
                in.putExtra("deviceSN", deviceSn);
                in.putExtra("communicateChannel", "wifi");
                a.startActivity(in);
                break;
            }
            case "5411": {
                Intent in = new Intent(a, com.draradex.localmode.deye_5411_full.view.MainActivity.class);
                in.putExtra("deviceSN", deviceSn);
                in.putExtra("communicateChannel", "wifi");
                a.startActivity(in);
                break;
            }
            case "5412": {
                Intent in = new Intent(a, com.draradex.localmode.deye_5412_full.view.MainActivity.class);
                in.putExtra("deviceSN", deviceSn);
                in.putExtra("communicateChannel", "wifi");
                a.startActivity(in);
                break;
            }
            case "5417": {
                Intent in = new Intent(a, com.draradex.localmode.deye_5417_full.view.MainActivity.class);
                in.putExtra("deviceSN", deviceSn);
                in.putExtra("communicateChannel", "wifi");
                a.startActivity(in);
                break;
            }
            case "5429": {
                Intent in = new Intent(a, com.draradex.localmode.deye_charge_full.view.MainActivity.class);
                in.putExtra("deviceSN", deviceSn);
                in.putExtra("communicateChannel", "wifi");
                a.startActivity(in);
                break;
            }
            // Unlisted models end here, and this also disconnects every BLE device even on the
            // Wi-Fi path.
            default: {
                showNotSupportLocalModeDialog(a, deviceModelType);
                break;
            }
        }
    }

    /**
     * Follows gotoLocalMode4Wifi with the same guards and model list; when a model is added, both
     * switches need the same case.
     */
    public static void gotoLocalMode4Ble(Activity a, String deviceModelType, String deviceSn){
        if(a==null){
            return;
        }
        if(TextUtils.isEmpty(deviceSn)){
            return;
        }
        if(TextUtils.isEmpty(deviceModelType)){
            showNotSupportLocalModeDialog(a, deviceModelType);
            return;
        }
        switch (deviceModelType) {
            // Over BLE, 5406 has an activity separate from its Wi-Fi one, again without a channel
            // extra.
            case "5406": {
                Intent in = new Intent(a, com.draradex.localmode.deye_5406_ble.view.MainActivity.class);
                in.putExtra("deviceSN", deviceSn);
                a.startActivity(in);
                break;
            }
            case "5407": {
                Intent in = new Intent(a, com.draradex.localmode.dy_5407_full.view.MainActivity.class);
                in.putExtra("device", deviceSn);
                // The only difference from the Wi-Fi launch of 5407 is this "ble" channel value.
                in.putExtra("communicateChannel", "ble");
                a.startActivity(in);
                break;
            }
            case "5408": {
                Intent in = new Intent(a, com.draradex.localmode.deye_5408_full.view.MainActivity.class);
                in.putExtra("deviceSN", deviceSn);
                in.putExtra("communicateChannel", "ble");
                a.startActivity(in);
                break;
            }
            case "5411": {
                Intent in = new Intent(a, com.draradex.localmode.deye_5411_full.view.MainActivity.class);
                in.putExtra("deviceSN", deviceSn);
                in.putExtra("communicateChannel", "ble");
                a.startActivity(in);
                break;
            }
            case "5412": {
                Intent in = new Intent(a, com.draradex.localmode.deye_5412_full.view.MainActivity.class);
                in.putExtra("deviceSN", deviceSn);
                in.putExtra("communicateChannel", "ble");
                a.startActivity(in);
                break;
            }
            case "5417": {
                Intent in = new Intent(a, com.draradex.localmode.deye_5417_full.view.MainActivity.class);
                in.putExtra("deviceSN", deviceSn);
                in.putExtra("communicateChannel", "ble");
                a.startActivity(in);
                break;
            }
            case "5429": {
                Intent in = new Intent(a, com.draradex.localmode.deye_charge_full.view.MainActivity.class);
                in.putExtra("deviceSN", deviceSn);
                in.putExtra("communicateChannel", "ble");
                a.startActivity(in);
                break;
            }
            default: {
                showNotSupportLocalModeDialog(a, deviceModelType);
                break;
            }
        }
    }


    /**
     * Overload that passes an empty model type.
     */
    public static void showNotSupportLocalModeDialog(Context c) {
        showNotSupportLocalModeDialog(c, "");
    }

    /**
     * 断开所有蓝牙设备并提示不支持 local mode
     */
    public static void showNotSupportLocalModeDialog(Context c, String modelType) {

        // Disconnecting comes first, so every BLE connection held through BleHelper is dropped
        // before the toast, whichever transport the caller used.
        BleHelper.getInstance().disconnectAllDevice();
        ToastUtil.showLong(c, c.getResources().getString(R.string.local_mode_not_support_dialog_message));

    }

}
