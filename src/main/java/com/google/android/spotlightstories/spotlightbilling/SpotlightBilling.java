package com.google.android.spotlightstories.spotlightbilling;

import android.app.Activity;
import android.content.Intent;

import com.google.android.spotlightstories.spotlightbilling.SpotlightShowManager.ISpotlightShowManager;
import com.google.android.spotlightstories.spotlightbilling.util.IabHelper;
import com.google.android.spotlightstories.spotlightbilling.util.IabResult;
import com.google.android.spotlightstories.spotlightbilling.util.Inventory;
import com.google.android.spotlightstories.spotlightbilling.util.Purchase;
import com.google.android.spotlightstories.spotlightbilling.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/*
 * SpotlightBilling provides an interface to access inapp purchase functionality. It can also be used to
 * obtain the list of purchased shows.
 */
public class SpotlightBilling {
	public static final String TAG = "SpotlightBilling";
	private static SpotlightBilling instance = null;
	// IabHelper that takes care of the InApp purchases.
	IabHelper helper;
	// Context of the hosting activity.
	Activity hostCtx;
	List<InventoryItem> inventoryItemList;
	// Called once the initialization completes.
	private ISpotlightShowManager.IAsynchCompleteCallback<Boolean> inventoryCallback=null;
	// Activity result code used to initiate purchase.
	public static final int ACTIVITY_RESULT_CODE_BILLING_PURCHASE = 1111;
	// Not referenced; previously purchased items are never consumed during initialization.
	private static final boolean CONSUME_ALL_PURCHASES=false;	
	// Developer payload string passed along with purchase requests.
	private static final String PRIVATE_ARBITRARY_STRING = "todoimplementsomesecurity";
	// Base64-encoded public key from Google Play.
	private static final String PUBLIC_BILLING_LICENSE_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	public static final String SKU_EPISODE3 = "episode3_show";
	public static final String SKU_EPISODE3_GIFT = "episode3_gift";

	public static final String SKU_HELP = "help_show";
	public static final String SKU_HELP_GIFT = "help_gift";

	public static final String SKU_MORNINGPHASE = "morningphase_show";
	public static final String SKU_MORNINGPHASE_GIFT = "morningphase_gift";		


	/**
	 * owned is null until the first successful inventory query.
	 */
	private class InventoryItem {
		public String SKU;
		public String showName;
		public String cost;
		public Boolean owned;

		public InventoryItem(String SKU, String showName, String cost) {
			this.SKU=SKU;
			this.showName=showName;
			this.cost=cost;
		}
	}

	// Query inventory listener. This gets called when the call to get the owned items completes.
	IabHelper.QueryInventoryFinishedListener queryFinishedListener= new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				// Failed to query the current inventory.
				if (inventoryCallback!=null)
					inventoryCallback.onComplete(false);
				return;
			}
			else {
				// We were able to query the inventory and obtain the current list of items owned.
				try {
					// Mark each item as owned or not and update its price from the inventory.
					for(InventoryItem i : inventoryItemList) {
						if (inventory.hasPurchase(i.SKU)) {
							i.owned=true;
						}
						else {
							i.owned=false;
						}

						// SkuDetails will contain details about the product, including the actual price.
						SkuDetails de= inventory.getSkuDetails(i.SKU);
						// If this throws, for example on a SKU without details, the loop stops.
						// Later items keep their earlier owned and cost values, and success is
						// still reported below.
						i.cost = de.getPrice();
					}
				}
				catch (Exception e) {

				}
				if (inventoryCallback!=null)
					inventoryCallback.onComplete(true);
			}
		}
	};

	// Called when the show purchase transaction completes. The outcome reported by IabHelper (including its
	// signature verification) is passed on to the caller.
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener=new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Take the callback and clear the field before reporting, so each purchase is reported
			// only once and handleActivityResult later finds nothing left to fail.
			ISpotlightShowManager.IAsynchCompleteCallback<BillingEnums.ShowPurchaseEnum> callback = showPurchaseCallback;
			if (callback == null) {
				return;
			}
			showPurchaseCallback = null;
			if (result != null && result.isSuccess() && purchase != null) {
				callback.onComplete(BillingEnums.ShowPurchaseEnum.SHOW_PURCHASE_SUCCESS);
			}
			else {
				callback.onComplete(BillingEnums.ShowPurchaseEnum.SHOW_PURCHASE_FAILED);
			}
		}
	};

	
	// Private constructor which initializes the inventoryItemList.
	private SpotlightBilling(Activity ctx) {
		hostCtx = ctx;

		inventoryItemList = new ArrayList<InventoryItem>();
		// These prices are defaults. A successful inventory query overwrites them with the store
		// price.
		inventoryItemList.add(new InventoryItem(SKU_EPISODE3, "episode3", "$0.99"));
		inventoryItemList.add(new InventoryItem(SKU_EPISODE3_GIFT, "episode3_gift","$0.99"));

		inventoryItemList.add(new InventoryItem(SKU_HELP, "help", "$1.99"));
		inventoryItemList.add(new InventoryItem(SKU_HELP_GIFT, "help_gift","$1.99"));

		// Show names don't have to match the SKU names. Show lookups compare against these strings
		// exactly and are case-sensitive.
		inventoryItemList.add(new InventoryItem(SKU_MORNINGPHASE, "beck", "$4.99"));
		inventoryItemList.add(new InventoryItem(SKU_MORNINGPHASE_GIFT, "beck_gift","$4.99"));	
	}

	// Returns the singleton instance, creating it on first use (not thread safe).
	public static SpotlightBilling getInstance(Activity ctx) {
		if (instance==null) {
			// The Activity only matters on the first call. Later calls return the existing
			// instance and ignore ctx.
			instance = new SpotlightBilling(ctx);
		}
		return instance;
	}
	
	/**
	 * Returns the SKU of the first item whose show name matches exactly, or null if none does.
	 */
	private String skuFromShowName(String showName) {
		for (InventoryItem i : inventoryItemList) {
			if (i.showName.compareTo(showName)==0)
				return i.SKU;
		}
		return null;
	}
	
	// Initialize the BillingApi. If this is successful, we query the InApp Purchase inventory (item list). This triggers
	// an asynchronous call and the results will be returned in the queryFinishedListener.
	public void initialize(ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback) {
		// Update the callback.
		inventoryCallback=callback;
		// Each call builds a new helper. purchaseShow, purgeManagedPurchase and
		// handleActivityResult all use this field, so they need initialize to have run first.
		helper = new IabHelper(hostCtx, PUBLIC_BILLING_LICENSE_KEY);
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Initialization failed so warn the caller.
					if (callback!=null)
						callback.onComplete(false);
				}
				else {
					// Initialization succeeded, query for inventory.
					List<String> skuProductList = new ArrayList<String>();
					for(InventoryItem i : inventoryItemList) {
						skuProductList.add(i.SKU);
					}
					// Passing true also fetches SKU details, which the query listener needs to
					// update prices.
					helper.queryInventoryAsync(true, skuProductList, queryFinishedListener);
				}
			}
		});
	}

	/**
	 * Returns null when no item carries this show name.
	 */
	private InventoryItem showToInventoryItem(String showName) {
		for (InventoryItem i : inventoryItemList) {
			if (i.showName.compareTo(showName)==0) {
				return i;
			}
		}
		return null;
	}

	
	private ISpotlightShowManager.IAsynchCompleteCallback<BillingEnums.ShowPurchaseEnum> showPurchaseCallback;

	// Kicks off the Show purchase process for the current show by starting the inapp purchase flow.
	public void purchaseShow(String showName, ISpotlightShowManager.IAsynchCompleteCallback<BillingEnums.ShowPurchaseEnum> callback) {
		// Find the InventoryItem that matches the requested show.
		InventoryItem i = showToInventoryItem(showName);
		if (i==null) {
			//Could not find show.
			callback.onComplete(BillingEnums.ShowPurchaseEnum.SHOW_PURCHASE_FAILED);			
			return;
		}
		
		// Stored before the flow starts because the purchase listener reads it when the flow
		// finishes.
		showPurchaseCallback = callback;
		try {
			helper.launchPurchaseFlow(hostCtx, i.SKU, ACTIVITY_RESULT_CODE_BILLING_PURCHASE, purchaseFinishedListener, PRIVATE_ARBITRARY_STRING);
		}
		catch (IllegalStateException e) {
			callback.onComplete(BillingEnums.ShowPurchaseEnum.SHOW_PURCHASE_FAILED);
		}
	}

	// Not implemented.
	public void purgeManagedTokens() {		
	}

	// Consume the purchase associated with showName (that has to have been used in the past, and might or might not exist).
	// This consume function will first query the inventory, if a SKU that matches showName is found, then we will consume that
	// purchase.
	public void purgeManagedPurchase(String showName) {
		final String sku = skuFromShowName(showName);
		List<String> skuProductList = new ArrayList<String>();
		skuProductList.add(sku);
		helper.queryInventoryAsync(true, skuProductList, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result,	Inventory inv) {
				// Consumes the purchase only if the queried inventory holds one for this SKU. The
				// consume result is not passed on.
				if (inv.hasPurchase(sku)) {
					helper.consumeAsync(inv.getPurchase(sku), new IabHelper.OnConsumeFinishedListener() {public void onConsumeFinished(Purchase purchase, IabResult result) {}});										
				}				
			}
		});
	}
	
	// Returns the names of all the shows that are owned.
	public List<String> getOwnedShows() {
		ArrayList<String> ret = new ArrayList<String>();
		for (InventoryItem i : inventoryItemList) {
			// owned stays null until an inventory query succeeds, and a null counts as not owned.
			if (Boolean.TRUE.equals(i.owned)) {
				ret.add(i.showName);
			}
		}
		return ret;
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored, so the host can forward every activity result here.
		if (requestCode==ACTIVITY_RESULT_CODE_BILLING_PURCHASE) {
			helper.handleActivityResult(requestCode, resultCode, data);
			// Runs after the helper has handled the result. If the purchase listener has not
			// already taken and cleared the callback, the purchase is reported as failed here
			// instead.
			if (this.showPurchaseCallback!=null) {
				// The purchase listener did not report a verified purchase.
				ISpotlightShowManager.IAsynchCompleteCallback<BillingEnums.ShowPurchaseEnum> callback = showPurchaseCallback;
				showPurchaseCallback = null;
				callback.onComplete(BillingEnums.ShowPurchaseEnum.SHOW_PURCHASE_FAILED);
			}
		}
	}
}
