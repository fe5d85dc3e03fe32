/*
 * Adds one delayed retry to any step. The source is subscribed to again after a pause, and a
 * second error ends the stream.
 */
package com.draradex.configlib.rxjava.transformer;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Tries a failed step once more after a second; a second failure goes on as the error.
 */
public class ConfigRetryTf<T> implements Observable.Transformer<T, T> {
    private static final int RETRY_COUNT = 1;
    private static final int RETRY_DELAY_SEC = 1;

    @Override
    public Observable<T> call(Observable<T> observable) {
        return observable.retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Throwable> errors) {
                // Each error is paired with the next number of range(1, 2). Error 1 gets a
                // one-second timer, and when it fires retryWhen subscribes again. Error 2 gets
                // Observable.error, which ends the stream with that error.
                return errors.zipWith(Observable.range(1, RETRY_COUNT + 1), new Func2<Throwable, Integer, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(Throwable throwable, Integer attempt) {
                        if (attempt > RETRY_COUNT) {
                            return Observable.error(throwable);
                        }
                        return Observable.timer(RETRY_DELAY_SEC, TimeUnit.SECONDS);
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
