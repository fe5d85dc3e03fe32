/*
 * Retrofit response converter that reads the whole body as a string and hands it to fastjson,
 * together with the type, parser config and features given at construction.
 */
package com.torvonix.okhttp.adapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Parses a response body with fastjson into the requested type.
 */
public class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Type type;
    private final ParserConfig config;
    private final int featureValues;
    private final Feature[] features;

    public FastJsonResponseBodyConverter(Type type, ParserConfig config, int featureValues, Feature... features) {
        this.type = type;
        this.config = config;
        this.featureValues = featureValues;
        this.features = features;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            // A null features array becomes an empty one, so parseObject never gets null varargs.
            return JSON.parseObject(value.string(), type, config, featureValues, features != null ? features : new Feature[0]);
        } finally {
            // Closing in finally releases the body even when reading or parsing throws.
            value.close();
        }
    }
}
