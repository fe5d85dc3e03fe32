/*
 * Adds an x-request-id header holding a fresh random UUID to each request before passing it on.
 */
package com.torvonix.okhttp.interceptor;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Marks every request with a unique request id.
 */
public class IdentityInterceptor implements Interceptor {
    public IdentityInterceptor(Context ctx) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any x-request-id already set, and each pass through this interceptor
        // gets a new id.
        return chain.proceed(chain.request().newBuilder()
                .header("x-request-id", UUID.randomUUID().toString())
                .build());
    }
}
