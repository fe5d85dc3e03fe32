/*
 * Deserializes Retrofit response bodies into BaseRetBean subtypes by handing the target type,
 * FastJSON parser config and feature flags to FastJsonResponseBodyConverter; convert adds nothing
 * and returns whatever the parent produces.
 */
package com.torvonix.okhttp.adapter;

import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.torvonix.okhttp.retBean.BaseRetBean;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public class IgenFastJsonResponseBodyConverter<T extends BaseRetBean> extends FastJsonResponseBodyConverter<T> {


    public IgenFastJsonResponseBodyConverter(Type type, ParserConfig config, int featureValues, Feature... features) {
        super(type, config, featureValues, features);
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        return super.convert(value);

    }
}
