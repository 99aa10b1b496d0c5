/* Stand-in for the Google API client's GoogleClientRequestInitializer: called on every request a
 * client creates. */
package com.google.api.client.googleapis.services;

import java.io.IOException;

public interface GoogleClientRequestInitializer {
    void initialize(AbstractGoogleClientRequest<?> request) throws IOException;
}
