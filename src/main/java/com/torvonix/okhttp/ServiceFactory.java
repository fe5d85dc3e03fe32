/*
 * Builds one shared Retrofit instance and hands out service interfaces bound to it. The
 * constructor assembles an OkHttp client with URL-changing, logging, identity, token and
 * preprocessing interceptors plus timeouts. It then pairs that client with a fastjson converter
 * and an RxJava call adapter, so service methods can return RxJava observables. The base URL is
 * read only once, when the factory is constructed.
 */
package com.torvonix.okhttp;

import com.torvonix.MainApplication;
import com.torvonix.constant.NetConstant;
import com.torvonix.help.BaseUrlHelper;
import com.torvonix.okhttp.adapter.IgenFastJsonConverterFactory;
import com.torvonix.okhttp.interceptor.AddTokenInterceptor;
import com.torvonix.okhttp.interceptor.ChangeUrlInterceptor;
import com.torvonix.okhttp.interceptor.IdentityInterceptor;
import com.torvonix.okhttp.interceptor.LoggingInterceptor;
import com.torvonix.okhttp.interceptor.PreprocessInterceptor;
import com.torvonix.okhttp.service.DeviceService;
import com.torvonix.okhttp.service.OperationService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * 接口工厂
 */
public class ServiceFactory
{

    /**
     * Created eagerly during class initialization, so the JVM's class-initialization locking
     * guarantees a single construction without extra synchronization.
     */
    private static final ServiceFactory instance = new ServiceFactory();

    private Retrofit retrofit;

    private ServiceFactory()
    {
        //创建OkHttpClient
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //url改变拦截器
        builder.addInterceptor(new ChangeUrlInterceptor());
        // Application interceptors run in the order they are added. This logger therefore sees
        // each request after the URL change, but before the identity, token and preprocessing
        // interceptors alter it.
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor();
        //开启网络请求日志拦截器
        loggingInterceptor.setLevel(LoggingInterceptor.Level.BODY);
        builder.addInterceptor(loggingInterceptor);

        // 获取基础url
        String baseUrl = BaseUrlHelper.formatBaseUrl();

        //添加请求唯一标识
        builder.addInterceptor(new IdentityInterceptor(MainApplication.getAppContext()));
        builder.addInterceptor(new AddTokenInterceptor(MainApplication.getAppContext()));
        //添加预处理拦截器
        builder.addInterceptor(new PreprocessInterceptor());

        // The timeout constants are interpreted as milliseconds.
        builder.connectTimeout(NetConstant.DEFAULT_HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.readTimeout(NetConstant.DEFAULT_HTTP_SOCKET_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(NetConstant.DEFAULT_HTTP_SOCKET_TIMEOUT, TimeUnit.MILLISECONDS);

        //创建Retrofit
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(IgenFastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    public static OperationService instanceOperationService()
    {
        // Each call asks Retrofit for a new proxy of the interface; all proxies share the same
        // client and base URL.
        return instance.retrofit.create(OperationService.class);
    }

    public static DeviceService instanceDeviceService()
    {
        return instance.retrofit.create(DeviceService.class);
    }
}
