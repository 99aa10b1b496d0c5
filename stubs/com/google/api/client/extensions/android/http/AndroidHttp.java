/* Stand-in for the Google API client's AndroidHttp: the transport over HttpURLConnection. */
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

public final class AndroidHttp {
    private AndroidHttp() {
    }

    public static HttpTransport newCompatibleTransport() {
        return new HttpTransport();
    }
}
