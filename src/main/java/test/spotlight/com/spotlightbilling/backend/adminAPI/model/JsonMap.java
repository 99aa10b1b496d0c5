/*
 * Holds a free-form JSON object in the inherited key map, with set and clone narrowed to return
 * this type.
 */
package test.spotlight.com.spotlightbilling.backend.adminAPI.model;

import com.google.api.client.json.GenericJson;

/**
 * Free-form JSON object.
 */
@SuppressWarnings("javadoc")
public final class JsonMap extends GenericJson {

  @Override
  public JsonMap set(String fieldName, Object value) {
    // The cast holds because the inherited set returns this instance, so chained set calls keep
    // the JsonMap type.
    return (JsonMap) super.set(fieldName, value);
  }

  @Override
  public JsonMap clone() {
    return (JsonMap) super.clone();
  }

}
