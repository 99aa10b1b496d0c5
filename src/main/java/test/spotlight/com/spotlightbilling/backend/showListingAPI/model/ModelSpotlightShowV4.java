package test.spotlight.com.spotlightbilling.backend.showListingAPI.model;

import com.google.api.client.util.Key;

/**
 * Model definition for ModelSpotlightShowV4.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the showListingAPI.
 * </p>
 */
public final class ModelSpotlightShowV4 extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<SPAsset> androidAssets;

  /**
   * The value may be {@code null}.
   */
  @Key
  private SPBonusAsset bonusMaterialsURI;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String changelogText;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<String> checkpoints;

  /**
   * The value may be {@code null}.
   */
  @Key
  private SPColorScheme colorScheme;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String creditsText;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String descriptionLocalizedURI;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<SPAsset> iosAssets;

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
  private String promotionURI;

  /**
   * The value may be {@code null}.
   */
  @Key
  private com.google.api.client.util.DateTime releaseDate;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String resumePosterURI;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String shareURI;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long showID;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String showName;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long specialBitFlags;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String stringLocalizationURI;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String subtitleLocalizedURI;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String titleLocalizedURI;

  static {
    // references SPAsset, the element type of both asset lists
    com.google.api.client.util.Data.nullOf(SPAsset.class);
    // Mirrors the call above for iosAssets. The returned placeholder is discarded; only the
    // reference to SPAsset matters, since List<SPAsset> erases to List at runtime.
    com.google.api.client.util.Data.nullOf(SPAsset.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<SPAsset> getAndroidAssets() {
    // Elements are parsed as SPAsset from the field's generic type; an absent key gives null, an
    // empty JSON array an empty list.
    return androidAssets;
  }

  /**
   * @param androidAssets androidAssets or {@code null} for none
   */
  public ModelSpotlightShowV4 setAndroidAssets(java.util.List<SPAsset> androidAssets) {
    // The list is kept by reference, so later changes by the caller show in this object and its
    // JSON.
    this.androidAssets = androidAssets;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public SPBonusAsset getBonusMaterialsURI() {
    // Holds a nested SPBonusAsset object, not a string, despite the name.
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
  public java.util.List<String> getCheckpoints() {
    // Order follows the JSON array; duplicates are kept as sent.
    return checkpoints;
  }

  /**
   * @param checkpoints checkpoints or {@code null} for none
   */
  public ModelSpotlightShowV4 setCheckpoints(java.util.List<String> checkpoints) {
    this.checkpoints = checkpoints;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public SPColorScheme getColorScheme() {
    // colorScheme is a nested object; each of its colors may be null independently.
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
    // These URI fields are plain strings; nothing here checks their format, so an empty or
    // malformed value passes through as is.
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
  public java.util.List<SPAsset> getIosAssets() {
    return iosAssets;
  }

  /**
   * @param iosAssets iosAssets or {@code null} for none
   */
  public ModelSpotlightShowV4 setIosAssets(java.util.List<SPAsset> iosAssets) {
    // Same element type and null rules as androidAssets; the two lists are independent and may
    // differ in length.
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
    // A JsonMap has no declared fields, so any keys inside priceSet are accepted without checking.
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
  public com.google.api.client.util.DateTime getReleaseDate() {
    // Sent and read as RFC 3339 text; a null date leaves the key out.
    return releaseDate;
  }

  /**
   * @param releaseDate releaseDate or {@code null} for none
   */
  public ModelSpotlightShowV4 setReleaseDate(com.google.api.client.util.DateTime releaseDate) {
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
    // @JsonString sends the Long as text, e.g. 123 as "123", and reads text back into the Long, so
    // IDs above 2^53 keep every digit in readers that use doubles.
    return showID;
  }

  /**
   * @param showID showID or {@code null} for none
   */
  public ModelSpotlightShowV4 setShowID(Long showID) {
    // Null leaves showID out of the JSON; unboxing a null getter result to long throws
    // NullPointerException.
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
    // Also a text-encoded Long, so all 64 bits round-trip exactly; -1, with every bit set, goes
    // out as "-1".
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
   * The cast holds because the copy keeps this runtime class.
   */
  @Override
  public ModelSpotlightShowV4 clone() {
    return (ModelSpotlightShowV4) super.clone();
  }

}
