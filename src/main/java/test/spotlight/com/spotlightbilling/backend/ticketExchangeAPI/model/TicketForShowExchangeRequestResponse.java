package test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for TicketForShowExchangeRequestResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class TicketForShowExchangeRequestResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String responseCode;

  /**
   * @return value or {@code null} for none
   */
  public String getResponseCode() {
    // Any string the server sends is stored without a check. Null means the responseCode key was
    // absent.
    return responseCode;
  }

  /**
   * @param responseCode responseCode or {@code null} for none
   */
  public TicketForShowExchangeRequestResponse setResponseCode(String responseCode) {
    this.responseCode = responseCode;
    return this;
  }

  @Override
  public TicketForShowExchangeRequestResponse set(String fieldName, Object value) {
    // A fieldName of responseCode sets the field above, and other names are kept as extra keys.
    // The cast holds since set returns this.
    return (TicketForShowExchangeRequestResponse) super.set(fieldName, value);
  }

  @Override
  public TicketForShowExchangeRequestResponse clone() {
    return (TicketForShowExchangeRequestResponse) super.clone();
  }

}
