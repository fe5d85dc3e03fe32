/*
 * Inflates a page whose whole layout is one RecyclerView, which serves both as the root and as
 * lvItemList.
 */
package com.draradex.localmode.deye_5412_full.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.draradex.localmode.deye_5412_full.R;

/**
 * View binding of layout local_dy5412_fragment_page.
 */
public final class LocalDy5412FragmentPageBinding implements ViewBinding {

    private final RecyclerView rootView;
    public final RecyclerView lvItemList;

    private LocalDy5412FragmentPageBinding(RecyclerView rootView) {
        this.rootView = rootView;
        // The list is the root itself, so no lookup by id is needed.
        lvItemList = rootView;
    }

    public static LocalDy5412FragmentPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies the layout parameters, but attaching happens separately through
        // addView. This way the returned view is always the RecyclerView, whereas inflate with
        // attachToRoot would return the parent.
        RecyclerView root = (RecyclerView) inflater.inflate(R.layout.local_dy5412_fragment_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LocalDy5412FragmentPageBinding(root);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
