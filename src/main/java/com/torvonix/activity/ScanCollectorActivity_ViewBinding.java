/*
 * Connects the activity's annotated fields and handlers to the inflated views. The constructor
 * looks up each required view by id, casts it, stores it in the activity, and installs listeners
 * that forward to onFlashlight, onPermission, onManual, onDoubt and onBack. Views that carry
 * listeners are also kept in fields here so that unbind can detach them. unbind clears the
 * activity's view fields and listeners, and it may be called only once.
 */
package com.torvonix.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.deyesolar.R;
import com.torvonix.widget.SubTextView;

public class ScanCollectorActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind finds null and throws.
   */
  private ScanCollectorActivity target;

  private View btnFlashlightView;

  private View llPermissionViewRef;

  private View btnManualView;

  private View btnDoubtView;

  private View btnBackView;

  public ScanCollectorActivity_ViewBinding(ScanCollectorActivity target) {
    // Without an explicit root, the window's decor view is searched, so the layout must already be
    // set, as onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public ScanCollectorActivity_ViewBinding(final ScanCollectorActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted field or method description when the id is
    // missing or the view has the wrong type.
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
    view = Utils.findRequiredView(source, R.id.ll_permission, "field 'llPermissionView' and method 'onPermission'");
    target.llPermissionView = Utils.castView(view, R.id.ll_permission, "field 'llPermissionView'", LinearLayout.class);
    llPermissionViewRef = view;
    // DebouncingOnClickListener ignores a click that comes right after one already being handled,
    // so a quick double tap does not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPermission();
      }
    });
    target.tvPermission = Utils.findRequiredViewAsType(source, R.id.tvPermission, "field 'tvPermission'", SubTextView.class);
    target.maskBgView = Utils.findRequiredView(source, R.id.fl_bg_mask, "field 'maskBgView'");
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

    // Activity fields are cleared first. Then each stored view loses its listener, so the views no
    // longer hold callbacks into the activity.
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
