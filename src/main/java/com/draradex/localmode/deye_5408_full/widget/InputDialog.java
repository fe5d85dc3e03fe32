/*
 * Number-entry dialog for one item: the title comes from the item, the hint from its unit, and the
 * field starts with the item's first shown value. The caller reads getInputValue in its confirm
 * listener, while cancel dismisses the dialog.
 */
package com.draradex.localmode.deye_5408_full.widget;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.draradex.localmode.deye_5408_full.R;
import com.draradex.localmode.deye_5408_full.bean.item.BaseItemEntity;

/**
 * Asks for a new number for an item, starting from its value. Confirming does not close the
 * dialog; the caller closes it once the value is written.
 */
public class InputDialog extends AlertDialog {

    private final EditText mEtInput;
    private View.OnClickListener mOnConfirmClickListener;

    public InputDialog(Context context, BaseItemEntity item) {
        super(context);
        setTitle(item.getItemTitle());
        mEtInput = new EditText(context);
        // Digits, a decimal point and a leading minus sign are accepted; the keyboard does not
        // check the value's range.
        mEtInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // A null unit leaves the field without a hint.
        mEtInput.setHint(item.getUnit());
        // Items without values start with an empty field; with several values only the first is
        // offered for editing.
        if (!item.getViewValues().isEmpty()) {
            mEtInput.setText(item.getViewValues().get(0));
        }
        setView(mEtInput);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.local_deye_5408_cancel), (dialog, which) -> dismiss());
        // A placeholder handler so that the button is created; show replaces it.
        setButton(BUTTON_POSITIVE, context.getString(R.string.local_deye_5408_confirm), (dialog, which) -> {
        });
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        mOnConfirmClickListener = listener;
    }

    public String getInputValue() {
        // Returns the raw text; parsing and checking it are up to the caller.
        return mEtInput.getText().toString();
    }

    @Override
    public void show() {
        // super.show must run first, because getButton returns null until the dialog has been
        // shown.
        super.show();
        // Replaces the button's own listener, which would close the dialog.
        getButton(BUTTON_POSITIVE).setOnClickListener(v -> {
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onClick(v);
            }
        });
    }
}
