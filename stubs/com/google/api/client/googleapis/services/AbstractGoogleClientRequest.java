/* Stand-in for the Google API client's AbstractGoogleClientRequest: the URL is the client's root
 * URL + service path + the REST path, whose {variables} take the request's @Key fields of that name
 * (percent-encoded, a list joined with ","); the other set parameters go in the query. The request
 * is sent through the client's transport and its JSON answer parsed into the response class. The
 * generated clients send no request body (their content is always null). */
package com.google.api.client.googleapis.services;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.util.Data;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractGoogleClientRequest<T> {
    private static final Pattern VARIABLE = Pattern.compile("\\{([^}]+)\\}");
    private static final String PATH_SAFE = "-_.!~*'()@:$&,;=";

    private final AbstractGoogleJsonClient client;
    private final String requestMethod;
    private final String uriTemplate;
    private final Class<T> responseClass;
    private final Map<String, Object> otherParameters = new LinkedHashMap<>();
    private HttpHeaders requestHeaders = new HttpHeaders();

    /**
     * content is dropped here, so no body is ever sent, whereas the library serializes a non-null
     * content as the request body.
     */
    protected AbstractGoogleClientRequest(AbstractGoogleJsonClient client, String requestMethod,
            String uriTemplate, Object content, Class<T> responseClass) {
        this.client = client;
        this.requestMethod = requestMethod;
        this.uriTemplate = uriTemplate;
        this.responseClass = responseClass;
    }

    public AbstractGoogleJsonClient getAbstractGoogleClient() {
        return client;
    }

    /** Kept for the callers; with no request body there is nothing to compress. */
    public AbstractGoogleClientRequest<T> setDisableGZipContent(boolean disableGZipContent) {
        return this;
    }

    public AbstractGoogleClientRequest<T> setRequestHeaders(HttpHeaders headers) {
        this.requestHeaders = headers;
        return this;
    }

    /** Sets the @Key field of that name, else keeps the value as another parameter. */
    public AbstractGoogleClientRequest<T> set(String parameterName, Object value) {
        if (!Data.setKeyField(this, parameterName, value)) {
            otherParameters.put(parameterName, value);
        }
        return this;
    }

    public T execute() throws IOException {
        // A non-2xx answer arrives from HttpRequest.execute as a plain IOException, not the
        // library's GoogleJsonResponseException, so callers cannot read a parsed error from it.
        HttpResponse response = buildHttpRequest(requestMethod).execute();
        try {
            return client.getJsonFactory().fromInputStream(response.getContent(), responseClass);
        } finally {
            response.disconnect();
        }
    }

    protected HttpResponse executeUsingHead() throws IOException {
        HttpResponse response = buildHttpRequestUsingHead().execute();
        response.disconnect();
        return response;
    }

    protected HttpRequest buildHttpRequestUsingHead() throws IOException {
        return buildHttpRequest("HEAD");
    }

    private HttpRequest buildHttpRequest(String method) throws IOException {
        HttpRequest request = client.getTransport().buildRequest(method, buildUrl());
        if (client.getApplicationName() != null) {
            request.getHeaders().put("User-Agent", client.getApplicationName());
        }
        request.getHeaders().putAll(requestHeaders);
        if (client.getHttpRequestInitializer() != null) {
            client.getHttpRequestInitializer().initialize(request);
        }
        return request;
    }

    private String buildUrl() {
        Map<String, Object> parameters = Data.keyValues(this);
        parameters.putAll(otherParameters);
        StringBuilder url = new StringBuilder(client.getBaseUrl());
        Matcher m = VARIABLE.matcher(uriTemplate);
        int end = 0;
        while (m.find()) {
            url.append(uriTemplate, end, m.start());
            Object value = parameters.remove(m.group(1));
            if (value instanceof List) {
                String separator = "";
                for (Object item : (List<?>) value) {
                    url.append(separator).append(escapePath(String.valueOf(item)));
                    separator = ",";
                }
            } else if (value != null) {
                url.append(escapePath(String.valueOf(value)));
            }
            end = m.end();
        }
        url.append(uriTemplate.substring(end));
        char separator = '?';
        // A List parameter becomes one pair holding String.valueOf of the whole list, e.g. "[a,
        // b]", whereas the library repeats key=value once for each item.
        for (Map.Entry<String, Object> p : parameters.entrySet()) {
            if (p.getValue() != null) {
                url.append(separator).append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(String.valueOf(p.getValue()), StandardCharsets.UTF_8));
                separator = '&';
            }
        }
        return url.toString();
    }

    private static String escapePath(String segment) {
        StringBuilder out = new StringBuilder();
        for (byte b : segment.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || PATH_SAFE.indexOf(c) >= 0) {
                out.append(c);
            } else {
                out.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return out.toString();
    }
}
