/*
 * Wraps a one-button alert in an RxJava Observable so the hotspot tip can be chained into the
 * configuration steps. The dialog appears on subscription, and the stream goes on once the button
 * is pressed.
 */
package com.draradex.configlib.dialog;

import android.content.DialogInterface;

import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.configlib.R;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Tells the user that the logger's hotspot has no internet and the phone must stay on it.
 */
public class ConnectToLoggerSecurityTipDialog {

    /**
     * Emits true once the user has read it.
     */
    public static Observable<Boolean> showRxConnectToLoggerTipDialog(final AbstractActivity activity) {
        // Each subscription builds and shows a new dialog. subscribeOn(mainThread) below makes
        // this happen on the main thread, whichever thread subscribes.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                new CustomAlertDialog.Builder(activity)
                        .setCancelByBackKey(false)
                        .setMessage(activity.getString(R.string.configlib_config_dialog_4))
                        .setPositiveButton(activity.getString(R.string.configlib_config_dialog_5), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The single button is the one place that emits, so the stream
                                // never emits false and stays open until the button is pressed.
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            }
                        })
                        .create()
                        .show();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
