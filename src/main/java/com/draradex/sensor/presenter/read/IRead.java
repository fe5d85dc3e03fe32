/*
 * Callbacks a view implements to show the stages and outcome of reading a sensor.
 */
package com.draradex.sensor.presenter.read;

/**
 * The view of a sensor read.
 */
public interface IRead {
    void onPrepare();

    void onSuccess(String data);

    /** The logger answered, but with no information frame. */
    void onError();

    /** The logger could not be reached. */
    void onFail();

    void onComplete();
}
