package test.spotlight.com.spotlightbilling.backend.adminAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model of a show's color scheme.
 */
@SuppressWarnings("javadoc")
public final class SPColorScheme extends GenericJson {

  /**
   * Each field here is a plain JSON number that must fit in a Java int, and is null when its key
   * was absent.
   */
  @Key
  private Integer accent;

  @Key
  private Integer credits;

  @Key
  private Integer highlight;

  @Key
  private Integer primary;

  @Key
  private Integer text;

  /**
   * @return value or {@code null} for none
   */
  public Integer getAccent() {
    return accent;
  }

  /**
   * @param accent accent or {@code null} for none
   */
  public SPColorScheme setAccent(Integer accent) {
    // A null leaves the key out of the written JSON instead of sending an explicit null.
    this.accent = accent;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getCredits() {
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

  /**
   * Names other than the five declared keys are kept as extra keys and serialized; the cast holds
   * because super.set returns this.
   */
  @Override
  public SPColorScheme set(String fieldName, Object value) {
    return (SPColorScheme) super.set(fieldName, value);
  }

  @Override
  public SPColorScheme clone() {
    return (SPColorScheme) super.clone();
  }

}
