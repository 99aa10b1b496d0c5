/*
 * JSON model for a show record holding a name, image and bonus-material URIs, per-platform package
 * URI lists and several JsonMap sets, mapped to JSON by the Google API client through @Key fields.
 * Every setter stores its value without checks and returns this, so a record is built by chaining
 * setters. Fields never set stay null.
 */
package test.spotlight.com.spotlightbilling.backend.adminAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

import java.util.List;

public final class ModelSpotlightShowV2 extends GenericJson {

	@Key
	private String bonusMaterialsURI;

	@Key
	private JsonMap descriptionSet;

	/**
	 * The list setters keep the caller's list object as given, so later edits to that list show up
	 * in this record.
	 */
	@Key
	private List<String> packageAndroidURI;

	@Key
	private List<String> packageIOSURI;

	@Key
	private String posterImageURI;

	@Key
	private JsonMap priceSet;

  @Key
  @JsonString
  private Long showID;

  @Key
  private String showName;

  @Key
  private JsonMap subtitleSet;

  @Key
  private JsonMap titleSet;

  public String getBonusMaterialsURI() {
    return this.bonusMaterialsURI;
  }

  public ModelSpotlightShowV2 setBonusMaterialsURI(String bonusMaterialsURI) {
    this.bonusMaterialsURI = bonusMaterialsURI;
    return this;
  }

  public JsonMap getDescriptionSet() {
    return this.descriptionSet;
  }

  public ModelSpotlightShowV2 setDescriptionSet(JsonMap descriptionSet) {
    this.descriptionSet = descriptionSet;
    return this;
  }

  /**
   * Returns the stored list itself, so changes made through it alter this record.
   */
  public List<String> getPackageAndroidURI() {
    return this.packageAndroidURI;
  }

  public ModelSpotlightShowV2 setPackageAndroidURI(List<String> packageAndroidURI) {
    this.packageAndroidURI = packageAndroidURI;
    return this;
  }

  public List<String> getPackageIOSURI() {
    return this.packageIOSURI;
  }

  public ModelSpotlightShowV2 setPackageIOSURI(List<String> packageIOSURI) {
    this.packageIOSURI = packageIOSURI;
    return this;
  }

  public String getPosterImageURI() {
    return this.posterImageURI;
  }

  public ModelSpotlightShowV2 setPosterImageURI(String posterImageURI) {
    this.posterImageURI = posterImageURI;
    return this;
  }

  public JsonMap getPriceSet() {
    return this.priceSet;
  }

  public ModelSpotlightShowV2 setPriceSet(JsonMap priceSet) {
    this.priceSet = priceSet;
    return this;
  }

  public Long getShowID() {
    return this.showID;
  }

  /**
   * Takes a boxed Long, so passing null clears the ID.
   */
  public ModelSpotlightShowV2 setShowID(Long showID) {
    this.showID = showID;
    return this;
  }

  public String getShowName() {
    return this.showName;
  }

  public ModelSpotlightShowV2 setShowName(String showName) {
    this.showName = showName;
    return this;
  }

  public JsonMap getSubtitleSet() {
    return this.subtitleSet;
  }

  public ModelSpotlightShowV2 setSubtitleSet(JsonMap subtitleSet) {
    this.subtitleSet = subtitleSet;
    return this;
  }

  public JsonMap getTitleSet() {
    return this.titleSet;
  }

  public ModelSpotlightShowV2 setTitleSet(JsonMap titleSet) {
    this.titleSet = titleSet;
    return this;
  }

  /**
   * Narrows GenericJson.set's return type so that calls setting a field by name keep chaining as
   * this type.
   */
  public ModelSpotlightShowV2 set(String fieldName, Object value) {
    return ((ModelSpotlightShowV2) super.set(fieldName, value));
  }

  /**
   * Narrows GenericJson.clone's return type in the same way.
   */
  public ModelSpotlightShowV2 clone() {
    return ((ModelSpotlightShowV2) super.clone());
  }
}
