/*
 * Inflates the item list layout of a fragment and finds its refresh layout, list, progress bar and
 * loading overlay. The progress bar is wrapped in a binding of its own.
 */
package com.draradex.localmode.deye_charge_full.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.draradex.localmode.deye_charge_full.R;

/**
 * View binding of layout local_dy_charge_fragment_item_list.
 */
public final class LocalDyChargeFragmentItemListBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final SwipeRefreshLayout lyRefresh;
    public final RecyclerView lvItemList;
    public final LocalDyChargeLayoutLoadingBinding pbLoading;
    public final View lyLoading;

    private LocalDyChargeFragmentItemListBinding(FrameLayout rootView) {
        this.rootView = rootView;
        lyRefresh = rootView.findViewById(R.id.lyRefresh);
        lvItemList = rootView.findViewById(R.id.lvItemList);
        // The generic findViewById result is passed as a ProgressBar, so a view of another type
        // under pbLoading throws ClassCastException here.
        pbLoading = new LocalDyChargeLayoutLoadingBinding(rootView.findViewById(R.id.pbLoading));
        lyLoading = rootView.findViewById(R.id.lyLoading);
    }

    public static LocalDyChargeFragmentItemListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated against parent so that it gets its layout parameters, but it is not
        // attached yet; it is added by hand only when attachToParent is true.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.local_dy_charge_fragment_item_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LocalDyChargeFragmentItemListBinding(root);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
