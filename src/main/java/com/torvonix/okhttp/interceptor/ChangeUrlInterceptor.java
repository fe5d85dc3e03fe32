/*
 * Redirects each request to the base URL currently reported by BaseUrlHelper. Scheme, host and
 * port come from the base, the query comes from the request, and the base path is put in front of
 * the request path. When the base URL cannot be parsed, the request goes on unchanged.
 */
package com.torvonix.okhttp.interceptor;

import android.text.TextUtils;

import com.torvonix.help.BaseUrlHelper;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ChangeUrlInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain)  throws IOException {
        Request request = chain.request();
        HttpUrl uri = request.url();

        HttpUrl baseUri = HttpUrl.parse(BaseUrlHelper.getBaseUrlFromRN());
        if (baseUri!=null) {
            String pathOld = uri.encodedPath();
            String pathNew = baseUri.encodedPath();
            List<String> paths = uri.encodedPathSegments();
            List<String> baseUriPaths=baseUri.pathSegments();

            // Append the request's path to the base path, dropping a leading "app" segment
            StringBuilder newPath=new StringBuilder(pathNew);
            // Empty segments are skipped. For example, base path "/api" with request path
            // "/app/device-s/x" gives "/api/device-s/x", because "app" is dropped only when it is
            // the first segment.
            for (int x=0; x<paths.size(); x++) {
                String one = paths.get(x);
                if(!TextUtils.isEmpty(one)){
                    if(!(x==0 && "app".equals(one))){
                        newPath.append('/');
                        newPath.append(one);
                    }
                }
            }
            // Collapses doubled slashes; a base path of "/" would otherwise give "//device-s" here
            // instead of "/device-s".
            String padPath=newPath.toString().replaceAll("//","/");
            if(!padPath.startsWith("/")){
                padPath="/"+padPath;
            }

            HttpUrl newUri = uri.newBuilder()
                    .scheme(baseUri.scheme())
                    .host(baseUri.host())
                    .port(baseUri.port())
                    .encodedPath(padPath)
                    .build();


            Request newRequest= request.newBuilder().url(newUri).build();

                return chain.proceed(newRequest);
        }else{
            return chain.proceed(chain.request());
        }


    }
}
