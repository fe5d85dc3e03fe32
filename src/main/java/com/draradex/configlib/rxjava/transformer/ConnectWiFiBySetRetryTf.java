/*
 * Retries the connection check only for the two not-yet-connected errors, with a count and pause
 * set by the caller.
 */
package com.draradex.configlib.rxjava.transformer;

import com.draradex.configlib.exception.ConnectWiFiBySetException;
import com.draradex.configlib.exception.HaveNotConnectToSomeWiFiException;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Back from the Wi-Fi settings the connection may still be coming up: a check that found the
 * phone on another network or on none is made again, count times, intervalSec apart. Other errors,
 * and the last of these, go on.
 */
public class ConnectWiFiBySetRetryTf<T> implements Observable.Transformer<T, T> {
    private final int count;
    private final int intervalSec;

    public ConnectWiFiBySetRetryTf(int count, int intervalSec) {
        this.count = count;
        this.intervalSec = intervalSec;
    }

    @Override
    public Observable<T> call(Observable<T> observable) {
        return observable.retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Throwable> errors) {
                // Numbering the errors with range(1, count + 1) counts the attempts. With count 3
                // and intervalSec 2, the first three such errors each wait two seconds before
                // retryWhen subscribes again, and the fourth is passed on. A count of 0 passes the
                // first error straight on.
                return errors.zipWith(Observable.range(1, count + 1), new Func2<Throwable, Integer, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(Throwable throwable, Integer attempt) {
                        boolean notYet = throwable instanceof ConnectWiFiBySetException
                                || throwable instanceof HaveNotConnectToSomeWiFiException;
                        // Any other error is passed on at once, whatever the attempt number, so
                        // only network-state failures are waited out.
                        if (!notYet || attempt > count) {
                            return Observable.error(throwable);
                        }
                        return Observable.timer(intervalSec, TimeUnit.SECONDS);
                    }
                }).flatMap(new Func1<Observable<Long>, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(Observable<Long> next) {
                        return next;
                    }
                });
            }
        });
    }
}
