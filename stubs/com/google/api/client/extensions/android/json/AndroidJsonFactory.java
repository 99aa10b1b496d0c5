/* Stand-in for the Google API client's AndroidJsonFactory: parses with the platform's org.json and
 * maps the values onto the model's @Key fields by their declared types: String, Boolean, Integer,
 * Long, Double, Float, BigDecimal (a @JsonString number must arrive as a JSON string, any other
 * number as a JSON number), DateTime (RFC 3339 text), List of any of these, and nested models. Keys
 * without a field, and values of untyped (Object) slots, keep their JSON shape: a map, a list, a
 * string, a Boolean or a BigDecimal. */
package com.google.api.client.extensions.android.json;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Data;
import com.google.api.client.util.DateTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AndroidJsonFactory extends JsonFactory {

    @Override
    public <T> T fromInputStream(InputStream in, Class<T> dataClass) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        try {
            Object json = new JSONTokener(bytes.toString(StandardCharsets.UTF_8.name())).nextValue();
            return dataClass.cast(convert(json, dataClass, false));
        } catch (JSONException | ReflectiveOperationException | IllegalArgumentException | ClassCastException e) {
            throw new IOException("Cannot read the answer as " + dataClass.getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    private Object convert(Object json, Type type, boolean jsonString) throws ReflectiveOperationException, IOException, JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (List.class.isAssignableFrom(raw)) {
            Type element = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), element, jsonString));
            }
            return list;
        }
        if (raw == Object.class || Map.class.isAssignableFrom(raw) && !GenericJson.class.isAssignableFrom(raw)) {
            return untyped(json);
        }
        if (json instanceof JSONObject) {
            return model((JSONObject) json, raw);
        }
        if (raw == String.class) {
            return json.toString();
        }
        if (raw == Boolean.class || raw == boolean.class) {
            return json instanceof Boolean ? json : Boolean.valueOf(json.toString());
        }
        if (raw == DateTime.class) {
            return DateTime.parseRfc3339(json.toString());
        }
        // A number that breaks the @JsonString rule is an IOException in this stub, whereas the
        // library rejects it with an IllegalArgumentException.
        if (json instanceof Number && jsonString) {
            throw new IOException("number type formatted as a JSON number cannot use @JsonString annotation");
        }
        if (json instanceof String && !jsonString) {
            throw new IOException("number type formatted as a JSON string needs the @JsonString annotation: " + json);
        }
        BigDecimal number = new BigDecimal(json.toString());
        if (raw == Long.class || raw == long.class) {
            return number.longValueExact();
        }
        if (raw == Integer.class || raw == int.class) {
            return number.intValueExact();
        }
        if (raw == Double.class || raw == double.class) {
            return number.doubleValue();
        }
        if (raw == Float.class || raw == float.class) {
            return number.floatValue();
        }
        if (raw == BigDecimal.class) {
            return number;
        }
        // Short, Byte, BigInteger and enum fields reach this IOException in this stub, while the
        // library maps them.
        throw new IOException("No JSON mapping for " + raw.getName());
    }

    private Object model(JSONObject object, Class<?> type) throws ReflectiveOperationException, IOException, JSONException {
        Object model = type.getDeclaredConstructor().newInstance();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Field field = Data.keyField(type, key);
            if (field != null) {
                field.set(model, convert(object.get(key), field.getGenericType(), field.isAnnotationPresent(JsonString.class)));
            } else if (model instanceof GenericJson) {
                ((GenericJson) model).set(key, untyped(object.get(key)));
            }
        }
        return model;
    }

    private Object untyped(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            // Untyped JSON objects become a LinkedHashMap in this stub, whereas the library builds
            // its own ArrayMap for them, so code that tests the map's class sees a different type.
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, untyped(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(untyped(((JSONArray) json).get(i)));
            }
            return list;
        }
        if (json instanceof Number) {
            return new BigDecimal(json.toString());
        }
        return json == JSONObject.NULL ? null : json;
    }
}
