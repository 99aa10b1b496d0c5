package test.spotlight.com.spotlightbilling.backend.showListingAPI.model;

import com.google.api.client.util.Key;

/**
 * Model definition for IPAVersionString.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the showListingAPI.
 * </p>
 */
public final class IPAVersionString extends com.google.api.client.json.GenericJson {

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
  public IPAVersionString setVersion(String version) {
    // A null version leaves the "version" key out of the JSON; this class has the same shape as
    // AndroidVersionString but is a separate type.
    this.version = version;
    return this;
  }

  /**
   * Narrows the return type for chaining; unknown names become extra JSON keys.
   */
  @Override
  public IPAVersionString set(String fieldName, Object value) {
    return (IPAVersionString) super.set(fieldName, value);
  }

  @Override
  public IPAVersionString clone() {
    return (IPAVersionString) super.clone();
  }

}
