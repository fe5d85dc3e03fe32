/*
 * Inflates the main activity layout and looks up its back and refresh text views, serial-number
 * text and content frame once, so callers can use the fields instead of calling findViewById.
 */
package com.draradex.localmode.deye_charge_full.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.draradex.localmode.deye_charge_full.R;

/**
 * View binding of layout local_dy_charge_activity_main.
 */
public final class LocalDyChargeActivityMainBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView ivBack;
    public final TextView tvSn;
    public final TextView ivRefresh;
    public final FrameLayout lyContent;

    private LocalDyChargeActivityMainBinding(LinearLayout rootView) {
        this.rootView = rootView;
        ivBack = rootView.findViewById(R.id.ivBack);
        tvSn = rootView.findViewById(R.id.tvSn);
        ivRefresh = rootView.findViewById(R.id.ivRefresh);
        lyContent = rootView.findViewById(R.id.lyContent);
    }

    public static LocalDyChargeActivityMainBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent, so the layout parameters of its XML root are
        // dropped, and the caller must attach the root itself, for example as the activity
        // content.
        return new LocalDyChargeActivityMainBinding((LinearLayout) inflater.inflate(R.layout.local_dy_charge_activity_main, null, false));
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
