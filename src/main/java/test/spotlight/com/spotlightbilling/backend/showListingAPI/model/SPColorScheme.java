package test.spotlight.com.spotlightbilling.backend.showListingAPI.model;

import com.google.api.client.util.Key;

/**
 * Model definition for SPColorScheme.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the showListingAPI.
 * </p>
 */
public final class SPColorScheme extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer accent;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer credits;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer highlight;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer primary;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer text;

  /**
   * @return value or {@code null} for none
   */
  public Integer getAccent() {
    // The five colors are plain Integers sent as JSON numbers, not text; nothing here limits their
    // range.
    return accent;
  }

  /**
   * @param accent accent or {@code null} for none
   */
  public SPColorScheme setAccent(Integer accent) {
    this.accent = accent;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getCredits() {
    // A missing key leaves the getter null, and unboxing that to int throws NullPointerException,
    // so supply a default first.
    return credits;
  }

  /**
   * @param credits credits or {@code null} for none
   */
  public SPColorScheme setCredits(Integer credits) {
    this.credits = credits;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getHighlight() {
    return highlight;
  }

  /**
   * @param highlight highlight or {@code null} for none
   */
  public SPColorScheme setHighlight(Integer highlight) {
    this.highlight = highlight;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getPrimary() {
    return primary;
  }

  /**
   * @param primary primary or {@code null} for none
   */
  public SPColorScheme setPrimary(Integer primary) {
    this.primary = primary;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getText() {
    return text;
  }

  /**
   * @param text text or {@code null} for none
   */
  public SPColorScheme setText(Integer text) {
    this.text = text;
    return this;
  }

  @Override
  public SPColorScheme set(String fieldName, Object value) {
    return (SPColorScheme) super.set(fieldName, value);
  }

  /**
   * The cast holds because the copy keeps this runtime class.
   */
  @Override
  public SPColorScheme clone() {
    return (SPColorScheme) super.clone();
  }

}
