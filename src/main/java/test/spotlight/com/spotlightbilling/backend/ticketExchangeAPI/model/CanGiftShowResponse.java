package test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for CanGiftShowResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CanGiftShowResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean canGiftShow;

  /**
   * @return value or {@code null} for none
   */
  public Boolean getCanGiftShow() {
    // Returns null when the JSON has no canGiftShow key, so unboxing to boolean without a check
    // throws NullPointerException.
    return canGiftShow;
  }

  /**
   * @param canGiftShow canGiftShow or {@code null} for none
   */
  public CanGiftShowResponse setCanGiftShow(Boolean canGiftShow) {
    this.canGiftShow = canGiftShow;
    return this;
  }

  @Override
  public CanGiftShowResponse set(String fieldName, Object value) {
    // The cast holds because the inherited set returns this object. Overriding keeps the concrete
    // type for chaining.
    return (CanGiftShowResponse) super.set(fieldName, value);
  }

  @Override
  public CanGiftShowResponse clone() {
    return (CanGiftShowResponse) super.clone();
  }

}
