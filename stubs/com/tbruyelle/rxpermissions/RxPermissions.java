/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions, the RxJava 1 line), which the Maven
 * registry does not serve. It shows no system prompt: it answers each permission from what the
 * app has been granted, and whether the activity should show a rationale for it.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * One Permission per name, in order; read when subscribed.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(new Func0<Observable<Permission>>() {
            @Override
            public Observable<Permission> call() {
                // An empty list is accepted: requestEach emits nothing and request gives true,
                // where the library throws.
                Permission[] answers = new Permission[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    boolean granted = ContextCompat.checkSelfPermission(activity, permissions[i])
                            == PackageManager.PERMISSION_GRANTED;
                    answers[i] = new Permission(permissions[i], granted,
                            !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]));
                }
                return Observable.from(answers);
            }
        });
    }

    /**
     * true only if every permission is granted.
     */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions)
                .all(new Func1<Permission, Boolean>() {
                    @Override
                    public Boolean call(Permission permission) {
                        return permission.granted;
                    }
                });
    }
}
