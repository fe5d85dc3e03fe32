/*
 * A plain Dialog whose only content is an indeterminate ProgressBar.
 */
package com.draradex.sensor.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown while the logger is read.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        // The back key and outside touches cannot close it; the caller must dismiss it.
        setCancelable(false);
    }
}
