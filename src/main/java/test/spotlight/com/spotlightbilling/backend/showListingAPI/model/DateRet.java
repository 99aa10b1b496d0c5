package test.spotlight.com.spotlightbilling.backend.showListingAPI.model;

import com.google.api.client.util.Key;

/**
 * Model definition for DateRet.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the showListingAPI.
 * </p>
 */
public final class DateRet extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private com.google.api.client.util.DateTime date;

  /**
   * @return value or {@code null} for none
   */
  public com.google.api.client.util.DateTime getDate() {
    return date;
  }

  /**
   * @param date date or {@code null} for none
   */
  public DateRet setDate(com.google.api.client.util.DateTime date) {
    // DateTime travels as RFC 3339 text, not a number; a null date leaves the "date" key out of
    // the JSON.
    this.date = date;
    return this;
  }

  @Override
  public DateRet set(String fieldName, Object value) {
    return (DateRet) super.set(fieldName, value);
  }

  /**
   * The cast holds because the copy keeps this runtime class.
   */
  @Override
  public DateRet clone() {
    return (DateRet) super.clone();
  }

}
