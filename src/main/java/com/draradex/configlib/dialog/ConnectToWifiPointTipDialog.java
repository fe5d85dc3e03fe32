/*
 * Turns the join-a-network prompt into an Observable of the user's choice. Subscribing shows the
 * dialog, and the pressed button emits one boolean and completes. The caller decides what to do on
 * true or false; the dialog itself opens no settings screen.
 */
package com.draradex.configlib.dialog;

import android.content.DialogInterface;

import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.configlib.R;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Asks the user to join a Wi-Fi network in the system settings.
 */
public class ConnectToWifiPointTipDialog {

    /**
     * Emits true when the user goes to the settings, false when the user cancels.
     *
     * @param canCancel whether the dialog offers Cancel
     */
    public static Observable<Boolean> showRxConnectToApTipDialog(final AbstractActivity activity, final boolean canCancel,
                                                                 final String ssid) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // ssid is passed as a format argument of the message string, so the text names the
                // network to join. The dialog is built on the main thread because of subscribeOn
                // below.
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity)
                        .setCancelByBackKey(false)
                        .setMessage(activity.getString(R.string.configlib_config_dialog_1, ssid))
                        .setPositiveButton(activity.getString(R.string.configlib_config_dialog_3), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            }
                        });
                // Without canCancel there is no second button, so the stream can only emit true.
                if (canCancel) {
                    builder.setNegativeButton(activity.getString(R.string.configlib_customalertdialog_3), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // false tells the caller that the user declined; what follows is left
                            // to the subscriber.
                            subscriber.onNext(false);
                            subscriber.onCompleted();
                        }
                    });
                }
                builder.create().show();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
