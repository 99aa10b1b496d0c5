package test.spotlight.com.spotlightbilling.backend.showListingAPI;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;

import test.spotlight.com.spotlightbilling.backend.showListingAPI.model.AndroidVersionString;
import test.spotlight.com.spotlightbilling.backend.showListingAPI.model.DateRet;
import test.spotlight.com.spotlightbilling.backend.showListingAPI.model.FullShowListing;
import test.spotlight.com.spotlightbilling.backend.showListingAPI.model.HashRepresentation;
import test.spotlight.com.spotlightbilling.backend.showListingAPI.model.IPAVersionString;

/**
 * Service definition for ShowListingAPI (v1).
 *
 * <p>
 * This service uses {@link ShowListingAPIRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 */
@SuppressWarnings("javadoc")
public class ShowListingAPI extends AbstractGoogleJsonClient {

    static {
        // Runs once when the class loads. It throws IllegalStateException unless google-api-client
        // is major version 1 at minor 15 or later, so 1.14 fails and so does any 2.x release.
        com.google.api.client.util.Preconditions.checkState(
                                                            com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1 && com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
                "You are currently running with version %s of google-api-client. " +
                "You need at least version 1.15 of google-api-client to run version " +
                "1.20.0 of the showListingAPI library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
    }

    /**
     * The default encoded root URL of the service. This is determined when the library is
     * generated and normally should not be changed.
     */
    public static final String DEFAULT_ROOT_URL = "https://myApplicationId.appspot.com/_ah/api/";

    /**
     * The default encoded service path of the service. This is determined when the library is
     * generated and normally should not be changed.
     */
    public static final String DEFAULT_SERVICE_PATH = "showListingAPI/v1/";

    /**
     * The default encoded base URL of the service. This is determined when the library is generated
     * and normally should not be changed.
     */
    public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

    /**
     * Constructor.
     *
     * <p>
     * Use {@link Builder} if you need to specify any of the optional parameters.
     * </p>
     *
     * @param transport HTTP transport, which should normally be:
     *        <ul>
     *        <li>Google App Engine:
     *        {@code com.google.api.client.extensions.appengine.http.UrlFetchTransport}</li>
     *        <li>Android: {@code newCompatibleTransport} from
     *        {@code com.google.api.client.extensions.android.http.AndroidHttp}</li>
     *        <li>Java: {@link com.google.api.client.googleapis.javanet.GoogleNetHttpTransport#newTrustedTransport()}
     *        </li>
     *        </ul>
     * @param jsonFactory JSON factory, which may be:
     *        <ul>
     *        <li>Jackson: {@code com.google.api.client.json.jackson2.JacksonFactory}</li>
     *        <li>Google GSON: {@code com.google.api.client.json.gson.GsonFactory}</li>
     *        <li>Android Honeycomb or higher:
     *        {@code com.google.api.client.extensions.android.json.AndroidJsonFactory}</li>
     *        </ul>
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public ShowListingAPI(HttpTransport transport, JsonFactory jsonFactory,
            HttpRequestInitializer httpRequestInitializer) {
        // This constructor always uses DEFAULT_ROOT_URL and DEFAULT_SERVICE_PATH. Use the Builder
        // to reach another host, such as a local server.
        this(new Builder(transport, jsonFactory, httpRequestInitializer));
    }

    /**
     * @param builder builder
     */
    ShowListingAPI(Builder builder) {
        // Only the Builder reaches this constructor, so the URLs, initializers and check flags all
        // come from the Builder.
        super(builder);
    }

    /**
     * This only delegates. Every factory method below calls it on a new request, so any
     * per-request default added here reaches all five operations.
     */
    @Override
    protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
        super.initialize(httpClientRequest);
    }



    /**
     * Create a {@link GetAndroidVersion} request.
     *
     * This request holds the parameters needed by the showlistingapi server.  After setting any optional
     * parameters, call the {@link GetAndroidVersion#execute()} method to invoke the remote operation.
     *
     * @return the request
     */
    public GetAndroidVersion getAndroidVersion() throws IOException {
        // The constructor does not initialize the request. This call applies any request
        // initializer set on the Builder, so a request built with new and not passed here goes out
        // without those parameters.
        GetAndroidVersion result = new GetAndroidVersion();
        initialize(result);
        return result;
    }

    /**
     * This is an inner class rather than a static one, so every request is bound to the
     * ShowListingAPI that created it through ShowListingAPI.this.
     */
    public class GetAndroidVersion extends ShowListingAPIRequest<AndroidVersionString> {

        /**
         * The path has no leading slash, so it is appended to the base URL: DEFAULT_BASE_URL +
         * "androidversionstring" gives ".../_ah/api/showListingAPI/v1/androidversionstring".
         */
        private static final String REST_PATH = "androidversionstring";

        /**
         * Create a {@link GetAndroidVersion} request.
         *
         * This request holds the parameters needed by the showlistingapi server.  After setting any
         * optional parameters, call the {@link GetAndroidVersion#execute()} method to invoke the remote
         * operation. <p> {@link ShowListingAPI#initialize(AbstractGoogleClientRequest)} must be called
         * to initialize this instance immediately after invoking the constructor. </p>
         */
        protected GetAndroidVersion() {
            // A null content means the GET carries no body, and the response JSON is parsed into
            // AndroidVersionString.
            super(ShowListingAPI.this, "GET", REST_PATH, null, AndroidVersionString.class);
        }

        /**
         * The library keeps HEAD support protected, and this override makes it public. Only the
         * GET requests do this; GetFullInventory, a POST, leaves it hidden.
         */
        @Override
        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        @Override
        public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        /**
         * Each setter below repeats the superclass setter with a narrower return type, so chained
         * calls keep the GetAndroidVersion type. The cast holds because super returns this.
         */
        @Override
        public GetAndroidVersion setAlt(java.lang.String alt) {
            return (GetAndroidVersion) super.setAlt(alt);
        }

        @Override
        public GetAndroidVersion setFields(java.lang.String fields) {
            return (GetAndroidVersion) super.setFields(fields);
        }

        @Override
        public GetAndroidVersion setKey(java.lang.String key) {
            return (GetAndroidVersion) super.setKey(key);
        }

        @Override
        public GetAndroidVersion setOauthToken(java.lang.String oauthToken) {
            return (GetAndroidVersion) super.setOauthToken(oauthToken);
        }

        @Override
        public GetAndroidVersion setPrettyPrint(java.lang.Boolean prettyPrint) {
            return (GetAndroidVersion) super.setPrettyPrint(prettyPrint);
        }

        @Override
        public GetAndroidVersion setQuotaUser(java.lang.String quotaUser) {
            return (GetAndroidVersion) super.setQuotaUser(quotaUser);
        }

        @Override
        public GetAndroidVersion setUserIp(java.lang.String userIp) {
            return (GetAndroidVersion) super.setUserIp(userIp);
        }

        @Override
        public GetAndroidVersion set(String parameterName, Object value) {
            return (GetAndroidVersion) super.set(parameterName, value);
        }
    }

    /**
     * Create a {@link GetFullInventory} request.
     *
     * This request holds the parameters needed by the showlistingapi server.  After setting any optional
     * parameters, call the {@link GetFullInventory#execute()} method to invoke the remote operation.
     *
     * @param page page of the inventory to fetch
     * @return the request
     */
    public GetFullInventory getFullInventory(java.lang.Integer page) throws IOException {
        // The page is checked for null in the constructor, before initialize runs, so a null page
        // never reaches the request initializer.
        GetFullInventory result = new GetFullInventory(page);
        initialize(result);
        return result;
    }

    /**
     * The page number is this request's only own parameter, and it is sent in the URL path.
     */
    public class GetFullInventory extends ShowListingAPIRequest<FullShowListing> {

        private static final String REST_PATH = "FullInventoryResponse/{page}";

        /**
         * Create a {@link GetFullInventory} request.
         *
         * This request holds the parameters needed by the showlistingapi server.  After setting any
         * optional parameters, call the {@link GetFullInventory#execute()} method to invoke the remote
         * operation. <p> {@link ShowListingAPI#initialize(AbstractGoogleClientRequest)} must be called
         * to initialize this instance immediately after invoking the constructor. </p>
         *
         * @param page page of the inventory to fetch
         */
        protected GetFullInventory(java.lang.Integer page) {
            // This operation uses POST but sends no body, because content is null. The page
            // travels only in the path.
            super(ShowListingAPI.this, "POST", REST_PATH, null, FullShowListing.class);
            // A null page fails here with NullPointerException, at construction rather than at
            // execute.
            this.page = com.google.api.client.util.Preconditions.checkNotNull(page, "Required parameter page must be specified.");
        }

        @Override
        public GetFullInventory setAlt(java.lang.String alt) {
            return (GetFullInventory) super.setAlt(alt);
        }

        @Override
        public GetFullInventory setFields(java.lang.String fields) {
            return (GetFullInventory) super.setFields(fields);
        }

        @Override
        public GetFullInventory setKey(java.lang.String key) {
            return (GetFullInventory) super.setKey(key);
        }

        @Override
        public GetFullInventory setOauthToken(java.lang.String oauthToken) {
            return (GetFullInventory) super.setOauthToken(oauthToken);
        }

        @Override
        public GetFullInventory setPrettyPrint(java.lang.Boolean prettyPrint) {
            return (GetFullInventory) super.setPrettyPrint(prettyPrint);
        }

        @Override
        public GetFullInventory setQuotaUser(java.lang.String quotaUser) {
            return (GetFullInventory) super.setQuotaUser(quotaUser);
        }

        @Override
        public GetFullInventory setUserIp(java.lang.String userIp) {
            return (GetFullInventory) super.setUserIp(userIp);
        }

        /**
         * The field name must stay "page" to match the "{page}" variable in REST_PATH. Renaming
         * either one leaves the variable unfilled.
         */
        @com.google.api.client.util.Key
        private java.lang.Integer page;
        public java.lang.Integer getPage() {
            return page;
        }

        /**
         * This replaces the page given to the constructor. The new value is used the next time the
         * URL is built.
         */
        public GetFullInventory setPage(java.lang.Integer page) {
            this.page = page;
            return this;
        }

        @Override
        public GetFullInventory set(String parameterName, Object value) {
            return (GetFullInventory) super.set(parameterName, value);
        }
    }

    /**
     * Create a {@link GetInventoryHash} request.
     *
     * This request holds the parameters needed by the showlistingapi server.  After setting any optional
     * parameters, call the {@link GetInventoryHash#execute()} method to invoke the remote operation.
     *
     * @return the request
     */
    public GetInventoryHash getInventoryHash() throws IOException {
        GetInventoryHash result = new GetInventoryHash();
        initialize(result);
        return result;
    }

    public class GetInventoryHash extends ShowListingAPIRequest<HashRepresentation> {

        /**
         * The path has no leading slash and no variables, so the URL is always the base URL plus
         * "hashrepresentation".
         */
        private static final String REST_PATH = "hashrepresentation";

        /**
         * Create a {@link GetInventoryHash} request.
         *
         * This request holds the parameters needed by the showlistingapi server.  After setting any
         * optional parameters, call the {@link GetInventoryHash#execute()} method to invoke the remote
         * operation. <p> {@link ShowListingAPI#initialize(AbstractGoogleClientRequest)} must be called
         * to initialize this instance immediately after invoking the constructor. </p>
         */
        protected GetInventoryHash() {
            // This is a GET with no body, and the response is parsed into HashRepresentation.
            super(ShowListingAPI.this, "GET", REST_PATH, null, HashRepresentation.class);
        }

        @Override
        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        @Override
        public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        @Override
        public GetInventoryHash setAlt(java.lang.String alt) {
            return (GetInventoryHash) super.setAlt(alt);
        }

        @Override
        public GetInventoryHash setFields(java.lang.String fields) {
            return (GetInventoryHash) super.setFields(fields);
        }

        @Override
        public GetInventoryHash setKey(java.lang.String key) {
            return (GetInventoryHash) super.setKey(key);
        }

        @Override
        public GetInventoryHash setOauthToken(java.lang.String oauthToken) {
            return (GetInventoryHash) super.setOauthToken(oauthToken);
        }

        @Override
        public GetInventoryHash setPrettyPrint(java.lang.Boolean prettyPrint) {
            return (GetInventoryHash) super.setPrettyPrint(prettyPrint);
        }

        @Override
        public GetInventoryHash setQuotaUser(java.lang.String quotaUser) {
            return (GetInventoryHash) super.setQuotaUser(quotaUser);
        }

        @Override
        public GetInventoryHash setUserIp(java.lang.String userIp) {
            return (GetInventoryHash) super.setUserIp(userIp);
        }

        @Override
        public GetInventoryHash set(String parameterName, Object value) {
            return (GetInventoryHash) super.set(parameterName, value);
        }
    }

    /**
     * Create a {@link GetLatestIPAVersion} request.
     *
     * This request holds the parameters needed by the showlistingapi server.  After setting any optional
     * parameters, call the {@link GetLatestIPAVersion#execute()} method to invoke the remote operation.
     *
     * @return the request
     */
    public GetLatestIPAVersion getLatestIPAVersion() throws IOException {
        GetLatestIPAVersion result = new GetLatestIPAVersion();
        initialize(result);
        return result;
    }

    public class GetLatestIPAVersion extends ShowListingAPIRequest<IPAVersionString> {

        /**
         * The path has no leading slash, so it resolves under the service path as
         * ".../showListingAPI/v1/ipaversionstring".
         */
        private static final String REST_PATH = "ipaversionstring";

        /**
         * Create a {@link GetLatestIPAVersion} request.
         *
         * This request holds the parameters needed by the showlistingapi server.  After setting any
         * optional parameters, call the {@link GetLatestIPAVersion#execute()} method to invoke the remote
         * operation. <p> {@link ShowListingAPI#initialize(AbstractGoogleClientRequest)} must be called
         * to initialize this instance immediately after invoking the constructor. </p>
         */
        protected GetLatestIPAVersion() {
            // This is a GET with no body, and the response is parsed into IPAVersionString.
            super(ShowListingAPI.this, "GET", REST_PATH, null, IPAVersionString.class);
        }

        @Override
        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        @Override
        public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        @Override
        public GetLatestIPAVersion setAlt(java.lang.String alt) {
            return (GetLatestIPAVersion) super.setAlt(alt);
        }

        @Override
        public GetLatestIPAVersion setFields(java.lang.String fields) {
            return (GetLatestIPAVersion) super.setFields(fields);
        }

        @Override
        public GetLatestIPAVersion setKey(java.lang.String key) {
            return (GetLatestIPAVersion) super.setKey(key);
        }

        @Override
        public GetLatestIPAVersion setOauthToken(java.lang.String oauthToken) {
            return (GetLatestIPAVersion) super.setOauthToken(oauthToken);
        }

        @Override
        public GetLatestIPAVersion setPrettyPrint(java.lang.Boolean prettyPrint) {
            return (GetLatestIPAVersion) super.setPrettyPrint(prettyPrint);
        }

        @Override
        public GetLatestIPAVersion setQuotaUser(java.lang.String quotaUser) {
            return (GetLatestIPAVersion) super.setQuotaUser(quotaUser);
        }

        @Override
        public GetLatestIPAVersion setUserIp(java.lang.String userIp) {
            return (GetLatestIPAVersion) super.setUserIp(userIp);
        }

        @Override
        public GetLatestIPAVersion set(String parameterName, Object value) {
            return (GetLatestIPAVersion) super.set(parameterName, value);
        }
    }

    /**
     * Create a {@link GetNextQueryDate} request.
     *
     * This request holds the parameters needed by the showlistingapi server.  After setting any optional
     * parameters, call the {@link GetNextQueryDate#execute()} method to invoke the remote operation.
     *
     * @return the request
     */
    public GetNextQueryDate getNextQueryDate() throws IOException {
        GetNextQueryDate result = new GetNextQueryDate();
        initialize(result);
        return result;
    }

    public class GetNextQueryDate extends ShowListingAPIRequest<DateRet> {

        /**
         * The path has no leading slash, so it resolves under the service path as
         * ".../showListingAPI/v1/dateret".
         */
        private static final String REST_PATH = "dateret";

        /**
         * Create a {@link GetNextQueryDate} request.
         *
         * This request holds the parameters needed by the showlistingapi server.  After setting any
         * optional parameters, call the {@link GetNextQueryDate#execute()} method to invoke the remote
         * operation. <p> {@link ShowListingAPI#initialize(AbstractGoogleClientRequest)} must be called
         * to initialize this instance immediately after invoking the constructor. </p>
         */
        protected GetNextQueryDate() {
            // This is a GET with no body, and the response is parsed into DateRet.
            super(ShowListingAPI.this, "GET", REST_PATH, null, DateRet.class);
        }

        @Override
        public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
            return super.executeUsingHead();
        }

        @Override
        public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws IOException {
            return super.buildHttpRequestUsingHead();
        }

        @Override
        public GetNextQueryDate setAlt(java.lang.String alt) {
            return (GetNextQueryDate) super.setAlt(alt);
        }

        @Override
        public GetNextQueryDate setFields(java.lang.String fields) {
            return (GetNextQueryDate) super.setFields(fields);
        }

        @Override
        public GetNextQueryDate setKey(java.lang.String key) {
            return (GetNextQueryDate) super.setKey(key);
        }

        @Override
        public GetNextQueryDate setOauthToken(java.lang.String oauthToken) {
            return (GetNextQueryDate) super.setOauthToken(oauthToken);
        }

        @Override
        public GetNextQueryDate setPrettyPrint(java.lang.Boolean prettyPrint) {
            return (GetNextQueryDate) super.setPrettyPrint(prettyPrint);
        }

        @Override
        public GetNextQueryDate setQuotaUser(java.lang.String quotaUser) {
            return (GetNextQueryDate) super.setQuotaUser(quotaUser);
        }

        @Override
        public GetNextQueryDate setUserIp(java.lang.String userIp) {
            return (GetNextQueryDate) super.setUserIp(userIp);
        }

        @Override
        public GetNextQueryDate set(String parameterName, Object value) {
            return (GetNextQueryDate) super.set(parameterName, value);
        }
    }

    /**
     * Builder for {@link ShowListingAPI}.
     */
    public static final class Builder extends AbstractGoogleJsonClient.Builder {

        /**
         * Returns an instance of a new builder.
         *
         * @param transport HTTP transport, which should normally be:
         *        <ul>
         *        <li>Google App Engine:
         *        {@code com.google.api.client.extensions.appengine.http.UrlFetchTransport}</li>
         *        <li>Android: {@code newCompatibleTransport} from
         *        {@code com.google.api.client.extensions.android.http.AndroidHttp}</li>
         *        <li>Java: {@link com.google.api.client.googleapis.javanet.GoogleNetHttpTransport#newTrustedTransport()}
         *        </li>
         *        </ul>
         * @param jsonFactory JSON factory, which may be:
         *        <ul>
         *        <li>Jackson: {@code com.google.api.client.json.jackson2.JacksonFactory}</li>
         *        <li>Google GSON: {@code com.google.api.client.json.gson.GsonFactory}</li>
         *        <li>Android Honeycomb or higher:
         *        {@code com.google.api.client.extensions.android.json.AndroidJsonFactory}</li>
         *        </ul>
         * @param httpRequestInitializer HTTP request initializer or {@code null} for none
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory,
                HttpRequestInitializer httpRequestInitializer) {
            // The final false tells the JSON parser that responses are not wrapped in a "data"
            // object. Every response model is parsed from the top-level JSON.
            super(
                  transport,
                  jsonFactory,
                  DEFAULT_ROOT_URL,
                  DEFAULT_SERVICE_PATH,
                  httpRequestInitializer,
                  false);
        }

        /** Builds a new instance of {@link ShowListingAPI}. */
        @Override
        public ShowListingAPI build() {
            // Each call builds a new client from the Builder's current settings, so later changes
            // to the Builder do not affect clients already built.
            return new ShowListingAPI(this);
        }

        @Override
        public Builder setRootUrl(String rootUrl) {
            return (Builder) super.setRootUrl(rootUrl);
        }

        /**
         * This replaces only the service part. The REST_PATH of each request is still appended
         * after it.
         */
        @Override
        public Builder setServicePath(String servicePath) {
            return (Builder) super.setServicePath(servicePath);
        }

        @Override
        public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
            return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
        }

        @Override
        public Builder setApplicationName(String applicationName) {
            return (Builder) super.setApplicationName(applicationName);
        }

        /**
         * Each override below only narrows the return type to Builder, so chained calls stay on
         * this class.
         */
        @Override
        public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
            return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
        }

        @Override
        public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
            return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
        }

        @Override
        public Builder setSuppressAllChecks(boolean suppressAllChecks) {
            return (Builder) super.setSuppressAllChecks(suppressAllChecks);
        }

        /**
         * Set the {@link ShowListingAPIRequestInitializer}.
         */
        public Builder setShowListingAPIRequestInitializer(
                                                           ShowListingAPIRequestInitializer showlistingapiRequestInitializer) {
            // This writes the same setting as setGoogleClientRequestInitializer, so whichever of
            // the two is called last wins.
            return (Builder) super.setGoogleClientRequestInitializer(showlistingapiRequestInitializer);
        }

        @Override
        public Builder setGoogleClientRequestInitializer(
                GoogleClientRequestInitializer googleClientRequestInitializer) {
            return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
        }
    }
}
