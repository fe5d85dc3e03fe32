/*
 * Wraps the parameters layout, a catalog list above a pager of item pages, and looks up both views
 * once.
 */
package com.draradex.localmode.deye_5408_full.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.draradex.localmode.deye_5408_full.R;

/**
 * View binding of layout local_dy5408_fragment_params.
 */
public final class LocalDy5408FragmentParamsBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final RecyclerView lvCatalog;
    public final ViewPager vpContent;

    private LocalDy5408FragmentParamsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        lvCatalog = rootView.findViewById(R.id.lvCatalog);
        vpContent = rootView.findViewById(R.id.vpContent);
    }

    public static LocalDy5408FragmentParamsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent gives the root layout params from it without attaching; when
        // attachToParent is true the root is added here, which needs a non-null parent.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.local_dy5408_fragment_params, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The lookups search the root itself, so whether it was attached above does not change
        // what they find.
        return new LocalDy5408FragmentParamsBinding(root);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
