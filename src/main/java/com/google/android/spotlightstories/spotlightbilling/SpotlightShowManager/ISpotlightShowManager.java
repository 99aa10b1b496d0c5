/*
 * Contract between the UI and the show controller, covering setup, sign-in, purchases, owned shows
 * and gifts. Asynchronous outcomes come back through a single-method generic callback.
 */
package com.google.android.spotlightstories.spotlightbilling.SpotlightShowManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.spotlightstories.spotlightbilling.BillingEnums;

import java.util.List;

/**
 * Interface for show management API; allows for decoupled UI and controller modules
 *
 */

public interface ISpotlightShowManager {
    /**
     * Receives the result of an asynchronous operation; T carries the outcome, for example a
     * Boolean success flag or a billing enum code.
     */
    public interface IAsynchCompleteCallback<T> {
        public void onComplete(T result);
    }

    /**
     * Must be called before the other methods, which rely on the state it sets up.
     */
    void initialize(Context hostContext, IAsynchCompleteCallback<Boolean> showsSyncedCallback);
    void onActivityResult(int requestCode, int resultCode, final Intent data);
    /**
     * Needs an Activity because account selection and billing setup are started from it.
     */
    void displayAccountPicker(IAsynchCompleteCallback<Boolean> callback, Activity context);
    boolean userIsAuthenticated();
    void refreshInventoryAsynch(IAsynchCompleteCallback<Boolean> callback);
    void triggerShowPurchaseWorkflow(final String showName, IAsynchCompleteCallback<BillingEnums.ShowPurchaseEnum> callback);
    List<String> getOwnedShows();
    int getNumGiftsPending();
    List<CSpotlightShowManager.SpotlightGift> getGiftsReceived();
    void sendGift(final String showName, final String recipientAccount, IAsynchCompleteCallback<BillingEnums.GiftShowRequestResponseCode> giftCallback);
}
