/*
 * Inflates the debug screen layout and looks up, by id and only once, its title bar, three number
 * fields, a button and a time text, keeping them in public fields for the screen's code.
 */
package com.draradex.localmode.deye_5412_full.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.draradex.localmode.deye_5412_full.R;

/**
 * View binding of layout local_dy5412_activity_debug.
 */
public final class LocalDy5412ActivityDebugBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final LocalDy5412LayoutTitleBinding lyTitle;
    public final EditText etAddressNum;
    public final EditText etCommandNum;
    public final EditText etStartAddress;
    public final Button btnDebug;
    public final TextView tvTime;

    private LocalDy5412ActivityDebugBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The included title bar gets its own binding, so its back control and titles are reached
        // through lyTitle.
        lyTitle = new LocalDy5412LayoutTitleBinding(rootView.findViewById(R.id.lyTitle));
        etAddressNum = rootView.findViewById(R.id.etAddressNum);
        etCommandNum = rootView.findViewById(R.id.etCommandNum);
        etStartAddress = rootView.findViewById(R.id.etStartAddress);
        btnDebug = rootView.findViewById(R.id.btnDebug);
        tvTime = rootView.findViewById(R.id.tvTime);
    }

    public static LocalDy5412ActivityDebugBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent and not attached; the caller must add the root itself. The
        // cast requires the layout's root to be a LinearLayout, and a missing id leaves its field
        // null.
        return new LocalDy5412ActivityDebugBinding((LinearLayout) inflater.inflate(R.layout.local_dy5412_activity_debug, null, false));
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
