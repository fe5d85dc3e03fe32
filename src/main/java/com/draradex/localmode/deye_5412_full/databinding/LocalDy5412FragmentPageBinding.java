package com.draradex.localmode.deye_5412_full.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.draradex.localmode.deye_5412_full.R;

/**
 * View binding of layout local_dy5412_fragment_page.
 */
public final class LocalDy5412FragmentPageBinding implements ViewBinding {

    private final TextView rootView;
    public final TextView tvUpdateTime;

    private LocalDy5412FragmentPageBinding(TextView rootView) {
        this.rootView = rootView;
        tvUpdateTime = rootView;
    }

    public static LocalDy5412FragmentPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        TextView root = (TextView) inflater.inflate(R.layout.local_dy5412_fragment_page, parent, false);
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
