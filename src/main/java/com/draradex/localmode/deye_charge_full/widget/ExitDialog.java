/*
 * Confirmation dialog with cancel and confirm buttons. Cancel closes it, while confirm only runs
 * the listener set through setOnConfirmClickListener and leaves closing to that listener.
 */
package com.draradex.localmode.deye_charge_full.widget;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.draradex.localmode.deye_charge_full.R;

/**
 * Asks before local mode is left.
 */
public class ExitDialog extends AlertDialog {

    private View.OnClickListener mOnConfirmClickListener;

    public ExitDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.local_deye_charge_exit_message));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.local_deye_charge_cancel), (dialog, which) -> dismiss());
        // An empty listener is still passed so the positive button is created; show then replaces
        // its default click handling, which would close the dialog.
        setButton(BUTTON_POSITIVE, context.getString(R.string.local_deye_charge_confirm), (dialog, which) -> {
        });
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        mOnConfirmClickListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // getButton returns null until the dialog is shown, so the handler can only be swapped
        // after super.show().
        getButton(BUTTON_POSITIVE).setOnClickListener(v -> {
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onClick(v);
            }
        });
    }
}
