/*
 * Binds an activity's back button by resource id and sends its debounced clicks to onBack. The
 * lookup root is the window's decor view unless another root is passed. Only the button's View is
 * kept here, because unbind needs it to remove the listener.
 */
package com.calsaria.daltelix.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calsaria.daltelix.R;

public class FindBarcodeActivity_ViewBinding implements Unbinder {
  private FindBarcodeActivity target;

  private View btnBackView;

  public FindBarcodeActivity_ViewBinding(FindBarcodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FindBarcodeActivity_ViewBinding(final FindBarcodeActivity target, View source) {
    this.target = target;

    View view;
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
    // Clearing target first makes the binding one-shot, so any later unbind call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
