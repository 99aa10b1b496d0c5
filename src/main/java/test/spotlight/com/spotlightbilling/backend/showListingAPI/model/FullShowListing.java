package test.spotlight.com.spotlightbilling.backend.showListingAPI.model;

import com.google.api.client.util.Key;

/**
 * Model definition for FullShowListing.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the showListingAPI.
 * </p>
 */
public final class FullShowListing extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private AndroidVersionString lastAndroidVersion;

  /**
   * The value may be {@code null}.
   */
  @Key
  private HashRepresentation lastHash;

  /**
   * The value may be {@code null}.
   */
  @Key
  private IPAVersionString lastiOSVersion;

  /**
   * The value may be {@code null}.
   */
  @Key
  private com.google.api.client.util.DateTime nextCheckBackDate;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<ModelSpotlightShowV4> showListings;

  /**
   * @return value or {@code null} for none
   */
  public AndroidVersionString getLastAndroidVersion() {
    // Every field here is optional: a key missing from the response leaves its getter returning
    // null, so callers check before use.
    return lastAndroidVersion;
  }

  /**
   * @param lastAndroidVersion lastAndroidVersion or {@code null} for none
   */
  public FullShowListing setLastAndroidVersion(AndroidVersionString lastAndroidVersion) {
    this.lastAndroidVersion = lastAndroidVersion;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public HashRepresentation getLastHash() {
    // lastHash is a nested object, so the JSON looks like {"lastHash":{"theHash":"42"}}, not a
    // bare number.
    return lastHash;
  }

  /**
   * @param lastHash lastHash or {@code null} for none
   */
  public FullShowListing setLastHash(HashRepresentation lastHash) {
    this.lastHash = lastHash;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public IPAVersionString getLastiOSVersion() {
    return lastiOSVersion;
  }

  /**
   * @param lastiOSVersion lastiOSVersion or {@code null} for none
   */
  public FullShowListing setLastiOSVersion(IPAVersionString lastiOSVersion) {
    this.lastiOSVersion = lastiOSVersion;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public com.google.api.client.util.DateTime getNextCheckBackDate() {
    return nextCheckBackDate;
  }

  /**
   * @param nextCheckBackDate nextCheckBackDate or {@code null} for none
   */
  public FullShowListing setNextCheckBackDate(com.google.api.client.util.DateTime nextCheckBackDate) {
    // The date travels as RFC 3339 text; a null value leaves the key out when serialized.
    this.nextCheckBackDate = nextCheckBackDate;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<ModelSpotlightShowV4> getShowListings() {
    // Elements are parsed as ModelSpotlightShowV4 from the field's generic type; an empty JSON
    // array gives an empty list, an absent key gives null.
    return showListings;
  }

  /**
   * @param showListings showListings or {@code null} for none
   */
  public FullShowListing setShowListings(java.util.List<ModelSpotlightShowV4> showListings) {
    // The list is kept by reference, so later changes by the caller show in this object and its
    // JSON.
    this.showListings = showListings;
    return this;
  }

  @Override
  public FullShowListing set(String fieldName, Object value) {
    return (FullShowListing) super.set(fieldName, value);
  }

  @Override
  public FullShowListing clone() {
    return (FullShowListing) super.clone();
  }

}
