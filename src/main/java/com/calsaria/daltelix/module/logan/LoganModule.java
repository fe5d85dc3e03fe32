/*
 * React Native module named LoganManager that lets JavaScript pass a text line to Logan.w and
 * start an upload of the current day's log. The upload builds a RealSendLogRunnable that carries
 * the user id and a callback, and that callback reports the outcome back to JavaScript.
 */
package com.calsaria.daltelix.module.logan;

import android.content.Context;

import com.dianping.logan.Logan;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoganModule extends ReactContextBaseJavaModule {
    private Context context;

    public LoganModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "LoganManager";
    }

    @ReactMethod
      public void logInfo(String log) {
        Logan.w(log,2);
    }


      @ReactMethod
    public void uploadLogWithUserId(String userId, Callback callback) {
        uploadLog(userId, new ISendLogCallBack() {
            @Override
            public void onFinishSend(boolean result) {
                // JavaScript receives 1 for a successful upload and 0 otherwise; because
                // onStartSend is empty, JavaScript hears nothing until the result arrives.
                callback.invoke(result?1:0);
            }

            @Override
            public void onStartSend() {

            }
        });
    }


    public void uploadLog(String userId,ISendLogCallBack callBack) {
        Logan.f();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        Logan.s(new String[]{date},new RealSendLogRunnable(userId,callBack));
    }
}
