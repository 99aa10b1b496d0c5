/* Stand-in for the Google API client's AbstractGoogleJsonClient: holds the transport, the JSON
 * factory, the base URL (root URL + service path, each ending in "/") and the initializers that every
 * request goes through. The generated clients turn off the legacy "data" wrapper, so answers are read
 * from the top level; this stand-in has no pattern or required-parameter checks to suppress. */
package com.google.api.client.googleapis.services.json;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;

/**
 * Copies the Builder's settings into a client whose base URL joins the two normalized URL parts,
 * and passes each of its requests to the client-request initializer when one is set.
 */
public abstract class AbstractGoogleJsonClient {
    private final HttpTransport transport;
    private final JsonFactory jsonFactory;
    private final String baseUrl;
    private final HttpRequestInitializer httpRequestInitializer;
    private final GoogleClientRequestInitializer googleClientRequestInitializer;
    private final String applicationName;

    protected AbstractGoogleJsonClient(Builder builder) {
        transport = builder.transport;
        jsonFactory = builder.jsonFactory;
        baseUrl = builder.rootUrl + builder.servicePath;
        httpRequestInitializer = builder.httpRequestInitializer;
        googleClientRequestInitializer = builder.googleClientRequestInitializer;
        applicationName = builder.applicationName;
    }

    protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
        if (googleClientRequestInitializer != null) {
            googleClientRequestInitializer.initialize(httpClientRequest);
        }
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public final HttpTransport getTransport() {
        return transport;
    }

    public final JsonFactory getJsonFactory() {
        return jsonFactory;
    }

    public final HttpRequestInitializer getHttpRequestInitializer() {
        return httpRequestInitializer;
    }

    public final String getApplicationName() {
        return applicationName;
    }

    public abstract static class Builder {
        private final HttpTransport transport;
        private final JsonFactory jsonFactory;
        private String rootUrl;
        private String servicePath;
        private HttpRequestInitializer httpRequestInitializer;
        private GoogleClientRequestInitializer googleClientRequestInitializer;
        private String applicationName;

        /**
         * The legacyDataWrapper argument is ignored in this stub, unlike the library, which reads
         * answers from inside a "data" wrapper when it is true.
         */
        protected Builder(HttpTransport transport, JsonFactory jsonFactory, String rootUrl,
                String servicePath, HttpRequestInitializer httpRequestInitializer, boolean legacyDataWrapper) {
            this.transport = transport;
            this.jsonFactory = jsonFactory;
            this.httpRequestInitializer = httpRequestInitializer;
            setRootUrl(rootUrl);
            setServicePath(servicePath);
        }

        public abstract AbstractGoogleJsonClient build();

        public Builder setRootUrl(String rootUrl) {
            this.rootUrl = rootUrl.endsWith("/") ? rootUrl : rootUrl + "/";
            return this;
        }

        public Builder setServicePath(String servicePath) {
            String path = servicePath.startsWith("/") ? servicePath.substring(1) : servicePath;
            this.servicePath = path.isEmpty() || path.endsWith("/") ? path : path + "/";
            return this;
        }

        public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
            this.httpRequestInitializer = httpRequestInitializer;
            return this;
        }

        public Builder setApplicationName(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }

        public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
            return this;
        }

        public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
            return this;
        }

        public Builder setSuppressAllChecks(boolean suppressAllChecks) {
            return this;
        }

        public Builder setGoogleClientRequestInitializer(GoogleClientRequestInitializer googleClientRequestInitializer) {
            this.googleClientRequestInitializer = googleClientRequestInitializer;
            return this;
        }
    }
}
