package test.spotlight.com.spotlightbilling.backend.adminAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * JSON model of a downloadable asset.
 */
@SuppressWarnings("javadoc")
public final class SPAsset extends GenericJson {

  // API is named URI rather than uRI
  @Key("URI")
  private String uRI;

  @Key
  private String assetVersion;

  @Key
  private String localPath;

  /**
   * Written as a quoted string so byte counts beyond 2^53 stay exact in JSON readers that parse
   * numbers as doubles.
   */
  @Key
  @JsonString // serialized as a JSON string
  private Long sizeInBytes;

  /**
   * Same quoted form as sizeInBytes, for the same reason.
   */
  @Key
  @JsonString // serialized as a JSON string
  private Long sizeInBytesUnpacked;

  /**
   * @return value or {@code null} for none
   */
  public String getURI() {
    return uRI;
  }

  /**
   * @param uRI URI or {@code null} for none
   */
  public SPAsset setURI(String uRI) {
    // Written under the JSON key URI, as the @Key name on the field says, not under uRI.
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
   * Unknown names become extra keys and are serialized with the declared fields; the cast holds
   * because super.set returns this.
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
