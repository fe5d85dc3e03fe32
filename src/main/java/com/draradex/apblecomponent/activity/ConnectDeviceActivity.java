/*
 * Opened for a result through startFrom, which packs collectorSn, localCommMode and isDark as
 * extras. onCreate puts the SN into the title and wires three buttons. Back closes the screen
 * without a result, and Wi-Fi returns at once. Bluetooth sends a read request through the shared
 * BleHelper and waits for the notify callback. Both success paths end in finishWith.
 */
package com.draradex.apblecomponent.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.deyesolar.R;
import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.commonutil.viewutil.ToastUtil;
import com.draradex.localmodelibraryble.helper.BleHelper;
import com.draradex.localmodelibraryble.listener.BleCommListener;
import com.draradex.sensor.model.SendOfRead;
import com.draradex.sensor.util.TextUtil;

import java.nio.charset.StandardCharsets;

/**
 * Lets the user pick how to reach the logger in local mode. Wi-Fi returns localCommMode 1 (the
 * caller then reads the inverter model over the logger's access point); Bluetooth connects to the
 * logger, reads the model (the "sensor") from its information frame and returns localCommMode 2.
 * Both return "collectorSn".
 */
public class ConnectDeviceActivity extends AbstractActivity {
    public static final int COMM_MODE_WIFI = 1;
    public static final int COMM_MODE_BLE = 2;

    private String collectorSn;

    /**
     * This form uses the light look; the five-argument form sets isDark.
     */
    public static void startFrom(Activity activity, String collectorSn, int localCommMode, int requestCode) {
        startFrom(activity, collectorSn, localCommMode, requestCode, false);
    }

    public static void startFrom(Activity activity, String collectorSn, int localCommMode, int requestCode, boolean isDark) {
        Intent intent = new Intent(activity, ConnectDeviceActivity.class);
        intent.putExtra("collectorSn", collectorSn);
        intent.putExtra("localCommMode", localCommMode);
        intent.putExtra("isDark", isDark);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_device_activity);
        // collectorSn is used for the title, the BLE read request and the result; a missing extra
        // leaves it null.
        collectorSn = getIntent().getStringExtra("collectorSn");
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.connect_device_title, collectorSn));
        // Dark mode repaints only the content background and the title text.
        if (getIntent().getBooleanExtra("isDark", false)) {
            findViewById(R.id.lyContent).setBackgroundColor(Color.BLACK);
            tvTitle.setTextColor(Color.WHITE);
        }
        // onBackKey finishes without setResult, so the caller gets RESULT_CANCELED and no extras.
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackKey());
        findViewById(R.id.btnWifi).setOnClickListener(v -> finishWith(COMM_MODE_WIFI, null));
        findViewById(R.id.btnBle).setOnClickListener(v -> readSensorOverBle());
    }

    private void readSensorOverBle() {
        BleHelper bleHelper = BleHelper.getInstance();
        bleHelper.connect();
        // The request is the text of a SendOfRead for this SN, sent as US-ASCII bytes; the answer
        // arrives in onNotifySuccess.
        bleHelper.write(new SendOfRead(collectorSn).toString().getBytes(StandardCharsets.US_ASCII), new BleCommListener() {
            @Override
            public void onWriteSuccess(byte[] value) {
            }

            @Override
            public void onWriteFailed(int status) {
            }

            @Override
            public void onNotifySuccess(byte[] value) {
                // The model sits in bytes 25 and 26 of the information frame, low byte first.
                String[] bytes = TextUtil.split(new String(value, StandardCharsets.US_ASCII).trim(), 2);
                // A null split, or 26 pieces or fewer, leaves no piece 26 to read. The user then
                // gets a toast and the screen stays open for another try.
                if (bytes == null || bytes.length <= 26) {
                    ToastUtil.showShort(mAppContext, getString(R.string.connect_device_ble_failed));
                    return;
                }
                // Piece 26 goes first: pieces 25 = "3C" and 26 = "01" give the sensor "013C".
                finishWith(COMM_MODE_BLE, bytes[26] + bytes[25]);
            }

            @Override
            public void onNotifyTimeout() {
                // A timeout only shows the toast and returns nothing, so the user can tap
                // Bluetooth again.
                ToastUtil.showShort(mAppContext, getString(R.string.connect_device_ble_failed));
            }
        });
    }

    /**
     * Every finish through this method is RESULT_OK; sensor is null on the Wi-Fi path.
     */
    private void finishWith(int localCommMode, String sensor) {
        Intent data = new Intent();
        data.putExtra("localCommMode", localCommMode);
        data.putExtra("collectorSn", collectorSn);
        data.putExtra("sensor", sensor);
        setResult(RESULT_OK, data);
        finish();
    }
}
