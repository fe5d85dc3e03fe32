/*
 * Interceptor whose intercept forwards each request unchanged; parseRespose is a helper that reads
 * a whole response body as text.
 */
package com.torvonix.okhttp.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class PreprocessInterceptor implements Interceptor {

    private boolean isFirst=true;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request);
    }


    /**
     * Proceeds the chain itself, buffers the whole body and decodes a clone of the buffer, so the
     * original bytes stay available to later readers of the response. The charset comes from
     * Content-Type and falls back to UTF-8 when the header or its charset parameter is absent.
     */
    private String parseRespose(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        ResponseBody body = response.body();
        BufferedSource source = body.source();
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();

        Charset UTF8 = Charset.forName("UTF8");
        Charset charset=null;

        MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }else{
            charset=UTF8;
        }

        return buffer.clone().readString(charset);
    }



}
