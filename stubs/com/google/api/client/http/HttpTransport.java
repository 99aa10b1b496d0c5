/* Stand-in for the Google API client's HttpTransport: builds requests sent with the JDK's
 * HttpURLConnection. */
package com.google.api.client.http;

public class HttpTransport {
    public HttpRequest buildRequest(String requestMethod, String url) {
        return new HttpRequest(requestMethod, url);
    }
}
