/*
 * Builds an RxJava Transformer to compose after an RxPermissions request. Each Permission emission
 * is flat-mapped either into itself or into a dialog whose answer becomes an error. The retry
 * operator then subscribes upstream again only for RequestAgainException, so
 * PermissionRefusedException is what ends the stream for a refusal. The dialogs need the Activity
 * passed in, which the transformer holds for as long as it is used.
 */
package com.draradex.ultrapermission.transformer;

import android.app.Activity;

import com.draradex.commonutil.apputil.CompatUtil;
import com.draradex.rxwidget.RxDialog;
import com.tbruyelle.rxpermissions.Permission;

import rx.Observable;
import rx.functions.Func1;

/**
 * What follows a permission answer: a granted permission goes on; for a refused one the user is
 * told why it is needed and may ask again (the request is made anew) or give up; for one refused
 * for good the user may open the app's settings. Giving up ends with PermissionRefusedException.
 */
public class PermissionTransformer {

    /** A permission the user did not grant. */
    public static class PermissionRefusedException extends RuntimeException {
        /**
         * The refused permission's name is the message, so callers read it with getMessage.
         */
        public PermissionRefusedException(String permission) {
            super(permission);
        }
    }

    /**
     * Never reaches subscribers, because the retry below catches every instance and subscribes
     * upstream again.
     */
    private static class RequestAgainException extends RuntimeException {
    }

    /**
     * @param rationaleTitle   title of the dialog for a refused permission
     * @param rationaleMessage why the permission is needed
     * @param ignore           button to give up
     * @param retry            button to ask again
     * @param settingsTitle    title of the dialog for a permission refused for good
     * @param settingsMessage  where to grant it
     * @param cancel           button to give up
     * @param settings         button to open the app's settings
     * @param packageName      the app whose settings are opened
     */
    public static Observable.Transformer<Permission, Permission> retryTransformer(
            final Activity activity, final String rationaleTitle, final String rationaleMessage, final String ignore,
            final String retry, final String settingsTitle, final String settingsMessage, final String cancel,
            final String settings, final String packageName) {
        return new Observable.Transformer<Permission, Permission>() {
            @Override
            public Observable<Permission> call(Observable<Permission> observable) {
                return observable
                        .flatMap(new Func1<Permission, Observable<Permission>>() {
                            @Override
                            public Observable<Permission> call(final Permission permission) {
                                // A granted permission is passed on unchanged, and no dialog is
                                // shown.
                                if (permission.granted) {
                                    return Observable.just(permission);
                                }
                                // The system still offers a rationale, so the user may ask again;
                                // otherwise the refusal is treated as permanent.
                                if (permission.shouldShowRequestPermissionRationale) {
                                    return RxDialog.showOKAndCancelDialog(activity, rationaleTitle, rationaleMessage, retry, ignore)
                                            .flatMap(new Func1<Boolean, Observable<Permission>>() {
                                                @Override
                                                public Observable<Permission> call(Boolean again) {
                                                    // Both answers end this emission with an error. True
                                                    // becomes RequestAgainException, which restarts the
                                                    // request, and false becomes the refusal carrying
                                                    // the permission name.
                                                    return Observable.error(again ? new RequestAgainException()
                                                            : new PermissionRefusedException(permission.name));
                                                }
                                            });
                                }
                                return RxDialog.showOKAndCancelDialog(activity, settingsTitle, settingsMessage, settings, cancel)
                                        .flatMap(new Func1<Boolean, Observable<Permission>>() {
                                            @Override
                                            public Observable<Permission> call(Boolean open) {
                                                if (open) {
                                                    // Only starts the settings screen: the stream ends
                                                    // with the refusal anyway and does not wait for the
                                                    // user to return.
                                                    activity.startActivity(CompatUtil.openApplicationSettings(packageName));
                                                }
                                                return Observable.error(new PermissionRefusedException(permission.name));
                                            }
                                        });
                            }
                        })
                        .retry(new rx.functions.Func2<Integer, Throwable, Boolean>() {
                            @Override
                            public Boolean call(Integer attempt, Throwable throwable) {
                                // Unbounded, because the attempt count is ignored, so the user may
                                // ask again any number of times; any other error passes down.
                                return throwable instanceof RequestAgainException;
                            }
                        });
            }
        };
    }
}
