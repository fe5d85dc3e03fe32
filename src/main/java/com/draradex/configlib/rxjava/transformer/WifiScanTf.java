/*
 * Wraps a Wi-Fi scan stream so that errors other than a TimeoutException resubscribe to the source
 * while the failure count stays within retryCount, and the whole chain stops when the activity is
 * destroyed.
 */
package com.draradex.configlib.rxjava.transformer;

import com.draradex.basecomponent.activity.AbstractActivity;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.functions.Func2;

/**
 * A Wi-Fi scan for a screen: a failed scan is made again up to retryCount times, except a
 * TimeoutException, which goes on at once; the scan ends with the screen.
 */
public class WifiScanTf<T> implements Observable.Transformer<T, T> {
    private final AbstractActivity activity;
    private final int retryCount;

    public WifiScanTf(AbstractActivity activity, int retryCount) {
        this.activity = activity;
        this.retryCount = retryCount;
    }

    @Override
    public Observable<T> call(Observable<T> observable) {
        // retry comes before compose, so destroy unbinds the retrying chain as a whole and no
        // resubscription starts once the screen is gone.
        return observable
                .retry(new Func2<Integer, Throwable, Boolean>() {
                    @Override
                    public Boolean call(Integer attempt, Throwable throwable) {
                        // The count starts at 1 on the first failure, so with retryCount 3,
                        // failures one to three resubscribe and the fourth error reaches the
                        // subscriber.
                        return !(throwable instanceof TimeoutException) && attempt <= retryCount;
                    }
                })
                .compose(activity.<T>bindUntilEvent(ActivityEvent.DESTROY));
    }
}
