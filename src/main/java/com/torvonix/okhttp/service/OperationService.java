/*
 * Retrofit interface with one call that fetches the online document list, filtered by client,
 * platform, scene and language, as an RxJava 1 Observable.
 */
package com.torvonix.okhttp.service;

import com.torvonix.okhttp.retBean.OnlineDocumentRetBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Operation endpoints relative to the client's base URL.
 */
public interface OperationService {

    /**
     * Retrofit leaves out a query parameter whose value is null.
     */
    @GET("operation-s/document/list")
    Observable<OnlineDocumentRetBean> getOnlineDocumentList(@Query("client") String client, @Query("platformCode") String platformCode,
                                                            @Query("scene") String scene, @Query("language") String language);
}
