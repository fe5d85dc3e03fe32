/*
 * Wraps the online document request from OperationService with ApiTransformer. The instance form
 * uses the constructor's activity, and the static form takes the activity as an argument.
 */
package com.torvonix.okhttp.serviceImpl;

import com.draradex.basecomponent.activity.AbstractActivity;
import com.torvonix.base.AbstractAppCompatActivity;
import com.torvonix.okhttp.ServiceFactory;
import com.torvonix.okhttp.retBean.OnlineDocumentRetBean;
import com.torvonix.rxjava.transformer.ApiTransformer;

import rx.Observable;

public class OperationServiceImpl {

    private AbstractActivity ctx;

    public OperationServiceImpl(final AbstractActivity ctx){
        this.ctx=ctx;
    }

    public Observable<OnlineDocumentRetBean> getOnlineDocumentList(final String scene, final String platformCode, final boolean isShowProgress){
        // The platform argument is fixed to "Android" and the fourth argument to null.
        // platformCode is passed before scene, the reverse of this method's parameter order.
        return ServiceFactory.instanceOperationService()
                .getOnlineDocumentList("Android",platformCode,scene,null)
                .compose(ApiTransformer.<OnlineDocumentRetBean>apiTransformer(ctx, isShowProgress));
    }
    public static Observable<OnlineDocumentRetBean> getOnlineDocumentList(final AbstractAppCompatActivity ctx, final String scene, final String platformCode, final boolean isShowProgress){
        return ServiceFactory.instanceOperationService()
                .getOnlineDocumentList("Android",platformCode,scene,null)
                .compose(ApiTransformer.<OnlineDocumentRetBean>apiTransformer(ctx, isShowProgress));
    }
}
