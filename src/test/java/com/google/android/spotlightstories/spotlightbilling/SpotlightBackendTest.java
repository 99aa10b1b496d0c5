/*
 * Checks that the two API clients handed out by SpotlightBackend, run against the replacement
 * server, return that server's answers in their model types and turn an error status into an
 * IOException. setUp starts the server, then nulls the static singleton fields of the show
 * manager, backend and billing classes before getInstance is called, so no instance from an
 * earlier test is left in them.
 */
package com.google.android.spotlightstories.spotlightbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Collections;

import test.spotlight.com.spotlightbilling.backend.showListingAPI.ShowListingAPI;
import test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.TicketExchangeAPI;
import test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.FullInventoryResponse;

/** The client calls no job of the app makes, through SpotlightBackend's clients, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpotlightBackendTest {
    private SpotlightBackend backend;

    @Before
    public void setUp() throws Exception {
        // Starts the server if no earlier test has; later calls find it already running.
        TestBackend.server();
        TestBackend.restart();
        backend = SpotlightBackend.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eachClientCallReturnsTheServersAnswerInItsModel() throws Exception {
        ShowListingAPI listing = backend.getShowListingAPI();
        // The hash carried inside full inventory 1 must equal the one the hash endpoint serves on
        // its own.
        assertEquals(listing.getFullInventory(1).execute().getLastHash().getTheHash(),
                listing.getInventoryHash().execute().getTheHash());
        assertEquals("1.0.0", listing.getLatestIPAVersion().execute().getVersion());
        // The next query date must lie after the current wall-clock time in milliseconds.
        assertTrue(listing.getNextQueryDate().execute().getDate().getValue() > System.currentTimeMillis());

        TicketExchangeAPI tickets = backend.getApiServiceHandle();
        // With nothing bought on the server yet, the user is valid but holds no gifts or tickets,
        // so each spending call answers with a failure code.
        FullInventoryResponse inventory = tickets.getFullInventory().execute();
        assertTrue(inventory.getUserInfo().getUserValid());
        assertEquals(Collections.emptyList(), inventory.getGifts().getGiftShowNameList());
        assertEquals(Collections.emptyList(), tickets.getPendingGifts().execute().getGiftSenderList());
        // The cast unboxes the count so that the numeric assertEquals overload is chosen.
        assertEquals(0, (int) tickets.getUserInfo().execute().getNumTickets());
        assertEquals("GIFT_SEND_FAILED_INSUFFICIENT_TICKETS", tickets.giftShow("help", "friend@example.com").execute().getResponseCode());
        assertEquals("EXCHANGE_FAILED_INSUFFICIENT_TICKETS", tickets.purchaseShow("help").execute().getResponseCode());
        assertEquals("GIFT_REDEEM_FAILED_NO_GIFT_FOUND", tickets.redeemGift("help").execute().getResponseCode());
        assertFalse(tickets.redeemManagedToken("tokenInfo", 1).execute().getSuccess());
        assertTrue(tickets.redeemPurchasedShow("buggynight").execute().getSuccess());
    }

    @Test
    public void pathParametersArePercentEncodedAndErrorsRaised() throws Exception {
        // Sent as one segment, the name is an unknown show; split at "/" it would be no call at all.
        assertEquals("EXCHANGE_FAILED_INVALID_SHOW",
                backend.getApiServiceHandle().purchaseShow("help/extra show+1").execute().getResponseCode());
        try {
            // The test expects the server to answer inventory 2 with 404, and the client to raise
            // that as an IOException whose message starts with the status.
            backend.getShowListingAPI().getFullInventory(2).execute();
            fail("a 404 answer is no listing");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("404"));
        }
    }
}
