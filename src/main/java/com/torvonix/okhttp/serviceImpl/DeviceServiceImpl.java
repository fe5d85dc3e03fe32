/*
 * Wraps DeviceService calls for screens: each method takes the Retrofit Observable from
 * ServiceFactory and composes ApiTransformer with an activity and a progress flag. Every endpoint
 * exists twice, with otherwise identical bodies. The instance form uses the activity given to the
 * constructor, and the static form takes the activity as an argument. No request is made until the
 * returned Observable is subscribed.
 */
package com.torvonix.okhttp.serviceImpl;

import com.draradex.basecomponent.activity.AbstractActivity;
import com.torvonix.okhttp.ServiceFactory;
import com.torvonix.okhttp.retBean.CollectorVersionInfoRetBean;
import com.torvonix.okhttp.retBean.GatewayConfigInfoRetBean;
import com.torvonix.rxjava.transformer.ApiTransformer;

import rx.Observable;

public class DeviceServiceImpl {

    /**
     * Activity passed to ApiTransformer by the instance methods; the static variants ignore it.
     */
    private AbstractActivity ctx;





    public DeviceServiceImpl(final AbstractActivity ctx){
        this.ctx=ctx;
    }



    /**
     * isShowProgress is only forwarded to ApiTransformer; this class shows nothing itself.
     */
    public Observable<CollectorVersionInfoRetBean> getCollectorVersionInfo(final String deviceSn, final boolean isShowProgress){
        return ServiceFactory.instanceDeviceService()
                .getCollectorVersionInfo(deviceSn)
                .compose(ApiTransformer.<CollectorVersionInfoRetBean>apiTransformer(ctx, isShowProgress));
    }
    /**
     * Static twin for callers without an instance; the activity comes from the argument instead of
     * the field.
     */
    public static Observable<CollectorVersionInfoRetBean> getCollectorVersionInfo(final AbstractActivity ctx, final String deviceSn, final boolean isShowProgress){
        return ServiceFactory.instanceDeviceService()
                .getCollectorVersionInfo(deviceSn)
                .compose(ApiTransformer.<CollectorVersionInfoRetBean>apiTransformer(ctx, isShowProgress));
    }

    /**
     * B端，获取网关设备配置信息
     */
    public Observable<GatewayConfigInfoRetBean> getGatewayConfigInfo4B(final String deviceSn, final int isGetSimple, final boolean isShowProgress){
        // isGetSimple is sent unchanged as the isGetSimple query parameter of the device config
        // path.
        return ServiceFactory.instanceDeviceService()
                .getGatewayConfigInfo4B(deviceSn,isGetSimple)
                .compose(ApiTransformer.<GatewayConfigInfoRetBean>apiTransformer(ctx, isShowProgress));
    }
    public static Observable<GatewayConfigInfoRetBean> getGatewayConfigInfo4B(final AbstractActivity ctx, final String deviceSn, final int isGetSimple, final boolean isShowProgress){
        return ServiceFactory.instanceDeviceService()
                .getGatewayConfigInfo4B(deviceSn,isGetSimple)
                .compose(ApiTransformer.<GatewayConfigInfoRetBean>apiTransformer(ctx, isShowProgress));
    }

    /**
     * C端，获取网关设备配置信息
     */
    public Observable<GatewayConfigInfoRetBean> getGatewayConfigInfo4C(final String deviceSn, final int isGetSimple, final boolean isShowProgress){
        // Calls the same config path with an extra "/open" segment before device.
        return ServiceFactory.instanceDeviceService()
                .getGatewayConfigInfo4C(deviceSn,isGetSimple)
                .compose(ApiTransformer.<GatewayConfigInfoRetBean>apiTransformer(ctx, isShowProgress));
    }
    public static Observable<GatewayConfigInfoRetBean> getGatewayConfigInfo4C(final AbstractActivity ctx, final String deviceSn, final int isGetSimple, final boolean isShowProgress){
        return ServiceFactory.instanceDeviceService()
                .getGatewayConfigInfo4C(deviceSn,isGetSimple)
                .compose(ApiTransformer.<GatewayConfigInfoRetBean>apiTransformer(ctx, isShowProgress));
    }


}
