/*
 * Wraps a progress bar that has no layout of its own to inflate; the item list binding builds it
 * from the view it finds.
 */
package com.draradex.localmode.deye_charge_full.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of layout local_dy_charge_layout_loading.
 */
public final class LocalDyChargeLayoutLoadingBinding implements ViewBinding {

    private final ProgressBar rootView;

    LocalDyChargeLayoutLoadingBinding(ProgressBar rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
