package test.spotlight.com.spotlightbilling.backend.adminAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * JSON model of a show's bonus material.
 */
@SuppressWarnings("javadoc")
public final class SPBonusAsset extends GenericJson {

  /**
   * Null when the key is absent; an empty array gives an empty list, so callers must check for
   * both.
   */
  @Key
  private List<String> assetURIs;

  @Key
  private String assetVersion;

  @Key
  private String thumbnailURI;

  /**
   * A plain JSON number, not quoted like the Long fields in these models, so the value must fit in
   * a Java int.
   */
  @Key
  private Integer typeEnum;

  /**
   * @return value or {@code null} for none
   */
  public List<String> getAssetURIs() {
    return assetURIs;
  }

  /**
   * @param assetURIs assetURIs or {@code null} for none
   */
  public SPBonusAsset setAssetURIs(List<String> assetURIs) {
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
   * Unknown names are kept as extra keys and written back out; the cast holds because super.set
   * returns this.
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
