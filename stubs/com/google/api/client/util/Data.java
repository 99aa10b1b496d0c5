/* Stand-in for the Google API client's Data, with the reflection over @Key fields that the JSON
 * models and the requests share (a key's name is its @Key value, else the field's name). */
package com.google.api.client.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Data {
    private Data() {
    }

    /** The models call this only to name the element type of their lists; no placeholder is kept. */
    public static <T> T nullOf(Class<T> objClass) {
        return null;
    }

    /** The @Key field of this class or a superclass that carries the JSON key, or null. */
    public static Field keyField(Class<?> type, Object name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Key key = f.getAnnotation(Key.class);
                if (key != null && !Modifier.isStatic(f.getModifiers()) && keyName(f, key).equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** Sets the @Key field named so; false when the object has none. */
    public static boolean setKeyField(Object target, String name, Object value) {
        Field f = keyField(target.getClass(), name);
        if (f == null) {
            return false;
        }
        try {
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** The non-null values of the object's @Key fields, by key name. */
    public static Map<String, Object> keyValues(Object source) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Key key = f.getAnnotation(Key.class);
                if (key == null || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                try {
                    Object v = f.get(source);
                    if (v != null) {
                        values.putIfAbsent(keyName(f, key), v);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    private static String keyName(Field f, Key key) {
        return key.value().isEmpty() ? f.getName() : key.value();
    }
}
