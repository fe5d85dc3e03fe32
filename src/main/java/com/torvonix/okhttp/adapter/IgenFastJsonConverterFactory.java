/*
 * Retrofit converter factory. Responses parse through fastjson with the global parser config and
 * default features, and request bodies serialize with fastjson into JSON bytes.
 */
package com.torvonix.okhttp.adapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * fastjson for Retrofit: answers through IgenFastJsonResponseBodyConverter, request bodies as
 * JSON.
 */
public class IgenFastJsonConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    public static IgenFastJsonConverterFactory create() {
        return new IgenFastJsonConverterFactory();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Never returns null, so Retrofit uses this converter for every return type and consults
        // no factory added after it; the annotations are ignored.
        return new IgenFastJsonResponseBodyConverter(type, ParserConfig.getGlobalInstance(), JSON.DEFAULT_PARSER_FEATURE);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Every request body is sent with MEDIA_TYPE, whatever the parameter type.
        return value -> RequestBody.create(MEDIA_TYPE, JSON.toJSONBytes(value));
    }
}
