/*
 * Base RxJava subscriber for Retrofit calls that handles failures in one place, so subclasses only
 * implement the success path. onNext hands each result to onRightReturn. onError sorts the
 * throwable: network failures show a short toast, and for HTTP errors the error body is parsed
 * into the subscriber's own result type and passed to onErrorReturn. Completion and error both end
 * in onFinish, and every error is also passed to ExceptionUtil. The result class, the toast flag
 * and the codes that should not toast are set per instance at construction.
 */
package com.torvonix.okhttp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.deyesolar.R;
import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.commonutil.viewutil.ToastUtil;
import com.orhanobut.logger.Logger;
import com.torvonix.MainApplication;
import com.torvonix.base.AbstractAppCompatActivity;
import com.torvonix.dialog.CustomAlertDialog;
import com.torvonix.exception.ApiException;
import com.torvonix.help.ServerErrorHelper;
import com.torvonix.okhttp.retBean.BaseRetBean;
import com.torvonix.util.ExceptionUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.Subscriber;

/**
 * Subscriber子类，响应拦截处理重复代码
 * Abstract subscriber
 */
public abstract class CommonSubscriber<T extends BaseRetBean> extends Subscriber<T>
{

    /**
     * The activity used for toasts and the relogin dialog. When it is null, the application
     * context is used for messages and the dialog is not shown.
     */
    private Activity ctx;
    /**
     * Controls whether failures produce toasts. onErrorReturn may turn it off for 412 and 500
     * responses, and because the field itself changes, that choice also governs any later toast
     * from this subscriber.
     */
    private boolean isShowToast;
    /**
     * The concrete result class. fastjson must be told which type to build from an error body, and
     * this supplies it.
     */
    private Class<T> clazz;
    /**
     * 服务器非业务code不显示给用户，本地用自己的提示
     */
    private String[] noNeedToastCodes;

    public CommonSubscriber(final AbstractActivity activity)
    {
        this.ctx = activity;
        this.isShowToast = true;
        // The type argument is read from the direct superclass of the runtime class. This works
        // only when a subclass, often anonymous, extends CommonSubscriber with a concrete class
        // such as CommonSubscriber<SomeRetBean>; a raw or type-variable argument makes the cast
        // fail.
        Type superClass = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        this.clazz = (Class) type;
    }

    public CommonSubscriber(final AbstractActivity activity, boolean isShowToast)
    {
        this.ctx = activity;
        this.isShowToast = isShowToast;
        Type superClass = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        this.clazz = (Class) type;
    }

    /**
     * In the 412 and 500 cases, ServerErrorHelper checks the server code against these codes to
     * decide whether a toast is still shown.
     */
    public CommonSubscriber(final AbstractActivity activity, final String[] noNeedToastCodes)
    {
        this.ctx = activity;
        this.isShowToast = true;
        this.noNeedToastCodes = noNeedToastCodes;
        Type superClass = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        this.clazz = (Class) type;
    }


    /**
     * These are the same three constructor forms as above, taking the app-compat base activity
     * instead.
     */
    public CommonSubscriber(final AbstractAppCompatActivity activity)
    {
        this.ctx = activity;
        this.isShowToast = true;
        Type superClass = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        this.clazz = (Class) type;
    }

    public CommonSubscriber(final AbstractAppCompatActivity activity, boolean isShowToast)
    {
        this.ctx = activity;
        this.isShowToast = isShowToast;
        Type superClass = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        this.clazz = (Class) type;
    }

    public CommonSubscriber(final AbstractAppCompatActivity activity, final String[] noNeedToastCodes)
    {
        this.ctx = activity;
        this.isShowToast = true;
        this.noNeedToastCodes = noNeedToastCodes;
        Type superClass = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        this.clazz = (Class) type;
    }

    @Override
    public void onCompleted()
    {
        // The finish hook runs after normal completion; onError calls it too, so subclasses get it
        // on either terminal path.
        onFinish();
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    @Override
    public void onError(Throwable err)
    {
        // A null activity falls back to the application context, so messages can still be resolved
        // and shown.
        Context ctx = this.ctx;
        if (ctx == null)
        {
            ctx = MainApplication.getAppContext();
        }
        //1. 以下为网络本身错误
        if (err instanceof SocketTimeoutException)
        {
            // The socket timeout, connect timeout and unknown host checks must stay ahead of the
            // general IOException branch. All three are IOException subtypes and would otherwise
            // get the generic network message.
            if (isShowToast)
            {
                ToastUtil.showShort(ctx, ctx.getString(R.string.commonsubscriber_1));
            }
        }
        else if (err instanceof ConnectTimeoutException)
        {
            if (isShowToast)
            {
                ToastUtil.showShort(ctx, ctx.getString(R.string.commonsubscriber_2));
            }
        }
        else if (err instanceof UnknownHostException)
        {
            if (isShowToast)
            {
                ToastUtil.showShort(ctx, ctx.getString(R.string.commonsubscriber_3));
            }
        }
        else if (err instanceof IOException)
        { // 其他网络原因，无法连接网络等
            if (isShowToast)
            {
                ToastUtil.showShort(ctx, ctx.getString(R.string.commonsubscriber_4));
            }
        }
        // 2. 以下为服务器问题，需要读取error body来显示提示。
        // 读取responseBody字符串，手动转为实体。
        else if (err instanceof HttpException)
        {
            // Retrofit's HttpException carries the status code and, when available, the raw
            // response. Its error body holds the server's JSON error in the shape of the result
            // type.
            HttpException httpException = (HttpException) err;
            Response response = httpException.response();

            int responseCode = httpException.code();

            T errorRetBean = null;
            if (response != null)
            {
                ResponseBody responseBody = response.errorBody();
                if (responseBody != null)
                {
                    try
                    {
                        // The body is read once into a string so that it can be both logged and
                        // parsed.
                        String errorBody = responseBody.string();
                        Logger.i(errorBody);
                        try
                        {
                            // If the JSON cannot be parsed, errorRetBean stays null and
                            // onErrorReturn runs with only the status code.
                            errorRetBean = JSONObject.parseObject(errorBody, clazz);
                        }
                        catch (JSONException e)
                        {
                            err.printStackTrace();
                            ExceptionUtil.handleException(e);
                        }
                    }
                    catch (IOException e)
                    {
                        ExceptionUtil.handleException(e);
                    }
                }
            }

            // This runs for every HTTP error, including when no response or error body was
            // available.
            onErrorReturn(responseCode, errorRetBean);

        }
        else if (isShowToast)
        {
            // 最后再进行兜底
            ToastUtil.showShort(ctx, ctx.getString(R.string.commonsubscriber_6));
        }
        // This runs for every error type after its branch-specific handling, so each failure is
        // reported here once and then followed by onFinish.
        ExceptionUtil.handleException(new Exception(err));
        onFinish();

    }

    @Override
    public void onNext(T retBean)
    {
        // Only successful results arrive here; failures come through onError instead.
        onRightReturn(retBean);
    }

    /**
     * 业务正确的情况，孩子自己去处理
     */
    protected abstract void onRightReturn(T retBean);

    /**
     * 请求结束后的收尾工作，子类按需重写
     */
    protected void onFinish()
    {

    }

    /**
     * statuscode选择出错，之后子类自己处理
     */
    protected void onErrorReturn(int responseCode, T errorRetBean)
    {
        // The same null-activity fallback as in onError.
        Context ctx = this.ctx;
        if (ctx == null)
        {
            ctx = MainApplication.getAppContext();
        }
        // Stays empty when no error body was parsed, so nothing is appended to the report in that
        // case.
        String errorCode = "";
        if (errorRetBean != null)
        {
            errorCode = errorRetBean.getCode();
        }

        // This default message is kept for every status not given its own text below, including
        // the 4xx cases that only break.
        String errInfo = ctx.getString(R.string.abshttpresponselistener_1);
        // 根据系统约定错误码进行分类处理
        switch (responseCode)
        {
            case 400: // Bad Request--语义有误，当前请求无法被服务器理解
            {
                break;
            }
            case 401: // 要求身份认证
            {
                // A 401 shows no toast. The relogin dialog needs a real activity, so it appears
                // only when one was supplied.
                errInfo = "";
                if (this.ctx != null)
                {
                    alertReLogin();
                }
                break;
            }
            case 402: // Payment Required
            {
                break;
            }
            case 403: // 权限不够
            {
                errInfo = ctx.getString(R.string.no_permission_to_access);
                break;
            }
            case 404: // 页面不存在
            {
                errInfo = "";
                break;
            }
            case 405: // 服务器执行该request的http method type被禁用
            {
                errInfo = String.format(ctx.getString(R.string.commonsubscriber_8), 405);
                break;
            }
            case 406: // 服务器执行该request后response的格式与request accept中的宣称不符
            {
                break;
            }
            case 407: // 需要进行Proxy认证
            {
                break;
            }
            case 408: // Request Timeout---客户端没有在用户约定的时间内没有发送请求
            {
                break;
            }
            case 409: // Conflict---当前请求与当前资源的状态有冲突
            {
                break;
            }

            case 410: // Gone---当前请求的资源在服务器已经不存在了
            {
                break;
            }

            case 411: // Length Required---未定义Content-Length
            {
                break;
            }

            case 412: // Precondition Failed---前置条件出错
            {
                // The business code from the error body selects the message. If toasts are still
                // enabled, that code is checked against noNeedToastCodes, which may switch them
                // off.
                errInfo = ServerErrorHelper.parseServerErrorCode(ctx, errorCode);
                if (isShowToast)
                {
                    isShowToast = ServerErrorHelper.checkIsShowToastByCode(errorCode, noNeedToastCodes);
                }
                break;
            }
            case 413:  // Request Entity Too Large---请求体过大
            {
                break;
            }

            case 414:  // Request URI Too Long
            {
                break;
            }
            case 415:  // Unsupported Media Type
            {
                break;
            }
            case 500: // Internal Server Error
            {
                if (errorRetBean != null)
                {
                    // For a 500, the body's message rather than its code is checked and later
                    // appended to the report. The toast shows only the status: 500 is formatted
                    // into commonsubscriber_8.
                    errorCode = errorRetBean.getMessage();
                    if (isShowToast)
                    {
                        isShowToast = ServerErrorHelper.checkIsShowToastByCode(errorCode, noNeedToastCodes);
                    }
                }
                errInfo = String.format(ctx.getString(R.string.commonsubscriber_8), responseCode);
                break;
            }
            case 502: // Bad Gateway
            {
                errInfo = String.format(ctx.getString(R.string.commonsubscriber_8), responseCode);
                break;
            }
        }
        // The empty messages set for 401 and 404 mean no toast is shown, whatever the flag says.
        if (!TextUtils.isEmpty(errInfo) && isShowToast)
        {
            ToastUtil.showShort(ctx, errInfo);
        }
        //如果有错误码，附加到上报的错误信息中
        if (!TextUtils.isEmpty(errorCode))
        {
            // For example, a 412 whose message is M and whose server code is C is reported as
            // "M\nC".
            errInfo = errInfo + "\n" + errorCode;
        }
        // Every HTTP error is reported as an ApiException, whether or not a toast was shown.
        ExceptionUtil.handleException(new ApiException(errInfo));
    }


    private void alertReLogin()
    {
        // The dialog is built from the stored activity and cannot be dismissed with the back key.
        // Callers must make sure ctx is non-null, as onErrorReturn does.
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                ctx).setCancelByBackKey(false)
                .setTitle(ctx.getResources().getString(R.string.relogin_tip_dialog_title))
                .setMessage(ctx.getResources().getString(R.string.relogin_tip_dialog_message))
                .setPositiveButton(ctx.getResources().getString(R.string.relogin_tip_dialog_ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Activity activity = CommonSubscriber.this.ctx;
                            }
                        });
        CustomAlertDialog dialog = builder.create();
        dialog.show();
    }
}
