package test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for GetPendingGiftsResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class GetPendingGiftsResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<String> giftSenderList;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<String> giftShowNameList;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<String> getGiftSenderList() {
    // Returns the stored list itself, so changes made by the caller show up in this response. Null
    // when the key is absent.
    return giftSenderList;
  }

  /**
   * @param giftSenderList giftSenderList or {@code null} for none
   */
  public GetPendingGiftsResponse setGiftSenderList(java.util.List<String> giftSenderList) {
    this.giftSenderList = giftSenderList;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<String> getGiftShowNameList() {
    return giftShowNameList;
  }

  /**
   * @param giftShowNameList giftShowNameList or {@code null} for none
   */
  public GetPendingGiftsResponse setGiftShowNameList(java.util.List<String> giftShowNameList) {
    // Nothing here ties this list's length to giftSenderList, so a caller pairing them by index
    // must check both sizes.
    this.giftShowNameList = giftShowNameList;
    return this;
  }

  @Override
  public GetPendingGiftsResponse set(String fieldName, Object value) {
    // Narrows the return type so chained set calls keep this class.
    return (GetPendingGiftsResponse) super.set(fieldName, value);
  }

  @Override
  public GetPendingGiftsResponse clone() {
    return (GetPendingGiftsResponse) super.clone();
  }

}
