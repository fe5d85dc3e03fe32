/*
 * Retrofit declaration of device endpoints, each returning an RxJava Observable; the paths are
 * relative and resolve against the client's base URL.
 */
package com.torvonix.okhttp.service;

import com.torvonix.okhttp.retBean.CollectorVersionInfoRetBean;
import com.torvonix.okhttp.retBean.GatewayConfigInfoRetBean;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface DeviceService {

    String DEVICE_CONFIG_PATH = "deviceConfig-s/mix/config";
    String DEVICE_PATH = "device-s/device";

    @GET(DEVICE_PATH + "/deviceMsg/{deviceSn}" )
    Observable<CollectorVersionInfoRetBean> getCollectorVersionInfo(@Path("deviceSn") String deviceSn);

    /**
     * The 4B and 4C calls differ only by the "/open" segment; deviceSn fills the path and
     * isGetSimple goes out as a query parameter.
     */
    @GET(DEVICE_CONFIG_PATH + "/device/{deviceSn}")
    Observable<GatewayConfigInfoRetBean> getGatewayConfigInfo4B(@Path("deviceSn") String deviceSn, @Query("isGetSimple") int isGetSimple);

    @GET(DEVICE_CONFIG_PATH + "/open/device/{deviceSn}")
    Observable<GatewayConfigInfoRetBean> getGatewayConfigInfo4C(@Path("deviceSn") String deviceSn, @Query("isGetSimple") int isGetSimple);
}
