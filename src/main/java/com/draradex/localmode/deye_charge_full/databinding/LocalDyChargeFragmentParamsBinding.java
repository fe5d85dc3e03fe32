/*
 * Inflates the parameters fragment layout and finds the catalog list and the view pager that holds
 * the item lists.
 */
package com.draradex.localmode.deye_charge_full.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.draradex.localmode.deye_charge_full.R;

/**
 * View binding of layout local_dy_charge_fragment_params.
 */
public final class LocalDyChargeFragmentParamsBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final RecyclerView lvCatalog;
    public final ViewPager vpContent;

    private LocalDyChargeFragmentParamsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        lvCatalog = rootView.findViewById(R.id.lvCatalog);
        vpContent = rootView.findViewById(R.id.vpContent);
    }

    public static LocalDyChargeFragmentParamsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout parameters at this step. A caller that passes true
        // must not add the root again, because addView throws when a view already has a parent.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.local_dy_charge_fragment_params, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LocalDyChargeFragmentParamsBinding(root);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
