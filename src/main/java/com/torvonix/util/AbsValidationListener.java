/*
 * Base Saripaar listener: a failure shows a short toast for the first invalid view, while
 * subclasses still supply onValidationSucceeded.
 */
package com.torvonix.util;

import android.content.Context;
import android.view.View;

import com.draradex.commonutil.viewutil.ToastUtil;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import java.util.List;

/**
 * A Saripaar listener whose failure shows the first error message as a toast.
 */
public abstract class AbsValidationListener implements Validator.ValidationListener {

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        if (errors == null || errors.isEmpty()) {
            return;
        }
        // Only the first error is shown; its collated message joins the messages of every rule
        // that view failed.
        ValidationError error = errors.get(0);
        View view = error.getView();
        Context context = view.getContext();
        ToastUtil.showShort(context, error.getCollatedErrorMessage(context));
    }
}
