package test.spotlight.com.spotlightbilling.backend.adminAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model of a test settings patch.
 */
@SuppressWarnings("javadoc")
public final class TestSettingsPatch extends GenericJson {

  @Key
  private String apkVersion;

  @Key
  private String id;

  /**
   * Free-form map, so any keys inside packageVersion pass through without being checked.
   */
  @Key
  private JsonMap packageVersion;

  /**
   * @return value or {@code null} for none
   */
  public String getApkVersion() {
    return apkVersion;
  }

  /**
   * @param apkVersion apkVersion or {@code null} for none
   */
  public TestSettingsPatch setApkVersion(String apkVersion) {
    this.apkVersion = apkVersion;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getId() {
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public TestSettingsPatch setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public JsonMap getPackageVersion() {
    return packageVersion;
  }

  /**
   * @param packageVersion packageVersion or {@code null} for none
   */
  public TestSettingsPatch setPackageVersion(JsonMap packageVersion) {
    this.packageVersion = packageVersion;
    return this;
  }

  /**
   * Unknown names are kept as extra keys and sent with the patch; the cast holds because super.set
   * returns this.
   */
  @Override
  public TestSettingsPatch set(String fieldName, Object value) {
    return (TestSettingsPatch) super.set(fieldName, value);
  }

  @Override
  public TestSettingsPatch clone() {
    return (TestSettingsPatch) super.clone();
  }

}
