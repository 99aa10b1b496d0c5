package test.spotlight.com.spotlightbilling.backend.showListingAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for Asset.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the showListing API.
 * </p>
 */
public final class Asset extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key("URI")
  private String uRI;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String localPath;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer sizeInKB;

  /**
   * Reads the field bound to the JSON key "URI". The Java name differs only in case, so renaming
   * either side alone breaks the mapping.
   */
  public String getURI() {
    return uRI;
  }

  public Asset setURI(String uRI) {
    this.uRI = uRI;
    return this;
  }

  public String getLocalPath() {
    return localPath;
  }

  public Asset setLocalPath(String localPath) {
    this.localPath = localPath;
    return this;
  }

  public Integer getSizeInKB() {
    return sizeInKB;
  }

  public Asset setSizeInKB(Integer sizeInKB) {
    this.sizeInKB = sizeInKB;
    return this;
  }

  @Override
  public Asset set(String fieldName, Object value) {
    return (Asset) super.set(fieldName, value);
  }

  @Override
  public Asset clone() {
    return (Asset) super.clone();
  }

}
