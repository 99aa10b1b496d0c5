/* Stand-in for the Google API client's HttpResponse: the status and body of a 2xx answer. */
package com.google.api.client.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class HttpResponse {
    private final HttpURLConnection connection;
    private final int statusCode;

    HttpResponse(HttpURLConnection connection, int statusCode) {
        this.connection = connection;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public InputStream getContent() throws IOException {
        return connection.getInputStream();
    }

    public void disconnect() {
        connection.disconnect();
    }
}
