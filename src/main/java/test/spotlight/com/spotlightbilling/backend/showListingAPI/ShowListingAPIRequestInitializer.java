package test.spotlight.com.spotlightbilling.backend.showListingAPI;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;

import java.io.IOException;

/**
 * ShowListingAPI request initializer: the client calls it on every request it creates; override
 * {@link #initializeShowListingAPIRequest} to set parameters on each one.
 */
public class ShowListingAPIRequestInitializer implements GoogleClientRequestInitializer {

  @Override
  public final void initialize(AbstractGoogleClientRequest<?> request) throws IOException {
    initializeShowListingAPIRequest((ShowListingAPIRequest<?>) request);
  }

  protected void initializeShowListingAPIRequest(ShowListingAPIRequest<?> request) throws IOException {
  }
}
