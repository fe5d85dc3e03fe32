/*
 * Inflates the main screen layout and keeps its back and refresh controls, the serial-number text
 * and the tab list as public fields, each looked up by id once.
 */
package com.draradex.localmode.deye_5412_full.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.draradex.localmode.deye_5412_full.R;

/**
 * View binding of layout local_dy5412_activity_main.
 */
public final class LocalDy5412ActivityMainBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView ivBack;
    public final TextView tvSn;
    public final TextView ivRefresh;
    public final RecyclerView lvTablist;

    private LocalDy5412ActivityMainBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // ivBack and ivRefresh are TextViews despite their names; a layout with another view type
        // under these ids fails here with a ClassCastException.
        ivBack = rootView.findViewById(R.id.ivBack);
        tvSn = rootView.findViewById(R.id.tvSn);
        ivRefresh = rootView.findViewById(R.id.ivRefresh);
        lvTablist = rootView.findViewById(R.id.lvTablist);
    }

    public static LocalDy5412ActivityMainBinding inflate(LayoutInflater inflater) {
        // Not attached to any parent, so the caller has to set the root as its content.
        return new LocalDy5412ActivityMainBinding((LinearLayout) inflater.inflate(R.layout.local_dy5412_activity_main, null, false));
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
