/*
 * Base DialogFragment that keeps two cancel flags and applies them to the framework dialog when
 * its view is created. Setters push later changes straight to the dialog if one exists.
 * singletonShow adds the fragment only when it is neither showing, added nor attached to a
 * manager, so repeated calls add it at most once. singletonDismiss acts only on a showing dialog,
 * and both methods allow state loss so they can run after state is saved.
 */
package com.torvonix.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.torvonix.util.ExceptionUtil;

public class BaseFragmentDialog extends DialogFragment {
    protected Dialog dialog;
    protected boolean canCancelOnTouchOutSide = false;//监听屏幕触摸外部来关闭对话框
    protected boolean canCancelByBackKey = true;//监听屏幕back键关闭对话框

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flags are applied here, once the dialog exists, and the title feature is requested
        // before any content is set, as Android requires.
        dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(canCancelByBackKey);
        dialog.setCanceledOnTouchOutside(canCancelOnTouchOutSide);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return null;
    }


    public boolean isShowingDialog() {
        // No dialog exists before the fragment is shown or after it is torn down, so both cases
        // count as not showing.
        if (getDialog() == null) {
            return false;
        }

        return getDialog().isShowing();
    }

    public void singletonShow(FragmentManager manager, String tag) {
        // isShowingDialog catches a dialog already on screen and isAdded one already added. An add
        // still queued is only caught by getFragmentManager, which the add sets at once.
        if (!isShowingDialog() && !this.isAdded() && getFragmentManager() == null) {
            // A failed add is passed to ExceptionUtil and not rethrown, so the caller continues
            // and the dialog simply stays hidden.
            try {
                manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
            } catch (Exception e) {
                ExceptionUtil.handleException(e);
            }
        }
    }

    public void singletonShow(FragmentManager manager) {
        // Every instance of one class shares this tag; Java returns a null canonical name for
        // anonymous and local classes.
        String tag = this.getClass().getCanonicalName();
        singletonShow(manager, tag);
    }

    public void singletonDismiss() {
        // A dialog that has been added but is not yet showing is left in place.
        if (isShowingDialog()) {
            dismissAllowingStateLoss();
        }
    }


    public boolean isCanCancelOnTouchOutSide() {
        return canCancelOnTouchOutSide;
    }


    public void setCanCancelOnTouchOutSide(boolean canCancelOnTouchOutSide) {
        this.canCancelOnTouchOutSide = canCancelOnTouchOutSide;

        // The field is always stored; if no dialog exists yet, onCreateView applies it when the
        // dialog is created.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(this.canCancelOnTouchOutSide);
        }
    }


    public boolean isCanCancelByBackKey() {
        return canCancelByBackKey;
    }

    public void setCanCancelByBackKey(boolean canCancelByBackKey) {
        this.canCancelByBackKey = canCancelByBackKey;

        if (getDialog() != null) {
            getDialog().setCancelable(this.canCancelByBackKey);
        }
    }

}
