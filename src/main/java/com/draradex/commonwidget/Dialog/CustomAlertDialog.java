/*
 * Adds no behavior; its one constructor passes the context unchanged to the widget library's
 * dialog.
 */
package com.draradex.commonwidget.Dialog;

import android.content.Context;

/**
 * The app's alert dialog (built with its Builder) under the widget library's name.
 */
public class CustomAlertDialog extends com.torvonix.dialog.CustomAlertDialog {

    public CustomAlertDialog(Context context) {
        super(context);
    }
}
