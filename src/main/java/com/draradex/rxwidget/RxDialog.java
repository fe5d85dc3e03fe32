/*
 * Turns a two-button AlertDialog into a single-item Observable that completes when either button
 * is pressed.
 */
package com.draradex.rxwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Dialogs as Observables.
 */
public class RxDialog {

    /**
     * Emits true for ok, false for cancel, then completes.
     */
    public static Observable<Boolean> showOKAndCancelDialog(final Activity activity, final String title, final String message,
                                                            final String ok, final String cancel) {
        // Each subscription builds and shows its own dialog; nothing is shown until something
        // subscribes.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // The dialog is not cancelable, so the back key and outside touches cannot close
                // it without a value.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            }
                        })
                        .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                subscriber.onNext(false);
                                subscriber.onCompleted();
                            }
                        })
                        .show();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
