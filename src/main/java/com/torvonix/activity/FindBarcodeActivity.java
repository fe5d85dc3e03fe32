/*
 * Shows a static help screen built from the find_bar_code_activity layout. Callers open it through
 * either startFrom overload, each of which hands an extras Bundle to AppUtil.startActivity_. The
 * back button closes it through AppUtil.finish_.
 */
package com.torvonix.activity;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.deyesolar.R;
import com.torvonix.base.AbstractActivity;
import com.torvonix.util.AppUtil;

import java.util.ArrayList;

public class FindBarcodeActivity extends AbstractActivity {

    public static void startFrom(final Activity ctx) {
        // Passes an empty Bundle, so the screen opens with no extras at all.
        Bundle bundle = new Bundle();
        AppUtil.startActivity_(ctx, FindBarcodeActivity.class, bundle);
    }

    /**
     * The same screen, with the caller's tips (may be null) under "tips".
     */
    public static void startFrom(final Activity ctx, ArrayList<String> tips) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("tips", tips);
        AppUtil.startActivity_(ctx, FindBarcodeActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_bar_code_activity);
        // Binding must follow setContentView, because the binding looks up btnBack in the views
        // that call creates and fails if it is absent.
        ButterKnife.bind(FindBarcodeActivity.this);
    }

    @OnClick(R.id.btnBack)
    void onBack() {
        AppUtil.finish_(mPActivity);
    }
}
