package test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for RedeemPurchasedShow.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class RedeemPurchasedShow extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean success;

  /**
   * @return value or {@code null} for none
   */
  public Boolean getSuccess() {
    // Boxed so a missing success key reads as null. Unboxing into boolean without a check throws
    // NullPointerException.
    return success;
  }

  /**
   * @param success success or {@code null} for none
   */
  public RedeemPurchasedShow setSuccess(Boolean success) {
    this.success = success;
    return this;
  }

  @Override
  public RedeemPurchasedShow set(String fieldName, Object value) {
    // Narrows the return type so chained calls keep this class.
    return (RedeemPurchasedShow) super.set(fieldName, value);
  }

  @Override
  public RedeemPurchasedShow clone() {
    return (RedeemPurchasedShow) super.clone();
  }

}
