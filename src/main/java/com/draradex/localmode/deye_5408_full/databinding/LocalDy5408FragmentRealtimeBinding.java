/*
 * Wraps the realtime layout, a catalog list and the item list of the chosen catalog, looked up
 * once when the binding is built.
 */
package com.draradex.localmode.deye_5408_full.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.draradex.localmode.deye_5408_full.R;

/**
 * View binding of layout local_dy5408_fragment_realtime.
 */
public final class LocalDy5408FragmentRealtimeBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final RecyclerView lvCatalog;
    public final RecyclerView lvItemList;

    private LocalDy5408FragmentRealtimeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        lvCatalog = rootView.findViewById(R.id.lvCatalog);
        lvItemList = rootView.findViewById(R.id.lvItemList);
    }

    public static LocalDy5408FragmentRealtimeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; the root is added to it by hand just when
        // attachToParent is true, so a null parent is allowed only when it is false.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.local_dy5408_fragment_realtime, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LocalDy5408FragmentRealtimeBinding(root);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
