package test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for RedeemGiftResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class RedeemGiftResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String responseCode;

  /**
   * @return value or {@code null} for none
   */
  public String getResponseCode() {
    // Null when the key is absent, so equals must not be called on the returned value without a
    // check.
    return responseCode;
  }

  /**
   * @param responseCode responseCode or {@code null} for none
   */
  public RedeemGiftResponse setResponseCode(String responseCode) {
    this.responseCode = responseCode;
    return this;
  }

  @Override
  public RedeemGiftResponse set(String fieldName, Object value) {
    // Narrows the return type so chained calls keep this class.
    return (RedeemGiftResponse) super.set(fieldName, value);
  }

  @Override
  public RedeemGiftResponse clone() {
    return (RedeemGiftResponse) super.clone();
  }

}
