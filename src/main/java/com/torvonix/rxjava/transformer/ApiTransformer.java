/*
 * Builds a Transformer that adds retries, schedulers, an optional progress dialog and lifecycle
 * binding to an API Observable, in a fixed order. dismiss closes the dialog from every exit path.
 */
package com.torvonix.rxjava.transformer;

import android.app.ProgressDialog;

import com.draradex.basecomponent.activity.AbstractActivity;
import com.torvonix.base.AbstractAppCompatActivity;
import com.torvonix.rxjava.retryfun.ApiFailedRetryFun;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The common treatment of an API call: network on an IO thread, answer on the main thread,
 * retries by ApiFailedRetryFun, an optional progress dialog, and unsubscription when the screen
 * is destroyed.
 */
public class ApiTransformer {

    public static <T> Observable.Transformer<T, T> apiTransformer(final AbstractActivity ctx, final boolean isShowProgress) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // retryWhen sits before subscribeOn, so each retry resubscribes to the source on
                // the IO scheduler.
                Observable<T> result = observable
                        .retryWhen(new ApiFailedRetryFun(ctx))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                if (isShowProgress) {
                    // A one-element array, so the lambdas can store and read the dialog they
                    // share.
                    final ProgressDialog[] progress = new ProgressDialog[1];
                    // The second subscribeOn makes the doOnSubscribe action, and so the dialog,
                    // run on the main thread; the IO one nearer the source still governs the
                    // request. The dialog is indeterminate and not cancelable.
                    result = result
                            .doOnSubscribe(() -> progress[0] = ProgressDialog.show(ctx, null, null, true, false))
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .doOnTerminate(() -> dismiss(progress[0]))
                            .doOnUnsubscribe(() -> dismiss(progress[0]));
                }
                // Bound last, so destroying the activity ends the whole chain and the unsubscribe
                // hook dismisses the dialog.
                return result.compose(ctx.<T>bindUntilEvent(ActivityEvent.DESTROY));
            }
        };
    }

    public static <T> Observable.Transformer<T, T> apiTransformer(final AbstractAppCompatActivity ctx, final boolean isShowProgress) {
        return apiTransformer((AbstractActivity) ctx, isShowProgress);
    }

    /**
     * Checks isShowing, so both terminate and unsubscribe can call it.
     */
    private static void dismiss(ProgressDialog progress) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
