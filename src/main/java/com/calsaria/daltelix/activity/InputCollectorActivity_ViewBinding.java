/*
 * Finds the input screen's views by resource id, stores typed references in the activity's fields,
 * and wires debounced click listeners for back, doubt, flashlight and confirm to the matching
 * activity methods. Each clickable view is also kept in a private field of this binder. That lets
 * unbind detach its listener after the activity's own fields have been nulled. The binder is
 * single-use: unbind clears its target, and a second call throws.
 */
package com.calsaria.daltelix.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calsaria.daltelix.R;
import com.calsaria.daltelix.widget.SubButton;
import com.calsaria.daltelix.widget.SubEditText;
import com.calsaria.daltelix.widget.SubTextView;
import com.draradex.commonwidget.widget.SubImageButton;

public class InputCollectorActivity_ViewBinding implements Unbinder {
  private InputCollectorActivity target;

  private View btnBackView;

  private View btnDoubtView;

  private View btnFlashlightView;

  private View btnConfirmView;

  /**
   * The decor view is the lookup root, so the layout must already be set when this runs, since
   * each required lookup fails when its id is absent.
   */
  public InputCollectorActivity_ViewBinding(InputCollectorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InputCollectorActivity_ViewBinding(final InputCollectorActivity target, View source) {
    this.target = target;

    View view;
    // Each clickable view is fetched once, then cast to the field's type and also kept untyped for
    // the listener, so the field and the click target are always the same object.
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onBack'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", SubImageButton.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    // Display-only views such as the title, the serial input and the image get a field but no
    // listener, and so no private reference here.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", SubTextView.class);
    view = Utils.findRequiredView(source, R.id.btnDoubt, "field 'btnDoubt' and method 'onDoubt'");
    target.btnDoubt = Utils.castView(view, R.id.btnDoubt, "field 'btnDoubt'", SubImageButton.class);
    btnDoubtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoubt();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFlashlight, "field 'btnFlashlight' and method 'onFlashlight'");
    target.btnFlashlight = Utils.castView(view, R.id.btnFlashlight, "field 'btnFlashlight'", SubImageButton.class);
    btnFlashlightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashlight();
      }
    });
    target.etSn = Utils.findRequiredViewAsType(source, R.id.etSn, "field 'etSn'", SubEditText.class);
    view = Utils.findRequiredView(source, R.id.btnConfirm, "field 'btnConfirm' and method 'onConfirm'");
    target.btnConfirm = Utils.castView(view, R.id.btnConfirm, "field 'btnConfirm'", SubButton.class);
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirm();
      }
    });
    target.mIv1 = Utils.findRequiredViewAsType(source, R.id.iv_1, "field 'mIv1'", ImageView.class);
  }

  @Override
  public void unbind() {
    InputCollectorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.tvTitle = null;
    target.btnDoubt = null;
    target.btnFlashlight = null;
    target.etSn = null;
    target.btnConfirm = null;
    target.mIv1 = null;

    // Listeners are removed through the binder's own references because the activity's fields were
    // nulled just above.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnDoubtView.setOnClickListener(null);
    btnDoubtView = null;
    btnFlashlightView.setOnClickListener(null);
    btnFlashlightView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
  }
}
