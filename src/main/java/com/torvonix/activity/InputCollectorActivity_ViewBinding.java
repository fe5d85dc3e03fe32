/*
 * Connects InputCollectorActivity's bound fields and click handlers to its layout. The constructor
 * finds each view under the given root, which is the window's decor view by default, and assigns
 * it to the matching field. It also sets debouncing listeners that call onBack, onDoubt,
 * onFlashlight and onConfirm. The four clickable views are kept here so that unbind can detach
 * their listeners. unbind clears the activity's fields and these references, and it may run only
 * once.
 */
package com.torvonix.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.deyesolar.R;
import com.draradex.commonwidget.widget.SubImageButton;
import com.torvonix.widget.SubButton;
import com.torvonix.widget.SubEditText;
import com.torvonix.widget.SubTextView;

public class InputCollectorActivity_ViewBinding implements Unbinder {
    private InputCollectorActivity target;

    private View btnBackView;
    private View btnDoubtView;
    private View btnFlashlightView;
    private View btnConfirmView;

    public InputCollectorActivity_ViewBinding(InputCollectorActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public InputCollectorActivity_ViewBinding(final InputCollectorActivity target, View source) {
        // Every lookup below is required: a missing id, or a view of the wrong class, fails at
        // once with the description string naming the field or method.
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onBack'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", SubImageButton.class);
        btnBackView = view;
        // The debouncing listener ignores a click that comes before it re-enables itself, so a
        // quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        // Views with no click handler are found and cast in a single call.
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
        // mIv1 has no handler, so only the field is assigned.
        target.mIv1 = Utils.findRequiredViewAsType(source, R.id.iv_1, "field 'mIv1'", ImageView.class);
    }

    @Override
    public void unbind() {
        InputCollectorActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind call fail at the check above.
        this.target = null;

        // Nulling the activity's fields releases its references to the views.
        target.btnBack = null;
        target.tvTitle = null;
        target.btnDoubt = null;
        target.btnFlashlight = null;
        target.etSn = null;
        target.btnConfirm = null;
        target.mIv1 = null;

        // The anonymous listeners hold the activity through target, so removing them breaks the
        // link from each kept view back to the activity.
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
