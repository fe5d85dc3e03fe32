package com.calsaria.daltelix.module;

import com.facebook.react.bridge.JavaOnlyMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * React Native 0.70's JavaOnlyMap.from(Map) passes the map as a single vararg and throws, so the
 * host cannot hand a JS object to a module; this builds the map from its entries instead.
 */
@Implements(JavaOnlyMap.class)
public class ShadowJavaOnlyMap {

    @Implementation
    protected static JavaOnlyMap from(Map<String, Object> map) {
        List<Object> keysAndValues = new ArrayList<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keysAndValues.add(entry.getKey());
            keysAndValues.add(entry.getValue());
        }
        return JavaOnlyMap.of(keysAndValues.toArray());
    }
}
