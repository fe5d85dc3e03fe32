/*
 * Subclasses AppCompatButton with all three constructors forwarding unchanged, so it behaves
 * exactly like the base button in layouts and code.
 */
package com.draradex.commonwidget.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class SubButton extends AppCompatButton {

    public SubButton(Context context) {
        super(context);
    }

    public SubButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
