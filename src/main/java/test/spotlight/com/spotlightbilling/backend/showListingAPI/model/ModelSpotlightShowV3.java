package test.spotlight.com.spotlightbilling.backend.showListingAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for ModelSpotlightShowV3.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the showListing API.
 * </p>
 */
public final class ModelSpotlightShowV3 extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<SPAsset> androidAssets;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer androidURISize;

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
  private List<SPAsset> iosAssets;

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
  @Key
  private String shareURI;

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

  static {
    // references SPAsset, the element type of androidAssets and iosAssets
    Data.nullOf(SPAsset.class);
    Data.nullOf(SPAsset.class);
  }

  /**
   * Elements are SPAsset objects parsed from the androidAssets array. The returned list is the
   * stored one, so edits change this model.
   */
  public List<SPAsset> getAndroidAssets() {
    return androidAssets;
  }

  public ModelSpotlightShowV3 setAndroidAssets(List<SPAsset> androidAssets) {
    this.androidAssets = androidAssets;
    return this;
  }

  /**
   * androidURISize is stored on its own. Nothing here computes it from androidAssets or checks the
   * two against each other.
   */
  public Integer getAndroidURISize() {
    return androidURISize;
  }

  public ModelSpotlightShowV3 setAndroidURISize(Integer androidURISize) {
    this.androidURISize = androidURISize;
    return this;
  }

  public String getBonusMaterialsURI() {
    return bonusMaterialsURI;
  }

  public ModelSpotlightShowV3 setBonusMaterialsURI(String bonusMaterialsURI) {
    this.bonusMaterialsURI = bonusMaterialsURI;
    return this;
  }

  public JsonMap getDescriptionSet() {
    return descriptionSet;
  }

  public ModelSpotlightShowV3 setDescriptionSet(JsonMap descriptionSet) {
    this.descriptionSet = descriptionSet;
    return this;
  }

  public List<SPAsset> getIosAssets() {
    return iosAssets;
  }

  /**
   * Keeps the caller's list by reference, so later changes by the caller show up in this model and
   * its JSON.
   */
  public ModelSpotlightShowV3 setIosAssets(List<SPAsset> iosAssets) {
    this.iosAssets = iosAssets;
    return this;
  }

  public String getPosterImageURI() {
    return posterImageURI;
  }

  public ModelSpotlightShowV3 setPosterImageURI(String posterImageURI) {
    this.posterImageURI = posterImageURI;
    return this;
  }

  public JsonMap getPriceSet() {
    return priceSet;
  }

  public ModelSpotlightShowV3 setPriceSet(JsonMap priceSet) {
    this.priceSet = priceSet;
    return this;
  }

  public String getShareURI() {
    return shareURI;
  }

  public ModelSpotlightShowV3 setShareURI(String shareURI) {
    this.shareURI = shareURI;
    return this;
  }

  public Long getShowID() {
    return showID;
  }

  public ModelSpotlightShowV3 setShowID(Long showID) {
    this.showID = showID;
    return this;
  }

  public String getShowName() {
    return showName;
  }

  public ModelSpotlightShowV3 setShowName(String showName) {
    this.showName = showName;
    return this;
  }

  public JsonMap getSubtitleSet() {
    return subtitleSet;
  }

  public ModelSpotlightShowV3 setSubtitleSet(JsonMap subtitleSet) {
    this.subtitleSet = subtitleSet;
    return this;
  }

  public JsonMap getTitleSet() {
    return titleSet;
  }

  public ModelSpotlightShowV3 setTitleSet(JsonMap titleSet) {
    this.titleSet = titleSet;
    return this;
  }

  @Override
  public ModelSpotlightShowV3 set(String fieldName, Object value) {
    return (ModelSpotlightShowV3) super.set(fieldName, value);
  }

  /**
   * The cast holds because clone keeps the runtime class, and this class is final.
   */
  @Override
  public ModelSpotlightShowV3 clone() {
    return (ModelSpotlightShowV3) super.clone();
  }

}
