package test.spotlight.com.spotlightbilling.backend.showListingAPI.model;

import com.google.api.client.util.Key;

/**
 * Model definition for HashRepresentation.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the showListingAPI.
 * </p>
 */
public final class HashRepresentation extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long theHash;

  /**
   * @return value or {@code null} for none
   */
  public Long getTheHash() {
    return theHash;
  }

  /**
   * @param theHash theHash or {@code null} for none
   */
  public HashRepresentation setTheHash(Long theHash) {
    // @JsonString sends the Long as text, e.g. 9007199254740993 as "9007199254740993", so readers
    // that parse numbers as doubles do not round it; null omits the key.
    this.theHash = theHash;
    return this;
  }

  @Override
  public HashRepresentation set(String fieldName, Object value) {
    return (HashRepresentation) super.set(fieldName, value);
  }

  @Override
  public HashRepresentation clone() {
    return (HashRepresentation) super.clone();
  }

}
