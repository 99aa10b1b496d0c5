package test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;

/**
 * Service definition for TicketExchangeAPI (v1).
 *
 * <p>
 * This service uses {@link TicketExchangeAPIRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 */
public class TicketExchangeAPI extends AbstractGoogleJsonClient {

  // Requires google-api-client 1.x with a minor version of at least 15.
  static {
    // The check runs once when the class loads, so an incompatible library fails at startup rather
    // than at the first request. Major version must be exactly 1; a 2.x library also fails. The
    // failure is an IllegalStateException whose message includes GoogleUtils.VERSION.
    com.google.api.client.util.Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1 &&
        com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.20.0 of the ticketExchangeAPI library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://myApplicationId.appspot.com/_ah/api/";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + "ticketExchangeAPI/v1/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "ticketExchangeAPI/v1/";

  /**
   * Constructor.
   *
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   *
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer or {@code null} for none
   */
  public TicketExchangeAPI(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
      com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
    // The same defaults as Builder apply: DEFAULT_ROOT_URL and DEFAULT_SERVICE_PATH.
    // httpRequestInitializer may be null.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  TicketExchangeAPI(Builder builder) {
    // Only the public constructor and Builder.build() reach this constructor. All configuration
    // comes from the builder at this point.
    super(builder);
  }

  /**
   * This runs for every request created by the factory methods below. The superclass applies the
   * request initializer set on the Builder, if there is one. Per-request setup added here must
   * come after the super call if it is to override that initializer.
   */
  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * Create a request for the method "canGiftShow".
   *
   * This request holds the parameters needed by the ticketExchangeAPI server.  After setting any
   * optional parameters, call the {@link CanGiftShow#execute()} method to invoke the remote
   * operation.
   *
   * @param showName
   * @param recipientUser
   * @return the request
   */
  public CanGiftShow canGiftShow(String showName, String recipientUser) throws java.io.IOException {
    CanGiftShow result = new CanGiftShow(showName, recipientUser);
    // Order matters here. The client-wide initializer runs before the caller gets the request
    // back, so any optional parameter the caller sets afterwards overrides what the initializer
    // put there.
    initialize(result);
    return result;
  }

  /**
   * The class is an inner class, not a static one, so it is tied to the client through
   * TicketExchangeAPI.this. It can only be created from a client instance, normally through
   * canGiftShow().
   */
  public class CanGiftShow extends TicketExchangeAPIRequest<test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.CanGiftShowResponse> {

    private static final String REST_PATH = "preGiftShow/{showName}/{recipientUser}";

    /**
     * Create a request for the method "canGiftShow".
     *
     * This request holds the parameters needed by the the ticketExchangeAPI server.  After setting any
     * optional parameters, call the {@link CanGiftShow#execute()} method to invoke the remote
     * operation. <p> {@link CanGiftShow#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param showName
     * @param recipientUser
     */
    protected CanGiftShow(String showName, String recipientUser) {
      // The content is null, so this POST sends no body. Every input travels in the path, and the
      // reply is parsed as CanGiftShowResponse.
      super(TicketExchangeAPI.this, "POST", REST_PATH, null, test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.CanGiftShowResponse.class);
      // A null argument throws NullPointerException with this message before the request object is
      // usable. The check returns its argument, so the field holds exactly what was passed.
      this.showName = com.google.api.client.util.Preconditions.checkNotNull(showName, "Required parameter showName must be specified.");
      this.recipientUser = com.google.api.client.util.Preconditions.checkNotNull(recipientUser, "Required parameter recipientUser must be specified.");
    }

    /**
     * This override narrows the return type for chaining. The cast holds because the superclass
     * setter returns this same object.
     */
    @Override
    public CanGiftShow setAlt(String alt) {
      return (CanGiftShow) super.setAlt(alt);
    }

    @Override
    public CanGiftShow setFields(String fields) {
      return (CanGiftShow) super.setFields(fields);
    }

    @Override
    public CanGiftShow setKey(String key) {
      return (CanGiftShow) super.setKey(key);
    }

    @Override
    public CanGiftShow setOauthToken(String oauthToken) {
      return (CanGiftShow) super.setOauthToken(oauthToken);
    }

    @Override
    public CanGiftShow setPrettyPrint(Boolean prettyPrint) {
      return (CanGiftShow) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public CanGiftShow setQuotaUser(String quotaUser) {
      return (CanGiftShow) super.setQuotaUser(quotaUser);
    }

    @Override
    public CanGiftShow setUserIp(String userIp) {
      return (CanGiftShow) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String showName;

    public String getShowName() {
      return showName;
    }

    /**
     * No null check is repeated here. The URL is built from the current field values at execute
     * time, so a change made after construction moves the request to a different path.
     */
    public CanGiftShow setShowName(String showName) {
      this.showName = showName;
      return this;
    }

    @com.google.api.client.util.Key
    private String recipientUser;

    public String getRecipientUser() {
      return recipientUser;
    }

    public CanGiftShow setRecipientUser(String recipientUser) {
      this.recipientUser = recipientUser;
      return this;
    }

    @Override
    public CanGiftShow set(String parameterName, Object value) {
      return (CanGiftShow) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getFullInventory".
   *
   * This request holds the parameters needed by the ticketExchangeAPI server.  After setting any
   * optional parameters, call the {@link GetFullInventory#execute()} method to invoke the remote
   * operation.
   *
   * @return the request
   */
  public GetFullInventory getFullInventory() throws java.io.IOException {
    GetFullInventory result = new GetFullInventory();
    initialize(result);
    return result;
  }

  public class GetFullInventory extends TicketExchangeAPIRequest<test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.FullInventoryResponse> {

    /**
     * There are no placeholders in this path. Anything added through set() goes into the query
     * string of this GET.
     */
    private static final String REST_PATH = "fullinventoryresponse";

    /**
     * Create a request for the method "getFullInventory".
     *
     * This request holds the parameters needed by the the ticketExchangeAPI server.  After setting any
     * optional parameters, call the {@link GetFullInventory#execute()} method to invoke the remote
     * operation. <p> {@link
     * GetFullInventory#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected GetFullInventory() {
      // This GET has no content. The reply is parsed into FullInventoryResponse.
      super(TicketExchangeAPI.this, "GET", REST_PATH, null, test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.FullInventoryResponse.class);
    }

    /**
     * Only the GET requests in this class expose this override. A HEAD call returns the raw
     * HttpResponse headers, and no body is parsed into the response type.
     */
    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws java.io.IOException {
      return super.executeUsingHead();
    }

    /**
     * This builds the same URL as execute() but with HEAD, and does not send it. The caller owns
     * sending the request and handling its response.
     */
    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws java.io.IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetFullInventory setAlt(String alt) {
      return (GetFullInventory) super.setAlt(alt);
    }

    @Override
    public GetFullInventory setFields(String fields) {
      return (GetFullInventory) super.setFields(fields);
    }

    @Override
    public GetFullInventory setKey(String key) {
      return (GetFullInventory) super.setKey(key);
    }

    @Override
    public GetFullInventory setOauthToken(String oauthToken) {
      return (GetFullInventory) super.setOauthToken(oauthToken);
    }

    @Override
    public GetFullInventory setPrettyPrint(Boolean prettyPrint) {
      return (GetFullInventory) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetFullInventory setQuotaUser(String quotaUser) {
      return (GetFullInventory) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetFullInventory setUserIp(String userIp) {
      return (GetFullInventory) super.setUserIp(userIp);
    }

    @Override
    public GetFullInventory set(String parameterName, Object value) {
      return (GetFullInventory) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getPendingGifts".
   *
   * This request holds the parameters needed by the ticketExchangeAPI server.  After setting any
   * optional parameters, call the {@link GetPendingGifts#execute()} method to invoke the remote
   * operation.
   *
   * @return the request
   */
  public GetPendingGifts getPendingGifts() throws java.io.IOException {
    GetPendingGifts result = new GetPendingGifts();
    initialize(result);
    return result;
  }

  public class GetPendingGifts extends TicketExchangeAPIRequest<test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.GetPendingGiftsResponse> {

    /**
     * This path is fixed, so the request depends only on the client and any optional or extra
     * parameters.
     */
    private static final String REST_PATH = "getpendinggiftsresponse";

    /**
     * Create a request for the method "getPendingGifts".
     *
     * This request holds the parameters needed by the the ticketExchangeAPI server.  After setting any
     * optional parameters, call the {@link GetPendingGifts#execute()} method to invoke the remote
     * operation. <p> {@link
     * GetPendingGifts#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected GetPendingGifts() {
      super(TicketExchangeAPI.this, "GET", REST_PATH, null, test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.GetPendingGiftsResponse.class);
    }

    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws java.io.IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws java.io.IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetPendingGifts setAlt(String alt) {
      return (GetPendingGifts) super.setAlt(alt);
    }

    @Override
    public GetPendingGifts setFields(String fields) {
      return (GetPendingGifts) super.setFields(fields);
    }

    @Override
    public GetPendingGifts setKey(String key) {
      return (GetPendingGifts) super.setKey(key);
    }

    @Override
    public GetPendingGifts setOauthToken(String oauthToken) {
      return (GetPendingGifts) super.setOauthToken(oauthToken);
    }

    @Override
    public GetPendingGifts setPrettyPrint(Boolean prettyPrint) {
      return (GetPendingGifts) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetPendingGifts setQuotaUser(String quotaUser) {
      return (GetPendingGifts) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetPendingGifts setUserIp(String userIp) {
      return (GetPendingGifts) super.setUserIp(userIp);
    }

    @Override
    public GetPendingGifts set(String parameterName, Object value) {
      return (GetPendingGifts) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getUserInfo".
   *
   * This request holds the parameters needed by the ticketExchangeAPI server.  After setting any
   * optional parameters, call the {@link GetUserInfo#execute()} method to invoke the remote
   * operation.
   *
   * @return the request
   */
  public GetUserInfo getUserInfo() throws java.io.IOException {
    GetUserInfo result = new GetUserInfo();
    initialize(result);
    return result;
  }

  public class GetUserInfo extends TicketExchangeAPIRequest<test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.GetUserInfoResponse> {

    /**
     * This path is fixed. Each call returns whatever the server associates with the request's
     * credentials and options.
     */
    private static final String REST_PATH = "getuserinforesponse";

    /**
     * Create a request for the method "getUserInfo".
     *
     * This request holds the parameters needed by the the ticketExchangeAPI server.  After setting any
     * optional parameters, call the {@link GetUserInfo#execute()} method to invoke the remote
     * operation. <p> {@link
     * GetUserInfo#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected GetUserInfo() {
      super(TicketExchangeAPI.this, "GET", REST_PATH, null, test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.GetUserInfoResponse.class);
    }

    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws java.io.IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws java.io.IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetUserInfo setAlt(String alt) {
      return (GetUserInfo) super.setAlt(alt);
    }

    @Override
    public GetUserInfo setFields(String fields) {
      return (GetUserInfo) super.setFields(fields);
    }

    @Override
    public GetUserInfo setKey(String key) {
      return (GetUserInfo) super.setKey(key);
    }

    @Override
    public GetUserInfo setOauthToken(String oauthToken) {
      return (GetUserInfo) super.setOauthToken(oauthToken);
    }

    @Override
    public GetUserInfo setPrettyPrint(Boolean prettyPrint) {
      return (GetUserInfo) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetUserInfo setQuotaUser(String quotaUser) {
      return (GetUserInfo) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetUserInfo setUserIp(String userIp) {
      return (GetUserInfo) super.setUserIp(userIp);
    }

    @Override
    public GetUserInfo set(String parameterName, Object value) {
      return (GetUserInfo) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "giftShow".
   *
   * This request holds the parameters needed by the ticketExchangeAPI server.  After setting any
   * optional parameters, call the {@link GiftShow#execute()} method to invoke the remote operation.
   *
   * @param showName
   * @param recipientUser
   * @return the request
   */
  public GiftShow giftShow(String showName, String recipientUser) throws java.io.IOException {
    GiftShow result = new GiftShow(showName, recipientUser);
    initialize(result);
    return result;
  }

  public class GiftShow extends TicketExchangeAPIRequest<test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.GiftShowRequestResponse> {

    /**
     * This uses the same two path parameters as canGiftShow, but a different path and response
     * type.
     */
    private static final String REST_PATH = "giftShow/{showName}/{recipientUser}";

    /**
     * Create a request for the method "giftShow".
     *
     * This request holds the parameters needed by the the ticketExchangeAPI server.  After setting any
     * optional parameters, call the {@link GiftShow#execute()} method to invoke the remote
     * operation. <p> {@link GiftShow#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param showName
     * @param recipientUser
     */
    protected GiftShow(String showName, String recipientUser) {
      // This is a bodyless POST; showName and recipientUser are expanded into the path.
      super(TicketExchangeAPI.this, "POST", REST_PATH, null, test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.GiftShowRequestResponse.class);
      this.showName = com.google.api.client.util.Preconditions.checkNotNull(showName, "Required parameter showName must be specified.");
      this.recipientUser = com.google.api.client.util.Preconditions.checkNotNull(recipientUser, "Required parameter recipientUser must be specified.");
    }

    @Override
    public GiftShow setAlt(String alt) {
      return (GiftShow) super.setAlt(alt);
    }

    @Override
    public GiftShow setFields(String fields) {
      return (GiftShow) super.setFields(fields);
    }

    @Override
    public GiftShow setKey(String key) {
      return (GiftShow) super.setKey(key);
    }

    @Override
    public GiftShow setOauthToken(String oauthToken) {
      return (GiftShow) super.setOauthToken(oauthToken);
    }

    @Override
    public GiftShow setPrettyPrint(Boolean prettyPrint) {
      return (GiftShow) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GiftShow setQuotaUser(String quotaUser) {
      return (GiftShow) super.setQuotaUser(quotaUser);
    }

    @Override
    public GiftShow setUserIp(String userIp) {
      return (GiftShow) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String showName;

    public String getShowName() {
      return showName;
    }

    public GiftShow setShowName(String showName) {
      this.showName = showName;
      return this;
    }

    @com.google.api.client.util.Key
    private String recipientUser;

    public String getRecipientUser() {
      return recipientUser;
    }

    public GiftShow setRecipientUser(String recipientUser) {
      this.recipientUser = recipientUser;
      return this;
    }

    @Override
    public GiftShow set(String parameterName, Object value) {
      return (GiftShow) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "purchaseShow".
   *
   * This request holds the parameters needed by the ticketExchangeAPI server.  After setting any
   * optional parameters, call the {@link PurchaseShow#execute()} method to invoke the remote
   * operation.
   *
   * @param request
   * @return the request
   */
  public PurchaseShow purchaseShow(String request) throws java.io.IOException {
    PurchaseShow result = new PurchaseShow(request);
    initialize(result);
    return result;
  }

  public class PurchaseShow extends TicketExchangeAPIRequest<test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.TicketForShowExchangeRequestResponse> {

    /**
     * The whole request string becomes a single path segment.
     */
    private static final String REST_PATH = "exchangeTicketForShow/{request}";

    /**
     * Create a request for the method "purchaseShow".
     *
     * This request holds the parameters needed by the the ticketExchangeAPI server.  After setting any
     * optional parameters, call the {@link PurchaseShow#execute()} method to invoke the remote
     * operation. <p> {@link
     * PurchaseShow#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param request
     */
    protected PurchaseShow(String request) {
      super(TicketExchangeAPI.this, "POST", REST_PATH, null, test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.TicketForShowExchangeRequestResponse.class);
      // A null request throws here. An empty string passes, and it expands to an empty segment.
      this.request = com.google.api.client.util.Preconditions.checkNotNull(request, "Required parameter request must be specified.");
    }

    @Override
    public PurchaseShow setAlt(String alt) {
      return (PurchaseShow) super.setAlt(alt);
    }

    @Override
    public PurchaseShow setFields(String fields) {
      return (PurchaseShow) super.setFields(fields);
    }

    @Override
    public PurchaseShow setKey(String key) {
      return (PurchaseShow) super.setKey(key);
    }

    @Override
    public PurchaseShow setOauthToken(String oauthToken) {
      return (PurchaseShow) super.setOauthToken(oauthToken);
    }

    @Override
    public PurchaseShow setPrettyPrint(Boolean prettyPrint) {
      return (PurchaseShow) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public PurchaseShow setQuotaUser(String quotaUser) {
      return (PurchaseShow) super.setQuotaUser(quotaUser);
    }

    @Override
    public PurchaseShow setUserIp(String userIp) {
      return (PurchaseShow) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String request;

    public String getRequest() {
      return request;
    }

    public PurchaseShow setRequest(String request) {
      this.request = request;
      return this;
    }

    @Override
    public PurchaseShow set(String parameterName, Object value) {
      return (PurchaseShow) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "redeemGift".
   *
   * This request holds the parameters needed by the ticketExchangeAPI server.  After setting any
   * optional parameters, call the {@link RedeemGift#execute()} method to invoke the remote
   * operation.
   *
   * @param showName
   * @return the request
   */
  public RedeemGift redeemGift(String showName) throws java.io.IOException {
    RedeemGift result = new RedeemGift(showName);
    initialize(result);
    return result;
  }

  public class RedeemGift extends TicketExchangeAPIRequest<test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.RedeemGiftResponse> {

    /**
     * showName is the only path input. The POST sends no body.
     */
    private static final String REST_PATH = "redeemGift/{showName}";

    /**
     * Create a request for the method "redeemGift".
     *
     * This request holds the parameters needed by the the ticketExchangeAPI server.  After setting any
     * optional parameters, call the {@link RedeemGift#execute()} method to invoke the remote
     * operation. <p> {@link RedeemGift#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param showName
     */
    protected RedeemGift(String showName) {
      super(TicketExchangeAPI.this, "POST", REST_PATH, null, test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.RedeemGiftResponse.class);
      this.showName = com.google.api.client.util.Preconditions.checkNotNull(showName, "Required parameter showName must be specified.");
    }

    @Override
    public RedeemGift setAlt(String alt) {
      return (RedeemGift) super.setAlt(alt);
    }

    @Override
    public RedeemGift setFields(String fields) {
      return (RedeemGift) super.setFields(fields);
    }

    @Override
    public RedeemGift setKey(String key) {
      return (RedeemGift) super.setKey(key);
    }

    @Override
    public RedeemGift setOauthToken(String oauthToken) {
      return (RedeemGift) super.setOauthToken(oauthToken);
    }

    @Override
    public RedeemGift setPrettyPrint(Boolean prettyPrint) {
      return (RedeemGift) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public RedeemGift setQuotaUser(String quotaUser) {
      return (RedeemGift) super.setQuotaUser(quotaUser);
    }

    @Override
    public RedeemGift setUserIp(String userIp) {
      return (RedeemGift) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String showName;

    public String getShowName() {
      return showName;
    }

    public RedeemGift setShowName(String showName) {
      this.showName = showName;
      return this;
    }

    @Override
    public RedeemGift set(String parameterName, Object value) {
      return (RedeemGift) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "redeemManagedToken".
   *
   * This request holds the parameters needed by the ticketExchangeAPI server.  After setting any
   * optional parameters, call the {@link RedeemManagedToken#execute()} method to invoke the remote
   * operation.
   *
   * @param name
   * @param numTickets
   * @return the request
   */
  public RedeemManagedToken redeemManagedToken(String name, Integer numTickets) throws java.io.IOException {
    RedeemManagedToken result = new RedeemManagedToken(name, numTickets);
    initialize(result);
    return result;
  }

  public class RedeemManagedToken extends TicketExchangeAPIRequest<test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.RedeemManagedTokenResponse> {

    /**
     * numTickets is expanded as its decimal text. Example: name "tok" and numTickets 3 give
     * "redeemManagedTokenResponse/tok/3".
     */
    private static final String REST_PATH = "redeemManagedTokenResponse/{name}/{numTickets}";

    /**
     * Create a request for the method "redeemManagedToken".
     *
     * This request holds the parameters needed by the the ticketExchangeAPI server.  After setting any
     * optional parameters, call the {@link RedeemManagedToken#execute()} method to invoke the remote
     * operation. <p> {@link RedeemManagedToken#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param name
     * @param numTickets
     */
    protected RedeemManagedToken(String name, Integer numTickets) {
      super(TicketExchangeAPI.this, "POST", REST_PATH, null, test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.RedeemManagedTokenResponse.class);
      this.name = com.google.api.client.util.Preconditions.checkNotNull(name, "Required parameter name must be specified.");
      // numTickets is a boxed Integer so that a missing count can be detected here as null, rather
      // than defaulting to 0.
      this.numTickets = com.google.api.client.util.Preconditions.checkNotNull(numTickets, "Required parameter numTickets must be specified.");
    }

    @Override
    public RedeemManagedToken setAlt(String alt) {
      return (RedeemManagedToken) super.setAlt(alt);
    }

    @Override
    public RedeemManagedToken setFields(String fields) {
      return (RedeemManagedToken) super.setFields(fields);
    }

    @Override
    public RedeemManagedToken setKey(String key) {
      return (RedeemManagedToken) super.setKey(key);
    }

    @Override
    public RedeemManagedToken setOauthToken(String oauthToken) {
      return (RedeemManagedToken) super.setOauthToken(oauthToken);
    }

    @Override
    public RedeemManagedToken setPrettyPrint(Boolean prettyPrint) {
      return (RedeemManagedToken) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public RedeemManagedToken setQuotaUser(String quotaUser) {
      return (RedeemManagedToken) super.setQuotaUser(quotaUser);
    }

    @Override
    public RedeemManagedToken setUserIp(String userIp) {
      return (RedeemManagedToken) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String name;

    public String getName() {
      return name;
    }

    public RedeemManagedToken setName(String name) {
      this.name = name;
      return this;
    }

    /**
     * The field is boxed so that it can be null. The setter does not check it, so null can be set
     * after construction.
     */
    @com.google.api.client.util.Key
    private java.lang.Integer numTickets;

    public Integer getNumTickets() {
      return numTickets;
    }

    public RedeemManagedToken setNumTickets(Integer numTickets) {
      this.numTickets = numTickets;
      return this;
    }

    @Override
    public RedeemManagedToken set(String parameterName, Object value) {
      return (RedeemManagedToken) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "redeemPurchasedShow".
   *
   * This request holds the parameters needed by the ticketExchangeAPI server.  After setting any
   * optional parameters, call the {@link RedeemPurchasedShow#execute()} method to invoke the remote
   * operation.
   *
   * @param name
   * @return the request
   */
  public RedeemPurchasedShow redeemPurchasedShow(String name) throws java.io.IOException {
    RedeemPurchasedShow result = new RedeemPurchasedShow(name);
    initialize(result);
    return result;
  }

  /**
   * The response type is a model class that has the same simple name as this request class. It is
   * written fully qualified so it does not resolve to this inner class.
   */
  public class RedeemPurchasedShow extends TicketExchangeAPIRequest<test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.RedeemPurchasedShow> {

    /**
     * name is the only path input. The reply uses the model RedeemPurchasedShow type.
     */
    private static final String REST_PATH = "redeemPurchasedShow/{name}";

    /**
     * Create a request for the method "redeemPurchasedShow".
     *
     * This request holds the parameters needed by the the ticketExchangeAPI server.  After setting any
     * optional parameters, call the {@link RedeemPurchasedShow#execute()} method to invoke the remote
     * operation. <p> {@link RedeemPurchasedShow#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param name
     */
    protected RedeemPurchasedShow(String name) {
      super(TicketExchangeAPI.this, "POST", REST_PATH, null, test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.RedeemPurchasedShow.class);
      this.name = com.google.api.client.util.Preconditions.checkNotNull(name, "Required parameter name must be specified.");
    }

    @Override
    public RedeemPurchasedShow setAlt(String alt) {
      return (RedeemPurchasedShow) super.setAlt(alt);
    }

    @Override
    public RedeemPurchasedShow setFields(String fields) {
      return (RedeemPurchasedShow) super.setFields(fields);
    }

    @Override
    public RedeemPurchasedShow setKey(String key) {
      return (RedeemPurchasedShow) super.setKey(key);
    }

    @Override
    public RedeemPurchasedShow setOauthToken(String oauthToken) {
      return (RedeemPurchasedShow) super.setOauthToken(oauthToken);
    }

    @Override
    public RedeemPurchasedShow setPrettyPrint(Boolean prettyPrint) {
      return (RedeemPurchasedShow) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public RedeemPurchasedShow setQuotaUser(String quotaUser) {
      return (RedeemPurchasedShow) super.setQuotaUser(quotaUser);
    }

    @Override
    public RedeemPurchasedShow setUserIp(String userIp) {
      return (RedeemPurchasedShow) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String name;

    public String getName() {
      return name;
    }

    public RedeemPurchasedShow setName(String name) {
      this.name = name;
      return this;
    }

    @Override
    public RedeemPurchasedShow set(String parameterName, Object value) {
      return (RedeemPurchasedShow) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "redeemPurchasedShowsRetroactive".
   *
   * This request holds the parameters needed by the ticketExchangeAPI server.  After setting any
   * optional parameters, call the {@link RedeemPurchasedShowsRetroactive#execute()} method to invoke
   * the remote operation.
   *
   * @param retroOwnedShows
   * @return the request
   */
  public RedeemPurchasedShowsRetroactive redeemPurchasedShowsRetroactive(java.util.List<java.lang.String> retroOwnedShows) throws java.io.IOException {
    RedeemPurchasedShowsRetroactive result = new RedeemPurchasedShowsRetroactive(retroOwnedShows);
    initialize(result);
    return result;
  }

  /**
   * This shares its response type with RedeemPurchasedShow, so callers read both replies the same
   * way.
   */
  public class RedeemPurchasedShowsRetroactive extends TicketExchangeAPIRequest<test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.RedeemPurchasedShow> {

    /**
     * A list value in a simple path placeholder is expanded as its elements joined by commas. For
     * example, ["Hamlet", "Macbeth"] gives "redeemPurchasedShowsRetroactive/Hamlet,Macbeth".
     */
    private static final String REST_PATH = "redeemPurchasedShowsRetroactive/{retroOwnedShows}";

    /**
     * Create a request for the method "redeemPurchasedShowsRetroactive".
     *
     * This request holds the parameters needed by the the ticketExchangeAPI server.  After setting any
     * optional parameters, call the {@link RedeemPurchasedShowsRetroactive#execute()} method to
     * invoke the remote operation. <p> {@link
     * RedeemPurchasedShowsRetroactive#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param retroOwnedShows
     */
    protected RedeemPurchasedShowsRetroactive(java.util.List<java.lang.String> retroOwnedShows) {
      // This is a bodyless POST; the whole list travels in the path.
      super(TicketExchangeAPI.this, "POST", REST_PATH, null, test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.RedeemPurchasedShow.class);
      // Only the list reference is checked; elements may still be null. The caller's list is
      // stored by reference, so changing it before execute() changes the request.
      this.retroOwnedShows = com.google.api.client.util.Preconditions.checkNotNull(retroOwnedShows, "Required parameter retroOwnedShows must be specified.");
    }

    @Override
    public RedeemPurchasedShowsRetroactive setAlt(String alt) {
      return (RedeemPurchasedShowsRetroactive) super.setAlt(alt);
    }

    @Override
    public RedeemPurchasedShowsRetroactive setFields(String fields) {
      return (RedeemPurchasedShowsRetroactive) super.setFields(fields);
    }

    @Override
    public RedeemPurchasedShowsRetroactive setKey(String key) {
      return (RedeemPurchasedShowsRetroactive) super.setKey(key);
    }

    @Override
    public RedeemPurchasedShowsRetroactive setOauthToken(String oauthToken) {
      return (RedeemPurchasedShowsRetroactive) super.setOauthToken(oauthToken);
    }

    @Override
    public RedeemPurchasedShowsRetroactive setPrettyPrint(Boolean prettyPrint) {
      return (RedeemPurchasedShowsRetroactive) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public RedeemPurchasedShowsRetroactive setQuotaUser(String quotaUser) {
      return (RedeemPurchasedShowsRetroactive) super.setQuotaUser(quotaUser);
    }

    @Override
    public RedeemPurchasedShowsRetroactive setUserIp(String userIp) {
      return (RedeemPurchasedShowsRetroactive) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.util.List<java.lang.String> retroOwnedShows;

    public java.util.List<java.lang.String> getRetroOwnedShows() {
      return retroOwnedShows;
    }

    /**
     * The list is stored as given, without a copy or a null check.
     */
    public RedeemPurchasedShowsRetroactive setRetroOwnedShows(java.util.List<java.lang.String> retroOwnedShows) {
      this.retroOwnedShows = retroOwnedShows;
      return this;
    }

    @Override
    public RedeemPurchasedShowsRetroactive set(String parameterName, Object value) {
      return (RedeemPurchasedShowsRetroactive) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link TicketExchangeAPI}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // The root URL and service path are passed separately, and the library joins them into the
      // base URL. With the defaults, that base URL equals DEFAULT_BASE_URL. If either changes,
      // keep the two in agreement. The final false turns off the library's legacy data wrapper for
      // JSON responses.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link TicketExchangeAPI}. */
    @Override
    public TicketExchangeAPI build() {
      // Each call creates a new client that shares this builder's transport and JSON factory.
      return new TicketExchangeAPI(this);
    }

    /**
     * This replaces DEFAULT_ROOT_URL. The service path is still appended to it to form the base
     * URL.
     */
    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setHttpRequestInitializer(com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    /**
     * This only switches off the library's own checks. The checkNotNull calls in the request
     * constructors are direct calls, so a null required argument still throws NullPointerException
     * whatever this flag says.
     */
    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    /**
     * This covers both the pattern checks and the required-parameter checks in one call.
     */
    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link TicketExchangeAPIRequestInitializer}.
     */
    public Builder setTicketExchangeAPIRequestInitializer(
        TicketExchangeAPIRequestInitializer ticketexchangeapiRequestInitializer) {
      // This stores into the same slot as setGoogleClientRequestInitializer, so whichever of the
      // two is called last wins. The initializer runs once for each request, inside initialize().
      return (Builder) super.setGoogleClientRequestInitializer(ticketexchangeapiRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        com.google.api.client.googleapis.services.GoogleClientRequestInitializer googleClientRequestInitializer) {
      // This is overridden only so the return type is Builder and calls can be chained.
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
