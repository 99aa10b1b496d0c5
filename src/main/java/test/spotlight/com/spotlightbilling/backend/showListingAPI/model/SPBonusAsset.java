package test.spotlight.com.spotlightbilling.backend.showListingAPI.model;

import com.google.api.client.util.Key;

/**
 * Model definition for SPBonusAsset.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the showListingAPI.
 * </p>
 */
public final class SPBonusAsset extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<String> assetURIs;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String assetVersion;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String thumbnailURI;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer typeEnum;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<String> getAssetURIs() {
    // Order follows the JSON array; an absent key gives null and an empty array an empty list.
    return assetURIs;
  }

  /**
   * @param assetURIs assetURIs or {@code null} for none
   */
  public SPBonusAsset setAssetURIs(java.util.List<String> assetURIs) {
    // The list is kept by reference, so later caller changes show here.
    this.assetURIs = assetURIs;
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
  public SPBonusAsset setAssetVersion(String assetVersion) {
    this.assetVersion = assetVersion;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getThumbnailURI() {
    return thumbnailURI;
  }

  /**
   * @param thumbnailURI thumbnailURI or {@code null} for none
   */
  public SPBonusAsset setThumbnailURI(String thumbnailURI) {
    this.thumbnailURI = thumbnailURI;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getTypeEnum() {
    // A plain JSON number, unlike the text-encoded Longs elsewhere; any int value is accepted with
    // no range check here.
    return typeEnum;
  }

  /**
   * @param typeEnum typeEnum or {@code null} for none
   */
  public SPBonusAsset setTypeEnum(Integer typeEnum) {
    this.typeEnum = typeEnum;
    return this;
  }

  /**
   * Narrows the return type for chaining; unknown names become extra JSON keys.
   */
  @Override
  public SPBonusAsset set(String fieldName, Object value) {
    return (SPBonusAsset) super.set(fieldName, value);
  }

  @Override
  public SPBonusAsset clone() {
    return (SPBonusAsset) super.clone();
  }

}
