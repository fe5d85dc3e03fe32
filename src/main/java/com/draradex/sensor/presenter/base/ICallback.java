/*
 * TCPTask reports through this on the main thread: onSuccess or onFail, then onComplete.
 */
package com.draradex.sensor.presenter.base;

public interface ICallback<T> {
    void onSuccess(T data);

    void onFail();

    void onComplete();
}
