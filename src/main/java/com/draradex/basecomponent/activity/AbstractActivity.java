/*
 * Feeds each lifecycle callback into a BehaviorSubject, which the three RxLifecycle methods read
 * to end subscriptions at the matching event. mPActivity and mAppContext are set in onCreate, so
 * subclasses call super before using them. The back key goes to onBackKey instead of the system
 * default.
 */
package com.draradex.basecomponent.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Base screen: an AppCompatActivity that reports its lifecycle to RxLifecycle, so that
 * subscriptions can be bound to it, and routes the back key to {@link #onBackKey()}.
 */
public abstract class AbstractActivity extends AppCompatActivity implements LifecycleProvider<ActivityEvent> {

    /**
     * BehaviorSubject replays the latest event, so a subscriber bound late still learns the
     * current state.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    protected AbstractActivity mPActivity;
    protected Context mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPActivity = this;
        mAppContext = getApplicationContext();
        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Teardown events are emitted before super, so bound subscriptions end while the activity
        // is still in that state; start-up events follow super.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKey();
            // Returning true consumes the key, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The back key; closes the screen unless a subclass does otherwise.
     */
    public void onBackKey() {
        finish();
    }

    @NonNull
    @Override
    public final Observable<ActivityEvent> lifecycle() {
        // asObservable hides the subject, so callers can read events but not emit them.
        return lifecycleSubject.asObservable();
    }

    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // bindActivity ends a subscription at the event opposite the current one: CREATE ends at
        // DESTROY, START at STOP, RESUME at PAUSE.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }
}
