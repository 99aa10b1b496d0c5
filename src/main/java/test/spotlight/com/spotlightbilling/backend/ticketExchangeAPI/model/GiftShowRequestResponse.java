package test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for GiftShowRequestResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class GiftShowRequestResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String responseCode;

  /**
   * @return value or {@code null} for none
   */
  public String getResponseCode() {
    // Kept as a raw string with no check against a set of allowed codes. Null means the key was
    // absent.
    return responseCode;
  }

  /**
   * @param responseCode responseCode or {@code null} for none
   */
  public GiftShowRequestResponse setResponseCode(String responseCode) {
    this.responseCode = responseCode;
    return this;
  }

  @Override
  public GiftShowRequestResponse set(String fieldName, Object value) {
    // Narrows the return type so chained calls keep this class.
    return (GiftShowRequestResponse) super.set(fieldName, value);
  }

  @Override
  public GiftShowRequestResponse clone() {
    return (GiftShowRequestResponse) super.clone();
  }

}
