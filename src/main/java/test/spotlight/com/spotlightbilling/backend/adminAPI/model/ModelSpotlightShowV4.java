package test.spotlight.com.spotlightbilling.backend.adminAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Data;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * JSON model of a Spotlight show.
 */
@SuppressWarnings("javadoc")
public final class ModelSpotlightShowV4 extends GenericJson {

  /**
   * Null when the key is absent from the parsed JSON; an empty JSON array gives an empty list
   * instead.
   */
  @Key
  private List<SPAsset> androidAssets;

  /**
   * Despite the URI name, this key holds a nested SPBonusAsset object, not a string.
   */
  @Key
  private SPBonusAsset bonusMaterialsURI;

  @Key
  private String changelogText;

  @Key
  private List<String> checkpoints;

  @Key
  private SPColorScheme colorScheme;

  @Key
  private String creditsText;

  @Key
  private String descriptionLocalizedURI;

  @Key
  private List<SPAsset> iosAssets;

  @Key
  private String posterImageURI;

  /**
   * Free-form map: whatever keys the server sends are kept as they are, with no declared fields to
   * check them against.
   */
  @Key
  private JsonMap priceSet;

  @Key
  private String promotionURI;

  /**
   * DateTime reads and writes RFC 3339 text, so the offset given in the JSON is kept with the
   * instant.
   */
  @Key
  private DateTime releaseDate;

  @Key
  private String resumePosterURI;

  @Key
  private String shareURI;

  /**
   * Written as a quoted decimal string, so ids beyond 2^53 keep every digit in JSON readers that
   * parse numbers as doubles.
   */
  @Key
  @JsonString // serialized as a JSON string
  private Long showID;

  @Key
  private String showName;

  /**
   * Same quoted form as showID, which keeps all 64 bits of the flags exact for readers that parse
   * JSON numbers as doubles.
   */
  @Key
  @JsonString // serialized as a JSON string
  private Long specialBitFlags;

  @Key
  private String stringLocalizationURI;

  @Key
  private String subtitleLocalizedURI;

  @Key
  private String titleLocalizedURI;

  static {
    // references SPAsset, the element type of the asset lists
    Data.nullOf(SPAsset.class);
    Data.nullOf(SPAsset.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public List<SPAsset> getAndroidAssets() {
    return androidAssets;
  }

  /**
   * @param androidAssets androidAssets or {@code null} for none
   */
  public ModelSpotlightShowV4 setAndroidAssets(List<SPAsset> androidAssets) {
    // Stores the caller's list itself, so later changes to that list show up in this model and in
    // what it serializes.
    this.androidAssets = androidAssets;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public SPBonusAsset getBonusMaterialsURI() {
    return bonusMaterialsURI;
  }

  /**
   * @param bonusMaterialsURI bonusMaterialsURI or {@code null} for none
   */
  public ModelSpotlightShowV4 setBonusMaterialsURI(SPBonusAsset bonusMaterialsURI) {
    this.bonusMaterialsURI = bonusMaterialsURI;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getChangelogText() {
    return changelogText;
  }

  /**
   * @param changelogText changelogText or {@code null} for none
   */
  public ModelSpotlightShowV4 setChangelogText(String changelogText) {
    this.changelogText = changelogText;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<String> getCheckpoints() {
    return checkpoints;
  }

  /**
   * @param checkpoints checkpoints or {@code null} for none
   */
  public ModelSpotlightShowV4 setCheckpoints(List<String> checkpoints) {
    this.checkpoints = checkpoints;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public SPColorScheme getColorScheme() {
    return colorScheme;
  }

  /**
   * @param colorScheme colorScheme or {@code null} for none
   */
  public ModelSpotlightShowV4 setColorScheme(SPColorScheme colorScheme) {
    this.colorScheme = colorScheme;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getCreditsText() {
    return creditsText;
  }

  /**
   * @param creditsText creditsText or {@code null} for none
   */
  public ModelSpotlightShowV4 setCreditsText(String creditsText) {
    this.creditsText = creditsText;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDescriptionLocalizedURI() {
    return descriptionLocalizedURI;
  }

  /**
   * @param descriptionLocalizedURI descriptionLocalizedURI or {@code null} for none
   */
  public ModelSpotlightShowV4 setDescriptionLocalizedURI(String descriptionLocalizedURI) {
    this.descriptionLocalizedURI = descriptionLocalizedURI;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<SPAsset> getIosAssets() {
    return iosAssets;
  }

  /**
   * @param iosAssets iosAssets or {@code null} for none
   */
  public ModelSpotlightShowV4 setIosAssets(List<SPAsset> iosAssets) {
    this.iosAssets = iosAssets;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPosterImageURI() {
    return posterImageURI;
  }

  /**
   * @param posterImageURI posterImageURI or {@code null} for none
   */
  public ModelSpotlightShowV4 setPosterImageURI(String posterImageURI) {
    this.posterImageURI = posterImageURI;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public JsonMap getPriceSet() {
    return priceSet;
  }

  /**
   * @param priceSet priceSet or {@code null} for none
   */
  public ModelSpotlightShowV4 setPriceSet(JsonMap priceSet) {
    this.priceSet = priceSet;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPromotionURI() {
    return promotionURI;
  }

  /**
   * @param promotionURI promotionURI or {@code null} for none
   */
  public ModelSpotlightShowV4 setPromotionURI(String promotionURI) {
    this.promotionURI = promotionURI;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public DateTime getReleaseDate() {
    return releaseDate;
  }

  /**
   * @param releaseDate releaseDate or {@code null} for none
   */
  public ModelSpotlightShowV4 setReleaseDate(DateTime releaseDate) {
    this.releaseDate = releaseDate;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getResumePosterURI() {
    return resumePosterURI;
  }

  /**
   * @param resumePosterURI resumePosterURI or {@code null} for none
   */
  public ModelSpotlightShowV4 setResumePosterURI(String resumePosterURI) {
    this.resumePosterURI = resumePosterURI;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getShareURI() {
    return shareURI;
  }

  /**
   * @param shareURI shareURI or {@code null} for none
   */
  public ModelSpotlightShowV4 setShareURI(String shareURI) {
    this.shareURI = shareURI;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getShowID() {
    // Null when showID was absent from the parsed JSON.
    return showID;
  }

  /**
   * @param showID showID or {@code null} for none
   */
  public ModelSpotlightShowV4 setShowID(Long showID) {
    // A null here leaves showID out of the written JSON rather than sending an explicit null.
    this.showID = showID;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getShowName() {
    return showName;
  }

  /**
   * @param showName showName or {@code null} for none
   */
  public ModelSpotlightShowV4 setShowName(String showName) {
    this.showName = showName;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getSpecialBitFlags() {
    return specialBitFlags;
  }

  /**
   * @param specialBitFlags specialBitFlags or {@code null} for none
   */
  public ModelSpotlightShowV4 setSpecialBitFlags(Long specialBitFlags) {
    this.specialBitFlags = specialBitFlags;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getStringLocalizationURI() {
    return stringLocalizationURI;
  }

  /**
   * @param stringLocalizationURI stringLocalizationURI or {@code null} for none
   */
  public ModelSpotlightShowV4 setStringLocalizationURI(String stringLocalizationURI) {
    this.stringLocalizationURI = stringLocalizationURI;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getSubtitleLocalizedURI() {
    return subtitleLocalizedURI;
  }

  /**
   * @param subtitleLocalizedURI subtitleLocalizedURI or {@code null} for none
   */
  public ModelSpotlightShowV4 setSubtitleLocalizedURI(String subtitleLocalizedURI) {
    this.subtitleLocalizedURI = subtitleLocalizedURI;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTitleLocalizedURI() {
    return titleLocalizedURI;
  }

  /**
   * @param titleLocalizedURI titleLocalizedURI or {@code null} for none
   */
  public ModelSpotlightShowV4 setTitleLocalizedURI(String titleLocalizedURI) {
    this.titleLocalizedURI = titleLocalizedURI;
    return this;
  }

  @Override
  public ModelSpotlightShowV4 set(String fieldName, Object value) {
    return (ModelSpotlightShowV4) super.set(fieldName, value);
  }

  /**
   * Narrows the return type; the cast holds because the copy keeps this runtime class.
   */
  @Override
  public ModelSpotlightShowV4 clone() {
    return (ModelSpotlightShowV4) super.clone();
  }

}
