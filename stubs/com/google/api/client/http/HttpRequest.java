/* Stand-in for the Google API client's HttpRequest: one HTTP exchange over HttpURLConnection. A
 * request with a body-carrying verb goes out with an empty body; an answer outside 2xx is an
 * IOException. */
package com.google.api.client.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HttpRequest {
    private final String requestMethod;
    private final String url;
    private final HttpHeaders headers = new HttpHeaders();

    HttpRequest(String requestMethod, String url) {
        this.requestMethod = requestMethod;
        this.url = url;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public String getUrl() {
        return url;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public HttpResponse execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(requestMethod);
        for (Map.Entry<String, Object> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
        }
        if (requestMethod.equals("POST") || requestMethod.equals("PUT")) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(0);
            connection.getOutputStream().close();
        }
        int status = connection.getResponseCode();
        // Outside 2xx the library throws an HttpResponseException that exposes the status code;
        // this stub throws a plain IOException that carries the status, URL and body only in its
        // message.
        if (status < 200 || status > 299) {
            InputStream error = connection.getErrorStream();
            String body = "";
            if (error != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = error.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                error.close();
                body = out.toString(StandardCharsets.UTF_8.name());
            }
            connection.disconnect();
            throw new IOException(status + " " + connection.getResponseMessage() + " " + requestMethod + " " + url + "\n" + body);
        }
        return new HttpResponse(connection);
    }
}
