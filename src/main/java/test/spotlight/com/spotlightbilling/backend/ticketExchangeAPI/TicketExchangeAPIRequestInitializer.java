package test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;

import java.io.IOException;

/**
 * TicketExchangeAPI request initializer: the client calls it on every request it creates; override
 * {@link #initializeTicketExchangeAPIRequest} to set parameters on each one.
 */
public class TicketExchangeAPIRequestInitializer implements GoogleClientRequestInitializer {

  @Override
  public final void initialize(AbstractGoogleClientRequest<?> request) throws IOException {
    initializeTicketExchangeAPIRequest((TicketExchangeAPIRequest<?>) request);
  }

  protected void initializeTicketExchangeAPIRequest(TicketExchangeAPIRequest<?> request) throws IOException {
  }
}
