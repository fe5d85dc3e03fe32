/*
 * Base for presenters that keep their view in a WeakReference between attachView and detachView.
 */
package com.draradex.sensor.presenter.base;

import java.lang.ref.WeakReference;

/**
 * A presenter holding its view weakly; results for a detached view are dropped.
 */
public class BasePersenter<V> {
    private WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public boolean isViewAttached() {
        // The view can be collected while still attached, so both the reference and its target are
        // checked. getView may return null for the same reason.
        return viewRef != null && viewRef.get() != null;
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }
}
