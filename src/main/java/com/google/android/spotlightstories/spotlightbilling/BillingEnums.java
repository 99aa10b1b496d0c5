/*
 * Holds the result codes for the billing flows: showing a purchase, redeeming a gift, sending a
 * gift, and exchanging tickets for a show. Each flow has its own nested enum, and the class itself
 * has no behaviour.
 */
package com.google.android.spotlightstories.spotlightbilling;

public class BillingEnums {
    public enum ShowPurchaseEnum{
        SHOW_PURCHASE_SUCCESS,
        SHOW_PURCHASE_FAILED,
    }
    public enum RedeemGiftResponseCode
    {
        GIFT_REDEEMED,
        GIFT_REDEEM_FAILED_NO_GIFT_FOUND,
        GIFT_REDEEM_FAILED_GIFT_ALREADY_ACCEPTED
    }
    /**
     * Covers gift sends that succeeded with an existing or newly created user, as well as the ways
     * a send failed.
     */
    public enum GiftShowRequestResponseCode {
        GIFT_SENT_SUCCESS_USER_EXISTED,
        GIFT_SENT_SUCCESS_USER_CREATED,
        GIFT_SENT_FAILED_USER_ABORTED_PURCHASE,
        GIFT_SEND_FAILED_INVALID_SENDER,
        GIFT_SEND_FAILED_INSUFFICIENT_TICKETS,
        GIFT_SEND_FAILED_GIFT_ALREADY_PENDING,
        GIFT_SEND_FAILED_USER_ALREADY_OWNS,
        GIFT_SEND_FAILED_UNKONWN_ISSUE
    }

    /**
     * Lists one success value and four failure values for trading tickets for a show.
     */
    public enum TicketForShowExchangeRequestResponseCode
    {
        EXCHANGE_SUCCESS,
        EXCHANGE_FAILED_INVALID_USER,
        EXCHANGE_FAILED_INSUFFICIENT_TICKETS,
        EXCHANGE_FAILED_INVALID_SHOW,
        EXCHANGE_FAILED_SHOW_ALREADY_OWNED
    }
}
