/*
 * Wraps an AlertDialog that lists each option's value, with no row checked at first. A tap passes
 * the matching OptionRangeEntity to the listener without closing the dialog. setDefault can mark
 * the current option once the list view exists.
 */
package com.draradex.localmode.deye_charge_full.widget;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.draradex.localmode.deye_charge_full.R;
import com.draradex.localmode.deye_charge_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_charge_full.bean.item.OptionRangeEntity;

import java.util.List;

/**
 * Lists the options of an item; choosing one reports it at once. The caller closes the dialog
 * once the choice is written.
 */
public class SingleChoiceDialog {

    public interface SingleChoiceListener {
        void onSingleChoice(OptionRangeEntity option);
    }

    private final AlertDialog mDialog;
    private SingleChoiceListener mSingleChoiceListener;

    public SingleChoiceDialog(Context context, BaseItemEntity item) {
        List<OptionRangeEntity> options = item.getOptionRanges();
        // Option i is shown in row i, so which in the click handler indexes options directly.
        String[] values = new String[options.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = options.get(i).getValue();
        }
        mDialog = new AlertDialog.Builder(context)
                .setTitle(item.getItemTitle())
                .setSingleChoiceItems(values, -1, (dialog, which) -> {
                    if (mSingleChoiceListener != null) {
                        mSingleChoiceListener.onSingleChoice(options.get(which));
                    }
                })
                .setNegativeButton(R.string.local_deye_charge_cancel, null)
                .create();
    }

    public void setSingleChoiceListener(SingleChoiceListener listener) {
        mSingleChoiceListener = listener;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Marks the option at this position as the current one; call it after {@link #show()}.
     */
    public void setDefault(int position) {
        // Negative or too-large positions are ignored.
        if (position >= 0 && position < mDialog.getListView().getCount()) {
            mDialog.getListView().setItemChecked(position, true);
        }
    }
}
