/*
 * Each call builds a new OkHttp client with AddTokenInterceptor and a new Retrofit instance with
 * the FastJson converter, so nothing is cached between checks. It returns the Observable for the
 * support check of one SN. The request runs only when that Observable is subscribed, and it runs
 * on the subscribing thread.
 */
package com.calsaria.daltelix.okhttp.serviceImpl;

import android.text.TextUtils;

import com.calsaria.daltelix.okhttp.retBean.CheckDeviceSupportBean;
import com.torvonix.MainApplication;
import com.torvonix.help.BaseUrlHelper;
import com.torvonix.okhttp.adapter.IgenFastJsonConverterFactory;
import com.torvonix.okhttp.interceptor.AddTokenInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Asks the cloud whether a logger supports local mode, on the base URL the caller names.
 */
public class ConfigServiceImpl {

    interface ConfigService {
        /**
         * The path is relative, so Retrofit appends it to the base URL, which must end in a slash;
         * the SN fills {deviceSn}.
         */
        @GET("device-s/device/localMode/support/{deviceSn}")
        Observable<CheckDeviceSupportBean> checkDeviceSupport(@Path("deviceSn") String deviceSn);
    }

    /**
     * One bean, or the error; no schedulers are set. An empty baseUrl means the one saved from RN.
     */
    public Observable<CheckDeviceSupportBean> checkDeviceSupport(String sn, String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AddTokenInterceptor(MainApplication.getAppContext()))
                .build();
        return new Retrofit.Builder()
                .client(client)
                .addConverterFactory(IgenFastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(TextUtils.isEmpty(baseUrl) ? BaseUrlHelper.getBaseUrlFromRN() : baseUrl)
                .build()
                .create(ConfigService.class)
                .checkDeviceSupport(sn);
    }
}
