package test.spotlight.com.spotlightbilling.backend.showListingAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for ModelSpotlightShowV2.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the showListing API.
 * </p>
 */
public final class ModelSpotlightShowV2 extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String bonusMaterialsURI;

  /**
   * The value may be {@code null}.
   */
  @Key
  private JsonMap descriptionSet;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<String> packageAndroidURI;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<String> packageIOSURI;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String posterImageURI;

  /**
   * The value may be {@code null}.
   */
  @Key
  private JsonMap priceSet;

  /**
   * The value may be {@code null}.
   */
  @Key @JsonString
  private Long showID;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String showName;

  /**
   * The value may be {@code null}.
   */
  @Key
  private JsonMap subtitleSet;

  /**
   * The value may be {@code null}.
   */
  @Key
  private JsonMap titleSet;

  public String getBonusMaterialsURI() {
    return bonusMaterialsURI;
  }

  public ModelSpotlightShowV2 setBonusMaterialsURI(String bonusMaterialsURI) {
    this.bonusMaterialsURI = bonusMaterialsURI;
    return this;
  }

  public JsonMap getDescriptionSet() {
    return descriptionSet;
  }

  public ModelSpotlightShowV2 setDescriptionSet(JsonMap descriptionSet) {
    this.descriptionSet = descriptionSet;
    return this;
  }

  /**
   * Returns the stored list itself, so edits to it change this model. It is null when the key was
   * absent or null in the parsed JSON.
   */
  public List<String> getPackageAndroidURI() {
    return packageAndroidURI;
  }

  /**
   * Keeps the caller's list by reference, so later changes by the caller show up in this model and
   * its JSON.
   */
  public ModelSpotlightShowV2 setPackageAndroidURI(List<String> packageAndroidURI) {
    this.packageAndroidURI = packageAndroidURI;
    return this;
  }

  public List<String> getPackageIOSURI() {
    return packageIOSURI;
  }

  public ModelSpotlightShowV2 setPackageIOSURI(List<String> packageIOSURI) {
    this.packageIOSURI = packageIOSURI;
    return this;
  }

  public String getPosterImageURI() {
    return posterImageURI;
  }

  public ModelSpotlightShowV2 setPosterImageURI(String posterImageURI) {
    this.posterImageURI = posterImageURI;
    return this;
  }

  public JsonMap getPriceSet() {
    return priceSet;
  }

  public ModelSpotlightShowV2 setPriceSet(JsonMap priceSet) {
    this.priceSet = priceSet;
    return this;
  }

  public Long getShowID() {
    return showID;
  }

  public ModelSpotlightShowV2 setShowID(Long showID) {
    this.showID = showID;
    return this;
  }

  public String getShowName() {
    return showName;
  }

  public ModelSpotlightShowV2 setShowName(String showName) {
    this.showName = showName;
    return this;
  }

  public JsonMap getSubtitleSet() {
    return subtitleSet;
  }

  public ModelSpotlightShowV2 setSubtitleSet(JsonMap subtitleSet) {
    this.subtitleSet = subtitleSet;
    return this;
  }

  public JsonMap getTitleSet() {
    return titleSet;
  }

  public ModelSpotlightShowV2 setTitleSet(JsonMap titleSet) {
    this.titleSet = titleSet;
    return this;
  }

  @Override
  public ModelSpotlightShowV2 set(String fieldName, Object value) {
    return (ModelSpotlightShowV2) super.set(fieldName, value);
  }

  /**
   * The cast holds because clone keeps the runtime class, and this class is final.
   */
  @Override
  public ModelSpotlightShowV2 clone() {
    return (ModelSpotlightShowV2) super.clone();
  }

}
