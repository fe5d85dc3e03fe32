/*
 * Binds the scan screen by finding its title, scanner view, toolbar, help and permission texts and
 * mask view by id and storing them in the activity's fields. It also attaches listeners that call
 * back into the activity. The flashlight toggle reports check changes with the new state, while
 * the permission row and the manual, doubt and back buttons use debounced clicks. Views with
 * listeners are also held privately so unbind can detach them after clearing the activity's
 * fields, and a second unbind throws.
 */
package com.calsaria.daltelix.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.calsaria.daltelix.R;
import com.calsaria.daltelix.widget.SubTextView;

public class ScanCollectorActivity_ViewBinding implements Unbinder {
  private ScanCollectorActivity target;

  private View btnFlashlightView;

  private View llPermissionViewRef;

  private View btnManualView;

  private View btnDoubtView;

  private View btnBackView;

  public ScanCollectorActivity_ViewBinding(ScanCollectorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScanCollectorActivity_ViewBinding(final ScanCollectorActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", SubTextView.class);
    target.mQRCodeView = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'mQRCodeView'", ZXingView.class);
    view = Utils.findRequiredView(source, R.id.btnFlashlight, "field 'btnFlashlight' and method 'onFlashlight'");
    target.btnFlashlight = Utils.castView(view, R.id.btnFlashlight, "field 'btnFlashlight'", ToggleButton.class);
    btnFlashlightView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onFlashlight(p1);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
    target.tvCodeHelp = Utils.findRequiredViewAsType(source, R.id.tvCodeHelp, "field 'tvCodeHelp'", SubTextView.class);
    // The activity's field is llPermissionView, and this binder's copy of the same View is
    // llPermissionViewRef, used only for listener removal.
    view = Utils.findRequiredView(source, R.id.ll_permission, "field 'llPermissionView' and method 'onPermission'");
    target.llPermissionView = Utils.castView(view, R.id.ll_permission, "field 'llPermissionView'", LinearLayout.class);
    llPermissionViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPermission();
      }
    });
    target.tvPermission = Utils.findRequiredViewAsType(source, R.id.tvPermission, "field 'tvPermission'", SubTextView.class);
    // The mask is kept as a plain View, so no cast or type check is applied to it.
    target.maskBgView = Utils.findRequiredView(source, R.id.fl_bg_mask, "field 'maskBgView'");
    // The manual, doubt and back buttons have no activity field, only a click handler, so the
    // binder's private reference is the only handle for detaching them.
    view = Utils.findRequiredView(source, R.id.btnManual, "method 'onManual'");
    btnManualView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManual();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDoubt, "method 'onDoubt'");
    btnDoubtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoubt();
      }
    });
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
    ScanCollectorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.mQRCodeView = null;
    target.btnFlashlight = null;
    target.toolbar = null;
    target.tvCodeHelp = null;
    target.llPermissionView = null;
    target.tvPermission = null;
    target.maskBgView = null;

    ((CompoundButton) btnFlashlightView).setOnCheckedChangeListener(null);
    btnFlashlightView = null;
    llPermissionViewRef.setOnClickListener(null);
    llPermissionViewRef = null;
    btnManualView.setOnClickListener(null);
    btnManualView = null;
    btnDoubtView.setOnClickListener(null);
    btnDoubtView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
