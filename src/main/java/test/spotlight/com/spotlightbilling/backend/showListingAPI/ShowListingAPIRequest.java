package test.spotlight.com.spotlightbilling.backend.showListingAPI;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;

/**
 * Abstract Google ShowListingAPI request.
 *
 * @param <T> type of response
 */
public abstract class ShowListingAPIRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param abstractGoogleClient Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL. If it starts with a "/"
   *        the base path from the base URL will be stripped out. The URI template can also be a
   *        full URL. URI template expansion is done using
   *        {@link com.google.api.client.http.UriTemplate#expand(String, String, Object, boolean)}
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public ShowListingAPIRequest(
      ShowListingAPI abstractGoogleClient, String method, String uriTemplate, Object content,
      Class<T> responseClass) {
    // The client type is narrowed to ShowListingAPI, which is why the cast in
    // getAbstractGoogleClient always holds.
    super(abstractGoogleClient, method, uriTemplate, content, responseClass);
  }

  /** Data format for the response. */
  @com.google.api.client.util.Key
  private String alt;

  /** Selector specifying which fields to include in a partial response. */
  @com.google.api.client.util.Key
  private String fields;

  /** API key identifying the project. */
  @com.google.api.client.util.Key
  private String key;

  /** OAuth 2.0 token for the current user. */
  @com.google.api.client.util.Key("oauth_token")
  private String oauthToken;

  /** Returns response with indentations and line breaks. */
  @com.google.api.client.util.Key
  private Boolean prettyPrint;

  /** Quota user for server-side applications. */
  @com.google.api.client.util.Key
  private String quotaUser;

  /** IP address of the site where the request originates. */
  @com.google.api.client.util.Key
  private String userIp;

  /** Data format for the response. */
  public String getAlt() {
    return alt;
  }

  /** Data format for the response. */
  public ShowListingAPIRequest<T> setAlt(String alt) {
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response. */
  public String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public ShowListingAPIRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }

  /** API key identifying the project. */
  public String getKey() {
    return key;
  }

  /** API key identifying the project. */
  public ShowListingAPIRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user. */
  public String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public ShowListingAPIRequest<T> setOauthToken(String oauthToken) {
    // The value is sent under the parameter name "oauth_token", not the field name, because of the
    // @Key name on the field.
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks. */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. */
  public ShowListingAPIRequest<T> setPrettyPrint(Boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  /** Quota user for server-side applications. */
  public String getQuotaUser() {
    return quotaUser;
  }

  /** Quota user for server-side applications. */
  public ShowListingAPIRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  /** IP address of the site where the request originates. */
  public String getUserIp() {
    return userIp;
  }

  /** IP address of the site where the request originates. */
  public ShowListingAPIRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  /**
   * Final, so no request can change which client it reports. The cast cannot fail because the only
   * constructor accepts a ShowListingAPI.
   */
  @Override
  public final ShowListingAPI getAbstractGoogleClient() {
    return (ShowListingAPI) super.getAbstractGoogleClient();
  }

  /**
   * These overrides only narrow the return type so that chained calls keep ShowListingAPIRequest.
   */
  @Override
  public ShowListingAPIRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (ShowListingAPIRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public ShowListingAPIRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (ShowListingAPIRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public ShowListingAPIRequest<T> set(String parameterName, Object value) {
    return (ShowListingAPIRequest<T>) super.set(parameterName, value);
  }
}
