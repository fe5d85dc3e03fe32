/*
 * Collects the title, message and two buttons on an AlertDialog.Builder and shows the dialog,
 * adapting View.OnClickListener callbacks to the dialog's button listener.
 */
package com.draradex.sensor.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A two-button dialog; a button runs its listener, then closes the dialog.
 */
public class CustomDialog {
    private final AlertDialog.Builder builder;

    public CustomDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setNegative(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, wrap(listener));
    }

    public void setPositive(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, wrap(listener));
    }

    public void show() {
        // Each call builds and shows a new dialog from the same builder.
        builder.show();
    }

    private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // No View exists here, so the listener receives null and must not use its
                    // argument.
                    listener.onClick(null);
                }
            }
        };
    }
}
