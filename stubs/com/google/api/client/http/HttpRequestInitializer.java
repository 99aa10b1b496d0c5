/* Stand-in for the Google API client's HttpRequestInitializer: prepares each request before it is
 * sent (for instance a credential adding its header). */
package com.google.api.client.http;

import java.io.IOException;

public interface HttpRequestInitializer {
    void initialize(HttpRequest request) throws IOException;
}
