/*
 * Wraps a title bar that its parent binding has already inflated and found, and looks up the bar's
 * back control and two title texts.
 */
package com.draradex.localmode.deye_5412_full.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.draradex.localmode.deye_5412_full.R;

/**
 * View binding of layout local_dy5412_layout_title.
 */
public final class LocalDy5412LayoutTitleBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView ivBack;
    public final TextView tvParentTitle;
    public final TextView tvChildTitle;

    /**
     * Package-private, so only bindings in this package create it; the root passed in must be the
     * title bar's LinearLayout.
     */
    LocalDy5412LayoutTitleBinding(LinearLayout rootView) {
        this.rootView = rootView;
        ivBack = rootView.findViewById(R.id.ivBack);
        tvParentTitle = rootView.findViewById(R.id.tvParentTitle);
        tvChildTitle = rootView.findViewById(R.id.tvChildTitle);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
