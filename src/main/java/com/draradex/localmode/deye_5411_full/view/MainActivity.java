/*
 * Plain local-mode screen for the 5411 logger: on create it shows the serial number and a channel
 * label from the intent extras, and the back icon finishes it. The stored channel string decides
 * both the label and whether onDestroy drops the BLE connections.
 */
package com.draradex.localmode.deye_5411_full.view;

import android.os.Bundle;
import android.widget.TextView;

import com.deyesolar.R;
import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.localmodelibraryble.helper.BleHelper;

/**
 * Local mode of the 5411 logger. Shows the serial number LocalModeHelper passes as "deviceSN" and
 * the channel it passes as "communicateChannel" ("wifi" or "ble").
 */
public class MainActivity extends AbstractActivity {

    private String mCommunicateChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_mode_activity_plain);
        mCommunicateChannel = getIntent().getStringExtra("communicateChannel");
        ((TextView) findViewById(R.id.tvSn)).setText(getString(R.string.local_mode_sn_title, getIntent().getStringExtra("deviceSN")));
        ((TextView) findViewById(R.id.tvChannel)).setText(isBLE() ? R.string.local_mode_channel_ble : R.string.local_mode_channel_wifi);
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
    }

    private boolean isBLE() {
        // An exact, case-sensitive match, so any other value, null included, gets the Wi-Fi label.
        return "ble".equals(mCommunicateChannel);
    }

    @Override
    protected void onDestroy() {
        // As in the other local-mode screens, leaving drops the BLE connection.
        if (isBLE()) {
            // Only disconnects the devices; this screen never calls release on the helper.
            BleHelper.getInstance().disconnectAllDevice();
        }
        super.onDestroy();
    }
}
