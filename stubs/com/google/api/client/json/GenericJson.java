/* Stand-in for the Google API client's GenericJson: a JSON object seen as a map, whose @Key fields
 * hold the known keys and whose other keys are kept beside them. */
package com.google.api.client.json;

import com.google.api.client.util.Data;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * put is inherited from AbstractMap and throws UnsupportedOperationException in this stub, while
 * the library's GenericJson accepts put as it does set.
 */
public class GenericJson extends AbstractMap<String, Object> implements Cloneable {
    private LinkedHashMap<String, Object> unknownKeys = new LinkedHashMap<>();

    public GenericJson set(String fieldName, Object value) {
        if (!Data.setKeyField(this, fieldName, value)) {
            unknownKeys.put(fieldName, value);
        }
        return this;
    }

    @Override
    public Object get(Object name) {
        Field f = Data.keyField(getClass(), name);
        if (f == null) {
            return unknownKeys.get(name);
        }
        try {
            return f.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        Map<String, Object> all = Data.keyValues(this);
        all.putAll(unknownKeys);
        return all.entrySet();
    }

    @Override
    @SuppressWarnings("unchecked")
    public GenericJson clone() {
        try {
            GenericJson copy = (GenericJson) super.clone();
            copy.unknownKeys = (LinkedHashMap<String, Object>) unknownKeys.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
