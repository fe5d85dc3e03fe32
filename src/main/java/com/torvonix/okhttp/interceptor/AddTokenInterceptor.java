/*
 * OkHttp interceptor that adds the stored login token as an authorization header to each outgoing
 * request unless its URL matches a whitelisted path. intercept checks the URL with isNeedVerify
 * and reads the token from shared preferences only when one is needed. It then either fails the
 * call or rebuilds the request before passing it down the chain.
 */
package com.torvonix.okhttp.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.torvonix.MainApplication;
import com.torvonix.constant.SharedPreKey;
import com.torvonix.exception.TokenInvalideException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddTokenInterceptor implements Interceptor {

    // Requests whose URL contains one of these paths are sent without a token
    private final String[] WHITE_LIST = new String[]{
            "oauth/token", "region-s/dict/", "region-s/ip/", "region-s/area/",
            "acc/user/email", "acc/user/phone-number",
            "announcement-s/announcement/content",
            "announcement-s/app/upgrade/latest-version",
            "announcement-s/app/upgrade/add-version"
    };

    private Context ctx;
    private final String key = "YOUR_KEY_HERE";
    private long time = 0L;

    public AddTokenInterceptor(Context ctx) {
        this.ctx = ctx;
        time = System.currentTimeMillis();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String requestUrl=request.url().toString();

        if (isNeedVerify(requestUrl)) {
            String igenToken= SharedPrefUtil.getString(MainApplication.getAppContext(), SharedPreKey.TOKEN,"");
            // An empty or missing token stops the call here with TokenInvalideException, so the
            // request is never sent.
            if(TextUtils.isEmpty(igenToken)){
                throw new TokenInvalideException("igen token is null");
            }
            //添加新的header参数；
            request = formNewRequest(request,igenToken);

        }

        return chain.proceed(request);
    }

    /**
     * Matching is by substring anywhere in the full URL, query included, so a URL such as
     * ".../oauth/token?grant=x" skips the token; a null or empty URL is treated as needing one.
     */
    private boolean isNeedVerify(String url) {
        boolean verify = true;
        if (url == null || url.equals("")) return true;

        if (WHITE_LIST != null && WHITE_LIST.length > 0){
            for (String item : WHITE_LIST) {
                if(url.contains(item)){
                    verify = false;
                    break;
                }
            }
        }
        return verify;
    }


    private synchronized Request formNewRequest(Request request,String token) {
        // addHeader appends rather than replaces, so a request that already carries authorization
        // ends up with two such headers.
        return request.newBuilder()
                .addHeader("authorization",token)
                .build();
    }


}
