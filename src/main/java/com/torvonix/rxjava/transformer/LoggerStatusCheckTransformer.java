/*
 * Transformer that resubscribes to the source after a delay while it fails with
 * ConfigServerVerfyNoEnoughDataException. Errors are numbered against a range to cap the attempts.
 */
package com.torvonix.rxjava.transformer;

import com.torvonix.constant.Constant;
import com.torvonix.exception.ConfigServerVerfyNoEnoughDataException;

import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Asks the server again while it has no data from the logger newer than the configuration:
 * resubscribes on ConfigServerVerfyNoEnoughDataException, count times, intervalSec apart; any
 * other error, and the last one, pass on.
 */
public class LoggerStatusCheckTransformer<T> implements Observable.Transformer<T, T> {
    private static final int DEFAULT_INTERVAL_SEC = 5;

    private final int count;
    private final int intervalSec;

    /**
     * Checks for the network verification time, Constant.DEFAULT_NET_VERIFY_TIMEOUT seconds.
     */
    public LoggerStatusCheckTransformer() {
        // Integer division: a timeout of 62 seconds gives 12 retries, and the remainder is
        // dropped.
        this(Constant.DEFAULT_NET_VERIFY_TIMEOUT / DEFAULT_INTERVAL_SEC, DEFAULT_INTERVAL_SEC);
    }

    public LoggerStatusCheckTransformer(int count, int intervalSec) {
        this.count = count;
        this.intervalSec = intervalSec;
    }

    @Override
    public Observable<T> call(Observable<T> observable) {
        // Each error is paired with its attempt number, and a timer's tick resubscribes. With
        // count 2, the first two such errors wait and retry and the third passes on; with count 0,
        // the first passes on.
        return observable.retryWhen(errors -> errors
                .zipWith(Observable.range(1, count + 1), (throwable, attempt) ->
                        throwable instanceof ConfigServerVerfyNoEnoughDataException && attempt <= count
                                ? Observable.timer(intervalSec, TimeUnit.SECONDS)
                                : Observable.<Long>error(throwable))
                .flatMap(retry -> retry));
    }
}
