/*
 * JSON model for a show record that adds per-platform SPAsset lists, an Android URI size and a
 * share URI to the name, URI and JsonMap fields, mapped by the Google API client through @Key
 * annotations. Setters store values unchanged and return this for chaining. set and clone are
 * narrowed to this type.
 */
package test.spotlight.com.spotlightbilling.backend.adminAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

public final class ModelSpotlightShowV3 extends GenericJson {

	static {
		Data.nullOf(SPAsset.class);
		Data.nullOf(SPAsset.class);
	}

  /**
   * The asset lists are kept per platform. Their setters keep the caller's list object, so later
   * edits to that list show up here.
   */
  @Key
	private List<SPAsset> androidAssets;

  /**
   * A boxed Integer, so null means the value was never set or was absent from the JSON.
   */
  @Key
	private Integer androidURISize;

  @Key
	private String bonusMaterialsURI;

  @Key
	private JsonMap descriptionSet;

  @Key
	private List<SPAsset> iosAssets;

  @Key
	private String posterImageURI;

  @Key
	private JsonMap priceSet;

  @Key
	private String shareURI;

  @Key
  @JsonString
  private Long showID;

  @Key
  private String showName;

  @Key
  private JsonMap subtitleSet;

  @Key
  private JsonMap titleSet;

  public List<SPAsset> getAndroidAssets() {
    return this.androidAssets;
  }

  /**
   * Stores the list as given, without copying or null checks, and returns this for chaining.
   */
  public ModelSpotlightShowV3 setAndroidAssets(List<SPAsset> androidAssets) {
    this.androidAssets = androidAssets;
    return this;
  }

  public Integer getAndroidURISize() {
    return this.androidURISize;
  }

  public ModelSpotlightShowV3 setAndroidURISize(Integer androidURISize) {
    this.androidURISize = androidURISize;
    return this;
  }

  public String getBonusMaterialsURI() {
    return this.bonusMaterialsURI;
  }

  public ModelSpotlightShowV3 setBonusMaterialsURI(String bonusMaterialsURI) {
    this.bonusMaterialsURI = bonusMaterialsURI;
    return this;
  }

  public JsonMap getDescriptionSet() {
    return this.descriptionSet;
  }

  public ModelSpotlightShowV3 setDescriptionSet(JsonMap descriptionSet) {
    this.descriptionSet = descriptionSet;
    return this;
  }

  public List<SPAsset> getIosAssets() {
    return this.iosAssets;
  }

  public ModelSpotlightShowV3 setIosAssets(List<SPAsset> iosAssets) {
    this.iosAssets = iosAssets;
    return this;
  }

  public String getPosterImageURI() {
    return this.posterImageURI;
  }

  public ModelSpotlightShowV3 setPosterImageURI(String posterImageURI) {
    this.posterImageURI = posterImageURI;
    return this;
  }

  public JsonMap getPriceSet() {
    return this.priceSet;
  }

  public ModelSpotlightShowV3 setPriceSet(JsonMap priceSet) {
    this.priceSet = priceSet;
    return this;
  }

  public String getShareURI() {
    return this.shareURI;
  }

  public ModelSpotlightShowV3 setShareURI(String shareURI) {
    this.shareURI = shareURI;
    return this;
  }

  public Long getShowID() {
    return this.showID;
  }

  /**
   * Takes a boxed Long, so passing null clears the ID.
   */
  public ModelSpotlightShowV3 setShowID(Long showID) {
    this.showID = showID;
    return this;
  }

  public String getShowName() {
    return this.showName;
  }

  public ModelSpotlightShowV3 setShowName(String showName) {
    this.showName = showName;
    return this;
  }

  public JsonMap getSubtitleSet() {
    return this.subtitleSet;
  }

  public ModelSpotlightShowV3 setSubtitleSet(JsonMap subtitleSet) {
    this.subtitleSet = subtitleSet;
    return this;
  }

  public JsonMap getTitleSet() {
    return this.titleSet;
  }

  public ModelSpotlightShowV3 setTitleSet(JsonMap titleSet) {
    this.titleSet = titleSet;
    return this;
  }

  /**
   * Narrows GenericJson.set's return type so that calls setting a field by name chain as
   * ModelSpotlightShowV3.
   */
  public ModelSpotlightShowV3 set(String fieldName, Object value) {
    return ((ModelSpotlightShowV3) super.set(fieldName, value));
  }

  /**
   * Narrows GenericJson.clone's return type so callers need no cast.
   */
  public ModelSpotlightShowV3 clone() {
    return ((ModelSpotlightShowV3) super.clone());
  }
}
