/*
 * Wires the screen's back button to onBack. The constructor finds btnBack under the given root
 * view, which is the window's decor view by default, and sets a debouncing click listener on it.
 * The view is kept so that unbind can detach the listener later.
 */
package com.torvonix.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.deyesolar.R;

public class FindBarcodeActivity_ViewBinding implements Unbinder {
    private FindBarcodeActivity target;

    private View btnBackView;

    public FindBarcodeActivity_ViewBinding(FindBarcodeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public FindBarcodeActivity_ViewBinding(final FindBarcodeActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when btnBack is missing from the layout, and the description
        // string names the member that needed it in that error.
        view = Utils.findRequiredView(source, R.id.btnBack, "method 'onBack'");
        btnBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
    }

    @Override
    public void unbind() {
        FindBarcodeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the listener is detached, so a second unbind call trips the
        // check above.
        this.target = null;

        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
