/*
 * Static helpers for activities and the device: start or finish an activity, read the version
 * name, switch the back camera's torch, and test whether the running build is debuggable.
 */
package com.torvonix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;

import com.torvonix.MainApplication;

public class AppUtil {

    public static void startActivity_(Activity activity, Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(activity, clazz);
        // A null bundle starts the activity without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    public static void finish_(Activity activity) {
        activity.finish();
    }

    /**
     * The app's versionName, "" when it cannot be read.
     */
    public static String getVersionV(Context context) {
        try {
            // Flags 0 ask for the basic package info only, which includes versionName.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Switches the torch of the back camera; nothing happens on a device without one.
     */
    public static void changeFlashLight(Context context, boolean isOn) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            return;
        }
        try {
            // Only the first back-facing camera is switched; on a device with only front cameras
            // the loop ends with nothing done.
            for (String cameraId : cameraManager.getCameraIdList()) {
                Integer facing = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraManager.setTorchMode(cameraId, isOn);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            // An access failure is logged and reported, not thrown to the caller.
            ExceptionUtil.handleException(e);
        }
    }

    /**
     * True in a test (debuggable) build of the app.
     */
    public static boolean checkIsTest() {
        // Tests the FLAG_DEBUGGABLE bit of the application's flags, which is set for debuggable
        // builds.
        return (MainApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
