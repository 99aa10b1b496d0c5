package test.spotlight.com.spotlightbilling.backend.showListingAPI.model;

import com.google.api.client.util.Key;

/**
 * Model definition for SPAsset.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the showListingAPI.
 * </p>
 */
public final class SPAsset extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String assetVersion;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String localPath;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long sizeInBytes;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long sizeInBytesUnpacked;

  /**
   * The value may be {@code null}.
   */
  @Key("URI")
  private String uRI;

  /**
   * @return value or {@code null} for none
   */
  public String getURI() {
    // The JSON key is "URI" as named in @Key; without it the key would be "uRI", and an incoming
    // "URI" entry would land among the extra keys instead.
    return uRI;
  }

  /**
   * @param uRI uRI or {@code null} for none
   */
  public SPAsset setURI(String uRI) {
    this.uRI = uRI;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getAssetVersion() {
    return assetVersion;
  }

  /**
   * @param assetVersion assetVersion or {@code null} for none
   */
  public SPAsset setAssetVersion(String assetVersion) {
    this.assetVersion = assetVersion;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getLocalPath() {
    return localPath;
  }

  /**
   * @param localPath localPath or {@code null} for none
   */
  public SPAsset setLocalPath(String localPath) {
    this.localPath = localPath;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getSizeInBytes() {
    // Both sizes are text-encoded Longs: 5368709120 goes out as "5368709120". Nothing here relates
    // sizeInBytes to sizeInBytesUnpacked or rejects negatives.
    return sizeInBytes;
  }

  /**
   * @param sizeInBytes sizeInBytes or {@code null} for none
   */
  public SPAsset setSizeInBytes(Long sizeInBytes) {
    this.sizeInBytes = sizeInBytes;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getSizeInBytesUnpacked() {
    // Unboxing a null size to long throws NullPointerException, so check for an absent key first.
    return sizeInBytesUnpacked;
  }

  /**
   * @param sizeInBytesUnpacked sizeInBytesUnpacked or {@code null} for none
   */
  public SPAsset setSizeInBytesUnpacked(Long sizeInBytesUnpacked) {
    this.sizeInBytesUnpacked = sizeInBytesUnpacked;
    return this;
  }

  /**
   * Narrows the return type for chaining; unknown names become extra JSON keys.
   */
  @Override
  public SPAsset set(String fieldName, Object value) {
    return (SPAsset) super.set(fieldName, value);
  }

  @Override
  public SPAsset clone() {
    return (SPAsset) super.clone();
  }

}
