/*
 * Handler for retryWhen that decides, for each error, whether a failed API call is subscribed to
 * again. call pairs each error with a running count from Observable.range and maps the pair to a
 * code. It then flatMaps the code through onException into either a delayed signal that triggers a
 * retry or an error that ends the stream. retryInterval and retryCount are fixed at construction
 * and read on every error.
 */
package com.torvonix.rxjava.retryfun;

import android.app.Activity;

import com.orhanobut.logger.Logger;
import com.torvonix.exception.RetryableApiException;
import com.torvonix.exception.TokenInvalideException;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Retry observable when a timeout, a retryable API error or an invalid token occurred
 */
public class ApiFailedRetryFun implements Func1<Observable<? extends Throwable>, Observable<?>> {


    /**
     * Defaults used by the single-argument constructor: one second between attempts and three
     * retries.
     */
    private final int RETRY_INTERVAL = 1;
    private final int RETRY_COUNT = 3;


    protected long retryInterval;
    protected int retryCount;
    protected Activity ctx;


    public ApiFailedRetryFun( final long retryInterval, final int retryCount, final Activity ctx) {
        this.retryInterval = retryInterval;
        this.retryCount = retryCount;
        this.ctx = ctx;
    }
    public ApiFailedRetryFun( final Activity ctx) {
        this.ctx = ctx;
        this.retryInterval = RETRY_INTERVAL;
        this.retryCount = RETRY_COUNT;
    }

    @Override
    public Observable<?> call(final Observable<? extends Throwable> observable) {
        return observable
                /**map as (RetryCount + 1) operation*/
                .zipWith(Observable.range(1, retryCount + 1), new Func2<Throwable, Integer, Integer>() {
                    @Override
                    public Integer call(Throwable throwable, Integer count) {
                        Logger.d(throwable.toString());
                        // A count beyond retryCount ends retrying whatever the error type.
                        if(count > retryCount) {
                            return -1;
                        }else{
                            if (throwable instanceof SocketTimeoutException
                                    || throwable instanceof ConnectTimeoutException
                                    || throwable instanceof RetryableApiException) {
                                // 100 and 1 lead to the same timed retry, because onException only
                                // treats -1 differently.
                                return 100;
                            }else if(throwable instanceof TokenInvalideException){
                                return 1;
                            }else {
                                return -1;
                            }
                        }
                    }
                }).flatMap(new Func1<Integer, Observable<? extends Long>>() {
                    @Override
                    public Observable<? extends Long> call(Integer code) {
                        return onException(observable, code);
                    }
                });
    }


    // errorCode -1 passes the error on, any other value retries after retryInterval seconds
    protected Observable<? extends Long> onException(final Observable<? extends Throwable> observable, final long errorCode) {

        if (errorCode == -1) {
            return observable.flatMap(new Func1<Throwable, Observable<Long>>() {
                @Override
                public Observable<Long> call(Throwable throwable) {
                    return Observable.error(throwable);
                }
            });
        } else {
            // The single value emitted after retryInterval seconds tells retryWhen to resubscribe;
            // with the defaults that is one second.
            return Observable.timer(retryInterval, TimeUnit.SECONDS);
        }
    }


}
