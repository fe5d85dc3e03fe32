/*
 * Overrides the network verification step of the AP-mode configuring activity, and is registered
 * for routing under the configlib group. onVerifyByNetObservable reads the logger serial from the
 * shared ParamInstance config and fetches collector version info for it. It then turns the
 * reported last-data time into either true or a ConfigServerVerfyNoEnoughDataException. The result
 * is passed through LoggerStatusCheckTransformer with its default constructor.
 */
package com.torvonix.loggerconfig;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.draradex.configlib.activity.ApModeConfigingActivity;
import com.draradex.configlib.bean.ConfigParam;
import com.draradex.configlib.help.DebugLogHelper;
import com.draradex.configlib.help.ParamInstance;
import com.torvonix.exception.ConfigServerVerfyNoEnoughDataException;
import com.torvonix.okhttp.retBean.CollectorVersionInfoRetBean;
import com.torvonix.okhttp.serviceImpl.DeviceServiceImpl;
import com.torvonix.rxjava.transformer.LoggerStatusCheckTransformer;

import rx.Observable;
import rx.functions.Func1;

@Route(path = "/com/torvonix/loggerconfig/ConfigActivity", group = "configlib")
public class ConfigActivity extends ApModeConfigingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Observable<Boolean> onVerifyByNetObservable() {
        ConfigParam configParam = ParamInstance.getInstance().getConfigParam();
        // Without a config or a serial there is nothing to query.
        if (configParam != null && configParam.getLoggerSn() != null) {
            return DeviceServiceImpl.getCollectorVersionInfo(this, configParam.getLoggerSn(), false)
                    .flatMap(new Func1<CollectorVersionInfoRetBean, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(CollectorVersionInfoRetBean ret) {
                            String lastDate = ret.getLastDate();
                            DebugLogHelper.getInstance().insertReplyLogItem("验证API返回：" + lastDate);
                            if (!TextUtils.isEmpty(lastDate)) {
                                try {
                                    // Division binds before subtraction, so only the stored value
                                    // is divided by 1000: lastDate 1700000100 minus stored
                                    // 1700000000000/1000 gives 100, a pass. If the key is absent,
                                    // the Long.MAX_VALUE default gives 9223372036854775, so any
                                    // smaller lastDate yields a negative result and fails.
                                    long timeStamp = Long.parseLong(lastDate) - SharedPrefUtil.getLong(mAppContext, "timeStampWhenLoggerRestart", Long.MAX_VALUE) / 1000L;
                                    DebugLogHelper.getInstance().insertReplyLogItem("API验证结果：" + timeStamp);
                                    // Zero counts as failure; only a strictly later reported time
                                    // passes.
                                    return timeStamp > 0L ? Observable.just(true) : Observable.<Boolean>error(new ConfigServerVerfyNoEnoughDataException());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    // A non-numeric lastDate is treated the same as missing data.
                                    return Observable.<Boolean>error(new ConfigServerVerfyNoEnoughDataException());
                                }
                            } else {
                                return Observable.<Boolean>error(new ConfigServerVerfyNoEnoughDataException());
                            }
                        }
                    })
                    .compose(new LoggerStatusCheckTransformer<Boolean>());
        } else {
            // An empty Observable completes without emitting true or an error, so the subscriber
            // gets neither a pass nor a failure.
            return Observable.empty();
        }
    }
}
