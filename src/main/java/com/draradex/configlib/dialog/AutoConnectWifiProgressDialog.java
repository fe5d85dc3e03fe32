/*
 * Inflates a fixed layout and wires no listeners, so it stays up until the code that showed it
 * dismisses it.
 */
package com.draradex.configlib.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draradex.configlib.R;
import com.torvonix.dialog.BaseFragmentDialog;

/**
 * Shown while the phone joins the logger's hotspot by itself.
 */
public class AutoConnectWifiProgressDialog extends BaseFragmentDialog {

    public AutoConnectWifiProgressDialog() {
        // Set in the constructor so that the inherited flag is already false when the dialog is
        // first shown.
        canCancelByBackKey = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.configlib_auto_connect_wifi_progress_dialog_layout, container, false);
    }
}
