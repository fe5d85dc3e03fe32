/*
 * Shows the serial number and the Wi-Fi channel on the layout the BLE screen also uses, with a
 * back button that finishes the screen.
 */
package com.draradex.localmode.deye_5406_wifi.view;

import android.os.Bundle;
import android.widget.TextView;

import com.deyesolar.R;
import com.draradex.basecomponent.activity.AbstractActivity;

/**
 * Local mode of the 5406 logger over Wi-Fi. Shows the serial number LocalModeHelper passes as
 * "deviceSN".
 */
public class MainActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_mode_activity_plain);
        ((TextView) findViewById(R.id.tvSn)).setText(getString(R.string.local_mode_sn_title, getIntent().getStringExtra("deviceSN")));
        ((TextView) findViewById(R.id.tvChannel)).setText(R.string.local_mode_channel_wifi);
        // Back only finishes the screen; this screen opens and closes no connection itself.
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
    }
}
