/*
 * Dialog fragment that shows the SmartLink mode instructions from a fixed layout and closes itself
 * from its Done button.
 */
package com.draradex.configlib.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draradex.configlib.R;
import com.torvonix.dialog.BaseFragmentDialog;

/**
 * How to put the logger into SmartLink mode.
 */
public class SmartlinkModeSetTipDialog extends BaseFragmentDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.configlib_smartlink_mode_set_tip_dialog_layout, container, false);
        // dismissAllowingStateLoss closes the dialog even if the host has already saved its state,
        // where dismiss would throw.
        view.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
