package test.spotlight.com.spotlightbilling.backend.showListingAPI.model;

import com.google.api.client.util.Key;

/**
 * Model definition for AndroidVersionString.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the showListingAPI.
 * </p>
 */
public final class AndroidVersionString extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String version;

  /**
   * @return value or {@code null} for none
   */
  public String getVersion() {
    return version;
  }

  /**
   * @param version version or {@code null} for none
   */
  public AndroidVersionString setVersion(String version) {
    // A null version leaves the "version" key out of the serialized JSON.
    this.version = version;
    return this;
  }

  @Override
  public AndroidVersionString set(String fieldName, Object value) {
    return (AndroidVersionString) super.set(fieldName, value);
  }

  @Override
  public AndroidVersionString clone() {
    return (AndroidVersionString) super.clone();
  }

}
