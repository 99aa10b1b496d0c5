package test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for FullInventoryResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class FullInventoryResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private GetPendingGiftsResponse gifts;

  /**
   * The value may be {@code null}.
   */
  @Key
  private GetUserInfoResponse userInfo;

  /**
   * @return value or {@code null} for none
   */
  public GetPendingGiftsResponse getGifts() {
    // Null when the JSON has no gifts key. Callers must check for null before reading the nested
    // lists.
    return gifts;
  }

  /**
   * @param gifts gifts or {@code null} for none
   */
  public FullInventoryResponse setGifts(GetPendingGiftsResponse gifts) {
    this.gifts = gifts;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public GetUserInfoResponse getUserInfo() {
    // Null when userInfo is absent, whether or not gifts is present, so each half must be checked
    // on its own.
    return userInfo;
  }

  /**
   * @param userInfo userInfo or {@code null} for none
   */
  public FullInventoryResponse setUserInfo(GetUserInfoResponse userInfo) {
    this.userInfo = userInfo;
    return this;
  }

  @Override
  public FullInventoryResponse set(String fieldName, Object value) {
    // Narrows the return type. A fieldName of gifts or userInfo sets the matching field.
    return (FullInventoryResponse) super.set(fieldName, value);
  }

  @Override
  public FullInventoryResponse clone() {
    return (FullInventoryResponse) super.clone();
  }

}
