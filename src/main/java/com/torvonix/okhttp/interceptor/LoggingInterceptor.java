/*
 * Interceptor that logs through Logger. It logs the request line, then the headers from HEADERS
 * up, then the status line, and the body only at BODY.
 */
package com.torvonix.okhttp.interceptor;

import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Logs requests and answers at the chosen level; the answer's body stays readable.
 */
public class LoggingInterceptor implements Interceptor {

    public enum Level {NONE, BASIC, HEADERS, BODY}

    /**
     * NONE by default, so nothing is logged until setLevel is called.
     */
    private Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Logger.d("--> " + request.method() + " " + request.url());
        if (level != Level.BASIC) {
            Logger.d(request.headers().toString());
        }
        Response response = chain.proceed(request);
        // Logs the URL of the request that produced the response, which differs from the sent one
        // after a redirect.
        Logger.d("<-- " + response.code() + " " + response.request().url());
        if (level == Level.BODY && response.body() != null) {
            // peekBody copies the body into a separate buffer and leaves the response's own stream
            // unread; the whole body is held in memory.
            ResponseBody body = response.peekBody(Long.MAX_VALUE);
            Logger.d(body.string());
        }
        return response;
    }
}
