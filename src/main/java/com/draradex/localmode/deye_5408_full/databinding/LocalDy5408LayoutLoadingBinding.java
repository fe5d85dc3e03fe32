/*
 * Wraps a progress bar that is the whole layout; it has no inflate method and is built only by
 * bindings in this package from a view they already found.
 */
package com.draradex.localmode.deye_5408_full.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of layout local_dy5408_layout_loading.
 */
public final class LocalDy5408LayoutLoadingBinding implements ViewBinding {

    private final ProgressBar rootView;

    LocalDy5408LayoutLoadingBinding(ProgressBar rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
