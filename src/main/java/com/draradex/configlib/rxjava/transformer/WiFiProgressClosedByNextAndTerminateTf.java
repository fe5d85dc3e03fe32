/*
 * Wraps any step in a progress dialog tied to the activity. The dialog is shown on subscription
 * and closed by the first item, completion, error or unsubscription, whichever comes first.
 */
package com.draradex.configlib.rxjava.transformer;

import android.app.Dialog;

import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.configlib.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Shows a progress dialog from subscription until the first item, the end or unsubscription.
 */
public class WiFiProgressClosedByNextAndTerminateTf<T> implements Observable.Transformer<T, T> {
    private final AbstractActivity activity;

    public WiFiProgressClosedByNextAndTerminateTf(AbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public Observable<T> call(Observable<T> observable) {
        // A one-slot array lets the anonymous actions share and assign the dialog, since captured
        // locals must be final. One slot is made per compose call.
        final Dialog[] progress = new Dialog[1];
        final Action0 close = new Action0() {
            @Override
            public void call() {
                // This can run more than once, from next, terminate and unsubscribe. The isShowing
                // check makes later calls do nothing, and the null check covers a dialog that was
                // never shown because the activity was finishing.
                if (progress[0] != null && progress[0].isShowing()) {
                    progress[0].dismiss();
                }
            }
        };
        // doOnSubscribe sits above subscribeOn(mainThread), so the dialog is created on the main
        // thread. observeOn(mainThread) moves the next and terminate callbacks there, so dismiss
        // also runs on the main thread.
        return observable
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // No dialog is shown on an activity that is finishing, since its window is
                        // going away.
                        if (!activity.isFinishing()) {
                            progress[0] = new Dialog(activity);
                            progress[0].setContentView(R.layout.configlib_wifi_progress_dialog);
                            progress[0].setCancelable(false);
                            progress[0].show();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        close.call();
                    }
                })
                .doOnTerminate(close)
                .doOnUnsubscribe(close);
    }
}
