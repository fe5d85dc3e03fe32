/*
 * Subclasses AppCompatImageButton, forwarding all three constructors unchanged, so inflating it
 * from XML works as it does for the base image button.
 */
package com.draradex.commonwidget.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class SubImageButton extends AppCompatImageButton {

    public SubImageButton(Context context) {
        super(context);
    }

    public SubImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
