/* Stand-in for the Google API client's HttpHeaders: header names and values sent with a request. */
package com.google.api.client.http;

import java.util.LinkedHashMap;

public class HttpHeaders extends LinkedHashMap<String, Object> {
}
