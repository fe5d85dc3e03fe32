/*
 * Turns an object's instance fields into an ordered map from name to text by walking its class
 * chain with reflection, subclass fields first.
 */
package com.draradex.commonutil.javautil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReflectUtil {

    /**
     * The object's fields, its superclasses' included, as name to String.valueOf(value); static
     * fields are left out.
     */
    public static Map<String, String> toMap(Object object) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Class<?> clazz = object.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                // Because of containsKey, a subclass field wins over a same-named superclass
                // field. Synthetic fields, such as an inner class's outer reference, are skipped.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // A null field value is stored as the text "null".
                    map.put(field.getName(), String.valueOf(field.get(object)));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return map;
    }
}
