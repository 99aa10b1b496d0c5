package test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for GetUserInfoResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class GetUserInfoResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer numTickets;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<String> ownedShows;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean userValid;

  /**
   * @return value or {@code null} for none
   */
  public Integer getNumTickets() {
    // Integer rather than int, so an absent count reads as null, not 0. Unboxing it without a
    // check throws NullPointerException.
    return numTickets;
  }

  /**
   * @param numTickets numTickets or {@code null} for none
   */
  public GetUserInfoResponse setNumTickets(Integer numTickets) {
    this.numTickets = numTickets;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<String> getOwnedShows() {
    // Returns the stored list itself, not a copy. Null and an empty list are distinct outcomes.
    return ownedShows;
  }

  /**
   * @param ownedShows ownedShows or {@code null} for none
   */
  public GetUserInfoResponse setOwnedShows(java.util.List<String> ownedShows) {
    this.ownedShows = ownedShows;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getUserValid() {
    // Null means the key was absent, which is not the same as false.
    return userValid;
  }

  /**
   * @param userValid userValid or {@code null} for none
   */
  public GetUserInfoResponse setUserValid(Boolean userValid) {
    this.userValid = userValid;
    return this;
  }

  @Override
  public GetUserInfoResponse set(String fieldName, Object value) {
    // Narrows the return type for chaining.
    return (GetUserInfoResponse) super.set(fieldName, value);
  }

  @Override
  public GetUserInfoResponse clone() {
    return (GetUserInfoResponse) super.clone();
  }

}
