/*
 * Builds a plain Dialog in code: a horizontal row on a white background holding an indeterminate
 * spinner with a grey message beside it. setMessage changes the text, which starts empty.
 */
package com.draradex.localmodelibrary2.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A waiting dialog: a spinner and a message.
 */
public class CustomLoading extends Dialog {

    private final TextView mTvMessage;

    public CustomLoading(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // Padding is given in pixels, not dp, so it looks smaller on denser screens.
        content.setPadding(32, 32, 32, 32);
        content.addView(new ProgressBar(context));
        mTvMessage = new TextView(context);
        mTvMessage.setTextColor(Color.DKGRAY);
        mTvMessage.setPadding(24, 0, 0, 0);
        content.addView(mTvMessage);
        setContentView(content);
    }

    public void setMessage(String message) {
        // Can be called before or after show; the text view exists from construction.
        mTvMessage.setText(message);
    }
}
