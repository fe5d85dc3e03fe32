/*
 * A reusable Transformer that adds subscribeOn(io) and observeOn(main thread) to any stream passed
 * through compose(), so each call site need not repeat the pair.
 */
package com.draradex.rxassist.transformer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Work on the I/O threads, results on the main thread.
 */
public class CommonTf<T> implements Observable.Transformer<T, T> {

    @Override
    public Observable<T> call(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
