package test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * Base class for all TicketExchangeAPI requests.
 */
public abstract class TicketExchangeAPIRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL. If it starts with a "/"
   *        the base path from the base URL will be stripped out. The URI template can also be a
   *        full URL.
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public TicketExchangeAPIRequest(TicketExchangeAPI client, String method, String uriTemplate,
      Object content, Class<T> responseClass) {
    // The constructor takes only a TicketExchangeAPI client, so the cast in
    // getAbstractGoogleClient cannot fail.
    super(client, method, uriTemplate, content, responseClass);
  }

  /** Data format for the response. */
  @Key
  private java.lang.String alt;

  /**
   * Data format for the response.
   */
  public java.lang.String getAlt() {
    return alt;
  }

  /** Data format for the response. */
  public TicketExchangeAPIRequest<T> setAlt(java.lang.String alt) {
    // Setters return this, so several parameters can be set in one chained call.
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response. */
  @Key
  private java.lang.String fields;

  /**
   * Selector specifying which fields to include in a partial response.
   */
  public java.lang.String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public TicketExchangeAPIRequest<T> setFields(java.lang.String fields) {
    this.fields = fields;
    return this;
  }

  /** API key. */
  @Key
  private java.lang.String key;

  /**
   * API key.
   */
  public java.lang.String getKey() {
    return key;
  }

  /** API key. */
  public TicketExchangeAPIRequest<T> setKey(java.lang.String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user. */
  @Key("oauth_token")
  private java.lang.String oauthToken;

  /**
   * OAuth 2.0 token for the current user.
   */
  public java.lang.String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public TicketExchangeAPIRequest<T> setOauthToken(java.lang.String oauthToken) {
    // This is sent under the name oauth_token, not oauthToken, so a call to set() must use
    // oauth_token to reach this field.
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks. */
  @Key
  private java.lang.Boolean prettyPrint;

  /**
   * Returns response with indentations and line breaks.
   */
  public java.lang.Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. */
  public TicketExchangeAPIRequest<T> setPrettyPrint(java.lang.Boolean prettyPrint) {
    // Boxed so that null can mean unset, which is different from an explicit false.
    this.prettyPrint = prettyPrint;
    return this;
  }

  /** Available to use for quota purposes for server-side applications. */
  @Key
  private java.lang.String quotaUser;

  /**
   * Available to use for quota purposes for server-side applications.
   */
  public java.lang.String getQuotaUser() {
    return quotaUser;
  }

  /** Available to use for quota purposes for server-side applications. */
  public TicketExchangeAPIRequest<T> setQuotaUser(java.lang.String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  /** IP address of the site where the request originates. */
  @Key
  private java.lang.String userIp;

  /**
   * IP address of the site where the request originates.
   */
  public java.lang.String getUserIp() {
    return userIp;
  }

  /** IP address of the site where the request originates. */
  public TicketExchangeAPIRequest<T> setUserIp(java.lang.String userIp) {
    this.userIp = userIp;
    return this;
  }

  @Override
  public final TicketExchangeAPI getAbstractGoogleClient() {
    // The cast cannot fail, since the constructor accepts only a TicketExchangeAPI client.
    return (TicketExchangeAPI) super.getAbstractGoogleClient();
  }

  @Override
  public TicketExchangeAPIRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    // Overridden only to narrow the return type, so chained calls keep this class and its setters.
    return (TicketExchangeAPIRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public TicketExchangeAPIRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (TicketExchangeAPIRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public TicketExchangeAPIRequest<T> set(String parameterName, Object value) {
    // A name that matches a @Key, such as oauth_token, sets that field. Any other name is kept as
    // an extra parameter.
    return (TicketExchangeAPIRequest<T>) super.set(parameterName, value);
  }
}
