/*
 * Stand-in for RxActivityResult (rx_activity_result), which the Maven registry does not serve:
 * starts an activity from an AndroidX activity and emits its answer once, through the activity's
 * own result registry.
 */
package rx_activity_result;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RxActivityResult {
    private static final AtomicInteger KEYS = new AtomicInteger();

    /**
     * Only AndroidX component activities are taken, and no register call on the application is
     * needed first, unlike the library.
     */
    public static <T extends ComponentActivity> Builder<T> on(T activity) {
        return new Builder<>(activity);
    }

    public static class Builder<T extends ComponentActivity> {
        private final T activity;

        Builder(T activity) {
            this.activity = activity;
        }

        public Observable<Result<T>> startIntent(final Intent intent) {
            return Observable.create(new Observable.OnSubscribe<Result<T>>() {
                @Override
                public void call(final Subscriber<? super Result<T>> subscriber) {
                    final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
                    ActivityResultLauncher<Intent> started = activity.getActivityResultRegistry().register(
                            "rx_activity_result_" + KEYS.incrementAndGet(),
                            new ActivityResultContracts.StartActivityForResult(),
                            new ActivityResultCallback<ActivityResult>() {
                                @Override
                                public void onActivityResult(ActivityResult result) {
                                    launcher[0].unregister();
                                    subscriber.onNext(new Result<>(activity, result.getResultCode(), result.getData()));
                                    subscriber.onCompleted();
                                }
                            });
                    launcher[0] = started;
                    started.launch(intent);
                }
            }).subscribeOn(AndroidSchedulers.mainThread());
        }
    }
}
