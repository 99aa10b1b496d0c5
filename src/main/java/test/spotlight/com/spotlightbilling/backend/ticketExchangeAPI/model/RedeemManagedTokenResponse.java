package test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for RedeemManagedTokenResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class RedeemManagedTokenResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean success;

  /**
   * @return value or {@code null} for none
   */
  public Boolean getSuccess() {
    // There are three outcomes: true, false, or null when the key is absent.
    // Boolean.TRUE.equals(getSuccess()) treats null as failure.
    return success;
  }

  /**
   * @param success success or {@code null} for none
   */
  public RedeemManagedTokenResponse setSuccess(Boolean success) {
    this.success = success;
    return this;
  }

  @Override
  public RedeemManagedTokenResponse set(String fieldName, Object value) {
    // Narrows the return type. The cast holds because the inherited set returns this object.
    return (RedeemManagedTokenResponse) super.set(fieldName, value);
  }

  @Override
  public RedeemManagedTokenResponse clone() {
    return (RedeemManagedTokenResponse) super.clone();
  }

}
