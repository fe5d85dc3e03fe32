/*
 * Transformer over RxPermissions results. flatMap turns each refusal into an exception, and
 * retryWhen numbers those errors and answers a retryable one with askAgain's dialog. The dialog's
 * positive button resubscribes to the permission stream; its negative button ends the stream with
 * the refusal.
 */
package com.torvonix.rxjava.transformer;

import android.app.Activity;
import android.content.DialogInterface;

import com.tbruyelle.rxpermissions.Permission;
import com.torvonix.dialog.CustomAlertDialog;
import com.torvonix.exception.PermissionRefuseException;
import com.torvonix.exception.PermissionRefusedNeverAskException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The answer to a permission request: a granted permission passes; a refused one for which the
 * system offers a rationale shows it, and the user ignores (PermissionRefuseException) or asks
 * again, up to retryCount times; one refused for good ends in
 * PermissionRefusedNeverAskException.
 */
public class PermissionTransformer {

    /**
     * refusedMessage becomes both the exception message and the dialog title; rationaleMessage is
     * the dialog body.
     */
    public static Observable.Transformer<Permission, Permission> retryTransformer(final Activity activity, final int retryCount,
                                                                               final String refusedMessage, final String rationaleMessage,
                                                                               final String ignoreText, final String retryText) {
        return new Observable.Transformer<Permission, Permission>() {
            @Override
            public Observable<Permission> call(Observable<Permission> permissions) {
                // shouldShowRequestPermissionRationale tells a refusal that may be asked again
                // from one refused for good. With several permissions, the first refusal ends the
                // stream, and a retry resubscribes to all of them. With retryCount 1, the first
                // retryable refusal shows the dialog and a second one passes on; a never-ask
                // refusal passes on at once.
                return permissions
                        .flatMap(permission -> permission.granted ? Observable.just(permission)
                                : Observable.<Permission>error(permission.shouldShowRequestPermissionRationale
                                ? new PermissionRefuseException(refusedMessage)
                                : new PermissionRefusedNeverAskException(refusedMessage)))
                        .retryWhen(errors -> errors
                                .zipWith(Observable.range(1, retryCount + 1), (throwable, attempt) ->
                                        throwable instanceof PermissionRefuseException && attempt <= retryCount
                                                ? askAgain(activity, (PermissionRefuseException) throwable, refusedMessage,
                                                rationaleMessage, ignoreText, retryText)
                                                : Observable.error(throwable))
                                .flatMap(retry -> retry));
            }
        };
    }

    /**
     * Shows the rationale; emits when the user asks again, fails with the refusal otherwise.
     */
    private static Observable<Object> askAgain(final Activity activity, final PermissionRefuseException refusal, final String title,
                                               final String message, final String ignoreText, final String retryText) {
        // Subscribes on the main thread, where the dialog must be built. The back key cannot close
        // the dialog.
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {
                new CustomAlertDialog.Builder(activity).setCancelByBackKey(false)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(ignoreText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ignoring fails with the original refusal, which retryWhen passes
                                // on as the stream's final error.
                                subscriber.onError(refusal);
                            }
                        })
                        .setPositiveButton(retryText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The emitted value is unused: any item makes retryWhen
                                // resubscribe, and completion ends this one-shot observable.
                                subscriber.onNext(which);
                                subscriber.onCompleted();
                            }
                        }).create().show();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
