/*
 * Overrides the final step of the Bluetooth smart-link configuring activity, and is registered for
 * routing under the configlib group. One shared call, observableDeviceLastFrame, fetches collector
 * version info for the serial held in ParamInstance. observableDeviceLastFrameDate reduces that
 * info to its last-data date. onVerifyByNetObservable compares that date with the value stored
 * under lastDeviceLastFrame and passes only if the two differ. Verification output goes through
 * LoggerStatusCheckTransformer with arguments 12 and 5.
 */
package com.torvonix.loggerconfig;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.draradex.configlib.activity.SmartBleLinkConfigActivity;
import com.draradex.configlib.bean.ConfigParam;
import com.draradex.configlib.help.DebugLogHelper;
import com.draradex.configlib.help.ParamInstance;
import com.torvonix.exception.ConfigServerVerfyNoEnoughDataException;
import com.torvonix.okhttp.retBean.CollectorVersionInfoRetBean;
import com.torvonix.okhttp.serviceImpl.DeviceServiceImpl;
import com.torvonix.rxjava.transformer.LoggerStatusCheckTransformer;

import rx.Observable;
import rx.functions.Func1;

@Route(path = "/com/torvonix/loggerconfig/SmartBleLinkConfigFinalActivity", group = "configlib")
public class SmartBleLinkConfigFinalActivity extends SmartBleLinkConfigActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both overrides below build on this, so each subscription to either of them issues its own
     * request. The result is empty when there is no config or serial.
     */
    public Observable<CollectorVersionInfoRetBean> observableDeviceLastFrame() {
        ConfigParam configParam = ParamInstance.getInstance().getConfigParam();
        if (configParam != null && configParam.getLoggerSn() != null) {
            return DeviceServiceImpl.getCollectorVersionInfo(SmartBleLinkConfigFinalActivity.this, configParam.getLoggerSn(), false);
        } else {
            return Observable.empty();
        }
    }

    @Override
    public Observable<String> observableDeviceLastFrameDate() {
        // This emits whatever getLastDate returns, which can be null or empty.
        return observableDeviceLastFrame().map(new Func1<CollectorVersionInfoRetBean, String>() {
            @Override
            public String call(CollectorVersionInfoRetBean deviceLastFrameRetBean) {
                return deviceLastFrameRetBean.getLastDate();
            }
        });
    }

    @Override
    public Observable<Boolean> onVerifyByNetObservable() {

        return observableDeviceLastFrame()
                .flatMap(new Func1<CollectorVersionInfoRetBean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(CollectorVersionInfoRetBean ret) {
                        String lastDate = ret.getLastDate();
                        DebugLogHelper.getInstance().insertReplyLogItem("验证API返回：" + lastDate);
                        if (!TextUtils.isEmpty(lastDate)) {
                            try {

                                // The default is "" when nothing is stored. Empty API dates are
                                // already rejected above, so a missing stored value lets any
                                // non-empty date pass.
                                String lastDeviceLastFrame = SharedPrefUtil.getString(mAppContext, "lastDeviceLastFrame", "");
                                DebugLogHelper.getInstance().insertReplyLogItem("配置前更新时间：" + lastDeviceLastFrame);
                                DebugLogHelper.getInstance().insertReplyLogItem("API验证结果：" + !lastDate.equals(lastDeviceLastFrame));
                                // The check is plain string inequality, not ordering. For example,
                                // stored "1700000000" with API "1700000300" passes, and identical
                                // strings raise the exception.
                                return !lastDate.equals(lastDeviceLastFrame) ? Observable.just(true) : Observable.<Boolean>error(new ConfigServerVerfyNoEnoughDataException());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                return Observable.<Boolean>error(new ConfigServerVerfyNoEnoughDataException());
                            }
                        } else {
                            // A missing or empty date from the API fails verification right away.
                            return Observable.<Boolean>error(new ConfigServerVerfyNoEnoughDataException());
                        }
                    }
                })
                .compose(new LoggerStatusCheckTransformer<Boolean>(12, 5));
    }
}
